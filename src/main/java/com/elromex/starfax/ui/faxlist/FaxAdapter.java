/*
 * Shows a cursor of FaxItem rows either as a two-column grid of cards with image previews or as a
 * plain list. Which one depends on navigationMode, which has to be set before holders are created
 * and before the adapter is attached. Every holder reports check changes through a
 * FaxSelectionCallback into toggleSelection, which updates the set of selected positions and sends
 * a count title to the TitleListener. Setting a new cursor, or switching selection mode on or off,
 * clears the selection and rebinds every row.
 */
package com.elromex.starfax.ui.faxlist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starfax.R;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.ui.faxlist.holder.FaxItem;
import com.elromex.starfax.ui.faxlist.holder.FaxViewHolder;
import com.elromex.starfax.ui.faxlist.holder.PlainFaxViewHolder;
import com.elromex.starfax.ui.faxlist.holder.SelectableFaxViewHolder;
import com.elromex.starfax.ui.imaging.ImageUrlModel;
import com.elromex.starfax.ui.imaging.IndexListener;
import com.elromex.starfax.ui.widget.CardOutlineDecoration;
import com.elromex.starfax.ui.widget.ListHeaderDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter backed by a cursor; rows are keyed by stable fax ids, and selection is kept as a set of
 * positions.
 */
public class FaxAdapter extends RecyclerView.Adapter implements SelectionModeListener {

    /**
     * Filled only by toggleSelection and emptied by setSelectionMode and setFaxes;
     * getSelectedFaxes turns these positions back into files through the current cursor.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private boolean selectionMode;
    // 0 shows fax cards in a grid, 1 shows a plain list
    private int navigationMode = 0;
    /**
     * Only the application context is kept, and it is used for Glide loads, string lookups and
     * layout managers.
     */
    private Context context;
    private TitleListener titleListener;
    private IndexListener itemListener;
    private IterableCursor<FaxItem> faxes;
    private Settings settings;
    /**
     * One instance is shared by every preview load as its Glide bitmap transformation.
     */
    private CardOutlineDecoration decoration;

