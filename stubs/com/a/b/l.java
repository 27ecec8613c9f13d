/* Stand-in for Volley's ParseError under its obfuscated name. */
package com.a.b;

public class l extends u {

    public l(Throwable cause) {
        super(cause);
    }
}
