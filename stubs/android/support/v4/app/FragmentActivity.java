/*
 * Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity),
 * built on android.app.Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** getSupportFragmentManager(): the activity's framework fragment manager. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
