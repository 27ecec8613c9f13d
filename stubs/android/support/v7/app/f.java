/*
 * Stand-in for appcompat's AppCompatActivity (android.support.v7.app.f), built on the framework
 * Activity through FragmentActivity; the action bar is the framework one.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class f extends FragmentActivity {

    /** getSupportActionBar(): null when the window has no action bar. */
    public a g() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