    public FaxAdapter(Context context){
        this.context = context.getApplicationContext();
        settings = new SettingsManager(this.context).loadSettings();
        // Turns on stable ids, so getItemId(int) must return the same fax id for a row across reloads.
        setHasStableIds(true);
        // Sizes are converted from dp to pixels with the screen density: at density 2.0 the corner
        // radius is 16px, the stroke 2px, the icon margins 16px and the icon's right padding 16 /
        // 4 = 4px.
        decoration = new CardOutlineDecoration(context);
        decoration.setIcon(android.support.v4.content.ContextCompat.getDrawable(context,R.drawable.search_plus));
        decoration.setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        decoration.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
        int margins = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,8,
                context.getResources().getDisplayMetrics()));
        decoration.setIconMargins(0,0,margins,margins);
        decoration.setIconPadding(0,0,margins/4,0);
    }

    /**
     * Positions come from a HashSet, so the list follows the set's iteration order rather than row
     * order. setFaxes clears the set whenever the cursor changes, including to null, so these
     * lookups run against the cursor the positions were picked from.
     */
    public List<FaxFile> getSelectedFaxes()
    {
        List<FaxFile> models = new ArrayList<>();
        if (selectedPositions != null)
        {
            for (Integer selectedPosition : selectedPositions)
            {
                FaxItem item = faxes.get(selectedPosition);
                models.add(item.file);
            }
        }
        return models;
    }

    /**
     * onViewRecycled, onBindViewHolder and onCreateViewHolder only cast and delegate; the casts
     * hold because every holder comes from createFaxViewHolder.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onFaxViewRecycled((FaxViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFax((FaxViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFaxViewHolder(parent, viewType);
    }

    /**
     * The viewType argument is ignored and the layout comes from navigationMode. Only card holders
     * get the item listener, and it is read here, so setItemListener must run before holders are
     * made. Any mode other than 0 or 1 throws IllegalStateException.
     */
    public FaxViewHolder createFaxViewHolder(ViewGroup parent, int viewType) {
        FaxViewHolder holder;
        View view;
        switch (navigationMode) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fax_list_item_view,parent, false);
                holder = new PlainFaxViewHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fax_card_item_view, parent, false);
                holder = new SelectableFaxViewHolder(view);
                ((SelectableFaxViewHolder) holder).setActionListener(itemListener);
                break;
            default:
                throw new IllegalStateException("Wrong navigation mode, mode: " + navigationMode);
        }
        // Each holder gets its own callback, which routes its check changes to toggleSelection.
        holder.setSelectionListener(FaxSelectionCallback.create(this));
        return holder;
    }

    /**
     * In grid mode the Glide load on the preview is cleared, so a reused card does not keep
     * showing or loading the previous fax's image.
     */
    public void onFaxViewRecycled(FaxViewHolder holder) {
        super.onViewRecycled(holder);
        if (navigationMode == 0) {
            Glide.clear(((SelectableFaxViewHolder) holder).getPreviewView());
        }
    }

    public void bindFax(FaxViewHolder holder, int position) {
        FaxItem item = faxes.get(position);
        holder.setPageCount(item.file.getPageCount());
        holder.setUsername(item.username);
        holder.setFaxNumber(item.faxNumber);
        holder.setFaxDate(item.faxDate);
        holder.setSelectionMode(selectionMode);
        // The check state is looked up with holder.getAdapterPosition(), which must be the same key
        // the selection callback adds.
        boolean checked = selectionMode && selectedPositions.contains(holder.getAdapterPosition());
        holder.setChecked(checked);

        // In folder -2 a fax whose workflow state is QUEUED or PENDING_DELIVERY is UNSENT. Any
        // other state is ERROR, and its workflow description replaces the date label set above.
        // Faxes in every other folder are NORMAL.
        if(item.file.getFolderId() == -2){
            int workflowStateId = item.file.getWorkflowStateId();
                if ((workflowStateId != FaxFile.StateCode.QUEUED)  && (workflowStateId != FaxFile.StateCode.PENDING_DELIVERY)){
                    holder.setState(FaxViewHolder.CardState.ERROR);
                    holder.setDateLabel(item.file.getWorkflowDescription());
                }else{
                    holder.setState(FaxViewHolder.CardState.UNSENT);
                }
        }else{
            holder.setState(FaxViewHolder.CardState.NORMAL);
        }

        // Only card holders have a preview view. The image model is built from the fax id and the
        // user id read from settings in the constructor, then center-cropped and drawn through the
        // shared decoration with no animation.
        if (navigationMode == 0) {
            Glide.with(context)
                    .load(new ImageUrlModel(context,item.file.getId(),settings.getUserID()))
                    .centerCrop()
                    .dontAnimate().transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{decoration})
                    .into(((SelectableFaxViewHolder) holder).getPreviewView());
        }
    }

    /**
     * Returns the fax id so that stable ids survive reloads. It reads the cursor, so it is valid
     * only while faxes is non-null and position is below getItemCount.
     */
    @Override
    public long getItemId(int position) {
        return faxes.get(position).file.getId();
    }

    @Override
    public int getItemCount() {
        // A null cursor, as set on a loader reset, counts as an empty list.
        return faxes != null ? faxes.getCount() : 0;
    }

    /**
     * The layout manager is fixed at attach time from navigationMode. Grid mode uses two columns
     * and 5dp side padding (10px at density 2.0) while keeping the view's top and bottom padding;
     * list mode adds a header decoration.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        switch (navigationMode) {
            case 0:
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                int paddings = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5,
                        context.getResources().getDisplayMetrics());
                recyclerView.setPadding(paddings, recyclerView.getPaddingTop(), paddings, recyclerView.getPaddingBottom());
                break;
            case 1:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.addItemDecoration(new ListHeaderDecoration(context, R.layout.list_header));
                break;
        }
    }

    /**
     * Affects only later holder creation, recycling, binding and attachment; existing holders and
     * the layout manager are left as they are.
     */
    public void setNavigationMode(int navigationMode) {
        this.navigationMode = navigationMode;
    }

    @Override
    public void setSelectionMode(boolean selectionEnabled) {
        // Entering or leaving selection mode starts with nothing selected; every row is then
        // rebound to show or hide its check, and the title reports zero.
        selectionMode = selectionEnabled;
        selectedPositions.clear();
        notifyDataSetChanged();
        updateTitle();
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setItemListener(IndexListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFaxes(IterableCursor<FaxItem> faxes) {
        this.faxes = faxes;
        // The selection holds positions, which may point at other faxes in the new cursor, so it
        // starts over.
        selectedPositions.clear();
        notifyDataSetChanged();
        // Outside selection mode the title is left alone after a reload.
        if (selectionMode) {
            updateTitle();
        }
    }

    public IterableCursor<FaxItem> getFaxes() {
        return faxes;
    }

    /**
     * The count is formatted into the title_item_count_selected string, so three selected rows
     * give that format applied to 3; nothing happens while no listener is set.
     */
    private void updateTitle() {
        if (titleListener != null) {
            String format = context.getString(R.string.title_item_count_selected);
            String title = String.format(format, selectedPositions.size());
            titleListener.onTitleChanged(title);
        }
    }

    /**
     * Adding a position twice or removing one that is absent has no effect on the set; the title is
     * refreshed either way.
     */
    void toggleSelection(Integer position, boolean checked) {
        // Only the set and the title change; no notify call is made, so rows are not rebound here.
        if (checked) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        updateTitle();
    }
}
