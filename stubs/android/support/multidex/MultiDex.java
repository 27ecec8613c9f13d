/*
 * Stand-in for the support library's MultiDex (android.support.multidex.MultiDex); the host
 * needs no secondary dex files, so install does nothing.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
