/*
 * Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout), a
 * FrameLayout that shows and hides its start drawer (the child with layout_gravity start or left;
 * GONE while closed) and tells its listener.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) drawer.setVisibility(GONE);
    }

    /** openDrawer(int) */
    public void e(int gravity) {
        View drawer = findDrawer();
        if (drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            if (listener != null) listener.a(drawer);
        }
    }

    /** closeDrawer(int) */
    public void f(int gravity) {
        i(findDrawer());
    }

    /** isDrawerOpen(int) */
    public boolean g(int gravity) {
        return findDrawer().getVisibility() == VISIBLE;
    }

    /** closeDrawer(View) */
    public void i(View drawer) {
        if (drawer.getVisibility() != GONE) {
            drawer.setVisibility(GONE);
            if (listener != null) listener.b(drawer);
        }
    }

    /** setDrawerListener(DrawerListener) */
    public void a(DrawerListener listener) {
        this.listener = listener;
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    /** DrawerLayout.DrawerListener */
    public interface DrawerListener {
        /** onDrawerOpened(View) */
        void a(View drawerView);

        /** onDrawerClosed(View) */
        void b(View drawerView);
    }
}
