/* Stand-in for Volley's NetworkError under its obfuscated name. */
package com.a.b;

public class i extends u {

    public i(Throwable cause) {
        super(cause);
    }
}
