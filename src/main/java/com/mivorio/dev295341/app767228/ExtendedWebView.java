/*
 * Adds to the nested-scrolling web view a test of whether its content can still scroll
 * horizontally in a given direction.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Negative values check scrolling to the left, others to the right.
    public final boolean canScrollHorizontallyInDirection(int direction) {
        boolean canScroll = false;
        int offset = computeHorizontalScrollOffset();
        int maxOffset = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (maxOffset == 0) {
            return false;
        }
        if (direction < 0) {
            if (offset > 0) {
                canScroll = true;
            }
            return canScroll;
        } else if (offset < maxOffset - 1) {
            canScroll = true;
        }
        return canScroll;
    }
}
