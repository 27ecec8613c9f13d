/* Stand-in for Volley's TimeoutError under its obfuscated name. */
package com.a.b;

public class t extends u {

    public t(Throwable cause) {
        super(cause);
    }
}
