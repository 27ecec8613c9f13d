/*
 * Stand-in for Volley's JsonObjectRequest under its obfuscated name; extends the real one and
 * turns its listeners and errors into the obfuscated ones.
 */
package com.a.b.a;

import com.a.b.p;
import com.a.b.r;
import com.a.b.u;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class h extends JsonObjectRequest {

    public h(int method, String url, final p.b_2<JSONObject> listener, final p.a_2 errorListener) {
        super(method, url, response -> listener.a(response), error -> errorListener.a(convert(error)));
    }

    /** setTag(Object). */
    public h a(Object tag) {
        setTag(tag);
        return this;
    }

    /** setRetryPolicy(RetryPolicy). */
    public h a(r policy) {
        setRetryPolicy(policy);
        return this;
    }

    /** getUrl(). */
    public String d() {
        return getUrl();
    }

    private static u convert(VolleyError error) {
        if (error instanceof TimeoutError) {
            return new com.a.b.t(error);
        } else if (error instanceof NoConnectionError) {
            return new com.a.b.k(error);
        } else if (error instanceof NetworkError) {
            return new com.a.b.i(error);
        } else if (error instanceof AuthFailureError) {
            return new com.a.b.a_2(error);
        } else if (error instanceof ServerError) {
            return new com.a.b.s(error);
        } else if (error instanceof ParseError) {
            return new com.a.b.l(error);
        }
        return new u(error);
    }
}
