/*
 * Receives a tap on a list row with the holder, whose adapter position names the row.
 */
package com.mivorio.dev295341.app767228;

import android.view.View;

public interface ItemClickHandler {
    void onItemClick(View view, BindingViewHolder holder);
}
