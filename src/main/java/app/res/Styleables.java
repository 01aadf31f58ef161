package app.res;

import com.google.android.material.R;

/**
 * Material's R.styleable.MaterialCalendarItem in the library's own (alphabetical) order, which
 * SecurityProvider's indices follow: insetLeft, insetRight, insetTop, insetBottom, itemFillColor,
 * itemShapeAppearance, itemShapeAppearanceOverlay, itemStrokeColor, itemStrokeWidth, itemTextColor.
 * The array aapt generates here is ordered by attribute id instead.
 */
public final class Styleables {
    public static final int[] calendarItem = {
        android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom,
        R.attr.itemFillColor, R.attr.itemShapeAppearance, R.attr.itemShapeAppearanceOverlay,
        R.attr.itemStrokeColor, R.attr.itemStrokeWidth, R.attr.itemTextColor
    };

    private Styleables() {
    }
}
