/*
 * Immutable holder for the view type an adapter reports for an item.
 */
package com.elromex.starcommon.ui.sticky;

public class TypedItem {
    public final int viewType;

    public TypedItem(int viewType) {
        this.viewType = viewType;
    }
}
