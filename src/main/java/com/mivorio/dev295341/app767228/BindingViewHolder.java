package com.mivorio.dev295341.app767228;

import android.support.v7.widget.RecyclerView;

/**
 * Holds a grid item's binding; its clicks go to the handlers of the item bound last.
 */
public class BindingViewHolder extends RecyclerView.ViewHolder {
    final GridItemBinding binding;

    BindingViewHolder(GridItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
