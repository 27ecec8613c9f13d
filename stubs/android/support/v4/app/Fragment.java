/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on
 * android.app.Fragment. Its obfuscated members live in android.support.v4.b.n.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /** isAdded() */
    public boolean n() {
        return isAdded();
    }
}
