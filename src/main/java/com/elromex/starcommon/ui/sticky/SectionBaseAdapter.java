/*
 * Shared base for section-aware RecyclerView adapters; it adds no members.
 */
package com.elromex.starcommon.ui.sticky;

import android.support.v7.widget.RecyclerView;

public abstract class SectionBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
