/* Stand-in for Volley's RetryPolicy under its obfuscated name. */
package com.a.b;

import com.android.volley.RetryPolicy;

public interface r extends RetryPolicy {
}
