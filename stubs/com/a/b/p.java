/* Stand-in for Volley's Response (holder of the listener interfaces) under its obfuscated name. */
package com.a.b;

public final class p {

    private p() {
    }

    /** Response.ErrorListener. */
    public interface a_2 {
        void a(u error);
    }

    /** Response.Listener. */
    public interface b_2<T> {
        void a(T response);
    }
}
