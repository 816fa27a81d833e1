package com.mivorio.dev295341.app767228;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * Fills the views of a grid_*_auto_01 item (image, title, date where the layout has it) from an
 * EntryItem. Variable 54 is the image's width:height ratio, e.g. "16:9".
 */
public class GridItemBinding extends ViewDataBinding {
    private final ImageView image;
    private final TextView title, date;
    private String ratio;
    private int width, height;
    private EntryItem item;

    GridItemBinding(View root) {
        super(root);
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
        date = root.findViewById(R.id.date);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId != 54) {
            return false;
        }
        ratio = (String) value;
        return true;
    }

    void setSize(int width, int height, int color) {
        this.width = width;
        this.height = height;
        image.setBackgroundColor(color);
    }

    void setItem(EntryItem item) {
        this.item = item;
    }

    @Override
    public void executePendingBindings() {
        // A given item height wins; otherwise the ratio sets the image height from the width.
        int imageHeight = height;
        if (imageHeight <= 0 && ratio != null && ratio.contains(":")) {
            String[] sides = ratio.split(":");
            imageHeight = width * Integer.parseInt(sides[1].trim()) / Integer.parseInt(sides[0].trim());
        }
        if (imageHeight > 0) {
            image.getLayoutParams().height = imageHeight;
        }
        title.setText(item.title);
        title.setVisibility(item.showTitle ? View.VISIBLE : View.GONE);
        if (date != null) {
            date.setText(item.date == null ? "" : DateFormatter.getRelativeTime(item.date, new Date()));
        }
        ItemBindingUtils utils = ((MivorioActivity) getRoot().getContext()).getItemBindingUtils();
        utils.loadImage(image, item.imageUrl, item.imageSignature, item.placeholder);
    }
}
