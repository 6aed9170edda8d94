/*
 * Gets the selection after a tag tap; TagAdapter always passes exactly one item.
 */
package com.beltadex.magicen.adr.widgets.flowlayout;

import java.util.List;

/**
 * Told the selected items after a tap on a tag.
 */
public interface OnTagSelectListener<T> {

    void onSelected(List<T> selected);
}
