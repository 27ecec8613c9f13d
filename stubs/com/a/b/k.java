/* Stand-in for Volley's NoConnectionError under its obfuscated name. */
package com.a.b;

public class k extends u {

    public k() {
    }

    public k(Throwable cause) {
        super(cause);
    }
}
