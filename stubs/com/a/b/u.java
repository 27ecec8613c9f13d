/* Stand-in for Volley's VolleyError under its obfuscated name; wraps the real error as its cause. */
package com.a.b;

public class u extends Exception {

    public u() {
    }

    public u(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
