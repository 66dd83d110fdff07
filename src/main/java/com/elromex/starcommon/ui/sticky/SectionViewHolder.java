/*
 * View holder that stores the title of its item's section so StickyHeaderDecoration can read it
 * while drawing the pinned header.
 */
package com.elromex.starcommon.ui.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SectionViewHolder extends RecyclerView.ViewHolder {

    private String section;

    public SectionViewHolder(View view) {
        super(view);
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

}
