/*
 * Stand-in for the support library's SwipeRefreshLayout (android.support.v4.widget.z), a plain
 * FrameLayout.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class z extends FrameLayout {

    public z(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
