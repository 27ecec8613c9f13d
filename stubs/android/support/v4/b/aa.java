/*
 * Stand-in for the support library's FragmentTransaction (unnamed in the code, the type that
 * s.a() returns), wrapping android.app.FragmentTransaction.
 */
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class aa {
    private final FragmentTransaction transaction;

    aa(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(int, Fragment) */
    public aa a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace(int, Fragment) */
    public aa b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** remove(Fragment) */
    public aa a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** hide(Fragment) */
    public aa b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show(Fragment) */
    public aa c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit() */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss() */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
