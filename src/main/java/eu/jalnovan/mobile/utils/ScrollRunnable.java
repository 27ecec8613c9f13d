/*
 * Holds a ScrollView and a duration, and when run hands them to AppUtils.scrollDownSmoothly with a
 * step worked out from the last child's bottom edge at that moment.
 */
package eu.jalnovan.mobile.utils;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    private final ScrollView scrollView;
    private final long duration;

    private ScrollRunnable(ScrollView scrollView, long duration) {
        this.scrollView = scrollView;
        this.duration = duration;
    }

    public static Runnable create(ScrollView scrollView, long duration) {
        return new ScrollRunnable(scrollView, duration);
    }

    /**
     * A last child whose bottom is at 2000 px gives a step of 40 px.
     */
    @Override
    public void run() {
        // each step scrolls by 2% of the content height
        AppUtils.scrollDownSmoothly(
                scrollView,
                duration,
                Math.round(scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() * 2f / 100f)
        );
    }
}
