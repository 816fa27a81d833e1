/*
 * Receives a long press on a row; the returned boolean reports whether the press was consumed.
 */
package com.mivorio.dev295341.app767228;

import android.view.View;

public interface ItemLongClickHandler {
    boolean onItemLongClick(View view, BindingViewHolder holder);
}
