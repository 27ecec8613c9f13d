/* Stand-in for Volley's ServerError under its obfuscated name. */
package com.a.b;

public class s extends u {

    public s(Throwable cause) {
        super(cause);
    }
}
