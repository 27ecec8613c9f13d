/* Stand-in for Play services' availability check (GoogleApiAvailability), a service of the device; always available. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0, available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
