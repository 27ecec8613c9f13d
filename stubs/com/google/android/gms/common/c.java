/* Stand-in for Play services' availability check (GoogleApiAvailability) under its obfuscated name; always available. */
package com.google.android.gms.common;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();

    /** getInstance(). */
    public static c a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable(Context): 0, available. */
    public int a(Context context) {
        return 0;
    }
}
