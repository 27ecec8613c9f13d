/*
 * Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager),
 * the real-named face of android.support.v4.b.s.
 */
package android.support.v4.app;

import android.support.v4.b.s;

public class FragmentManager extends s {

    FragmentManager(android.app.FragmentManager manager) {
        super(manager);
    }
}
