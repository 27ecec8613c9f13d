/* Stand-in for Volley's AuthFailureError under its obfuscated name. */
package com.a.b;

public class a_2 extends u {

    public a_2(Throwable cause) {
        super(cause);
    }
}
