/* Stand-in for Volley's DefaultRetryPolicy under its obfuscated name; the real policy does the work. */
package com.a.b;

import com.android.volley.DefaultRetryPolicy;

public class d extends DefaultRetryPolicy implements r {

    public d(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxRetries, backoffMultiplier);
    }
}
