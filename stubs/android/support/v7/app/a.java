/*
 * Stand-in for appcompat's ActionBar (unnamed in the code, the type that f.g() returns),
 * wrapping the framework android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** setSubtitle(CharSequence) */
    public void b(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    /** getTitle() */
    public CharSequence a() {
        return actionBar.getTitle();
    }

    /** setDisplayShowHomeEnabled(boolean) */
    public void a(boolean show) {
        actionBar.setDisplayShowHomeEnabled(show);
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void b(boolean show) {
        actionBar.setDisplayHomeAsUpEnabled(show);
    }

    /** setHomeButtonEnabled(boolean) */
    public void c(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
