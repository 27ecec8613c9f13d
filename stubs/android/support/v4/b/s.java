/*
 * Stand-in for the support library's FragmentManager under its obfuscated name
 * (android.support.v4.b.s), wrapping android.app.FragmentManager.
 */
package android.support.v4.b;

public class s {
    private final android.app.FragmentManager manager;

    protected s(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public aa a() {
        return new aa(manager.beginTransaction());
    }
}
