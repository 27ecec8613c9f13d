/*
 * Stand-in for appcompat's ActionBarDrawerToggle (android.support.v7.app.ActionBarDrawerToggle):
 * the drawer listener that subclasses override; it draws no indicator of its own.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    }

    /** onDrawerOpened(View) */
    @Override
    public void a(View drawerView) {
    }

    /** onDrawerClosed(View) */
    @Override
    public void b(View drawerView) {
    }

    /** syncState() */
    public void a() {
    }
}
