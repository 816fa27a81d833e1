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
    public final boolean canScrollHorizontallyInDirection(int i) {
        boolean z = false;
        int computeHorizontalScrollOffset = computeHorizontalScrollOffset();
        int computeHorizontalScrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Content no wider than the view leaves nothing to scroll in either direction.
        if (computeHorizontalScrollRange == 0) {
            return false;
        }
        if (i < 0) {
            if (computeHorizontalScrollOffset > 0) {
                z = true;
            }
            return z;
        } else if (computeHorizontalScrollOffset < computeHorizontalScrollRange - 1) {
            z = true;
        }
        return z;
    }
}
