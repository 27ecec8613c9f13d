/* Stand-in for Volley's RequestQueue under its obfuscated name; hands on to the real com.android.volley.RequestQueue. */
package com.a.b;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class o extends RequestQueue {

    public o(Cache cache, Network network) {
        super(cache, network);
    }

    /** add(Request). */
    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }

    /** cancelAll(tag). */
    public void a(Object tag) {
        cancelAll(tag);
    }

    /** start(). */
    public void a() {
        start();
    }
}
