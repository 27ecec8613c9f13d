/*
 * Draws the tab row's selection indicator, a bar along the bottom edge under the selected tab,
 * plus a full-width divider line. setScrollPosition stores the selected index and a fractional
 * offset toward the next tab, and onDraw uses them to slide the bar's edges and blend its color
 * between the two tabs. Indicator colors come from a custom TabColorizer when one is set,
 * otherwise from a default colorizer that cycles through an array of colors.
 */
package eu.jalnovan.mobile.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingTabStrip extends LinearLayout {
    private final int indicatorHeight;
    private final Paint indicatorPaint;
    private final int dividerHeight;

    private final Paint dividerPaint;
    private final DefaultTabColorizer defaultColorizer;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so this is needed for the indicator and divider to
        // be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setColors(new int[]{
                        0xFF33B5E5
                }
        );

        // Zero density-independent pixels gives a divider of no height.
        dividerHeight = (int) (0 * density);

        // The divider takes the theme's foreground color with alpha 0x26, which is 38 out of 255.
        final int dividerColor = withAlpha(themeForegroundColor,
                (byte) 0x26);
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);

        indicatorHeight = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color),
                Color.green(color), Color.blue(color));
    }

    /**
     * ratio weights color1 and 1 - ratio weights color2. Alpha is dropped, so the result is always
     * opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio)
                + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio)
                + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio)
                + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null
                ? customColorizer
                : defaultColorizer;

        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor gets the offset as its weight, so at offset 0.25 a red of 200 for
                    // the next tab and 0 for this one blends to 50.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are interpolated linearly, so at offset 0.5, with this tab's left at
                // 0 and the next tab's left at 200, the bar starts at 100.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1f - positionOffset) * selectedTitle.getLeft());
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1f - positionOffset) * selectedTitle.getRight());
            }

            indicatorPaint.setColor(color);

            // The bar fills the bottom indicatorHeight pixels (3 dp) of the strip.
            canvas.drawRect(left, height - indicatorHeight, right,
                    height, indicatorPaint);
        }


        canvas.drawRect(0, height - dividerHeight, getWidth(), height, dividerPaint);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clearing the custom colorizer makes onDraw use these colors again.
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position modulo the array length, so with three colors position 4
            // uses colors[1]. The array must hold at least one color.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}
