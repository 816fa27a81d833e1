package com.mivorio.dev295341.app767228;

/**
 * One row of a list: the layout it is shown with and the handlers of its clicks.
 */
public abstract class ListItem {
    int layout;
    ItemClickHandler clickHandler;
    ItemLongClickHandler longClickHandler;
}
