/*
 * Adapter for the user detail list that reads its rows from a UserDetailData and maps each view
 * type to a holder: 0 is an extension, 1 an email text, 2 an address and 3 a selectable DID
 * number. setData must be called before the list asks for its item count. The adapter must be
 * attached to a RecyclerView before binding, because attaching supplies the context and the dial
 * plan parser that extension rows need. Every bound holder gets its row's title through
 * setSection, which the sticky header decoration reads.
 */
package com.elromex.starcommon.ui.userdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.sticky.SectionAdapter;
import com.elromex.starcommon.ui.sticky.SectionItem;
import com.elromex.starcommon.ui.extensions.holders.AddressViewHolder;
import com.elromex.starcommon.ui.extensions.holders.EmailHolder;
import com.elromex.starcommon.ui.extensions.holders.ExtensionHolder;
import com.elromex.starcommon.ui.extensions.holders.SelectableTextHolder;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;
import com.elromex.starcommon.utils.dialplan.DialResult;

public class UserDetailAdapter extends SectionAdapter {
    private UserDetailData data;
    private DialPlanParser phoneFormatter;
    private Context context;
    private ValueCallback<String> onPhoneClick;
    private ValueCallback<String> onFaxClick;
    private boolean hideStatus;
    private boolean hideFavorite;

    /**
     * The numbers here must match the view types that UserDetailData's item classes pass to
     * SectionItem; any other value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // extension type
            case 0: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_list_item_extensions, parent, false);
                return new ExtensionHolder(view);
            }
            // Types 1 to 3 inflate the same simple text layout and differ only in holder class.
            case 1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_simple_text, parent, false);
                return new EmailHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_simple_text, parent, false);
                return new AddressViewHolder(view);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_simple_text, parent, false);
                return new SelectableTextHolder(view);
            }
            default:
                throw new IllegalStateException("Wrong view type, type = " + viewType);
        }
    }

    /**
     * Each case casts the row from data.getItem to the item class that produced that view type, so
     * the row types and view types have to stay paired.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            case 0: {
                ExtensionHolder extHolder = (ExtensionHolder) holder;
                UserDetailData.ExtensionItem item = (UserDetailData.ExtensionItem) data.getItem(position);

                // The location prefix flag is read again on every bind, so a settings change shows
                // the next time a row is rebound.
                SettingsManager settings = new SettingsManager(context);
                boolean locationPrefix = settings.getFlag("ShowLocationPrefix", "remote");
                // phoneFormatter is set in onAttachedToRecyclerView; a bind before the adapter is
                // attached would find it null.
                DialResult dialInfo = phoneFormatter.parse(item.extension.getNumber(), false, locationPrefix);

                extHolder.setName(item.extension.getCallerId());
                extHolder.setModel(dialInfo);
                extHolder.setSection(item.title);
                extHolder.setListener(onPhoneClick);

                if (hideStatus) {
                    extHolder.setStatusVisible(true);
                } else {
                    extHolder.setStatus(item.extension.getStatus());
                }

                if (hideFavorite) {
                    extHolder.setFavoriteVisible(true);
                } else {
                    extHolder.setFavorite(item.extension.isFavorite());
                }
                break;
            }
            case 1: {
                EmailHolder textHolder = (EmailHolder) holder;
                UserDetailData.TextItem item = (UserDetailData.TextItem) data.getItem(position);
                textHolder.bindText(item.text);
                textHolder.setSection(item.title);
                break;
            }

            case 2:{
                AddressViewHolder textHolder = (AddressViewHolder) holder;
                UserDetailData.AddressItem item = (UserDetailData.AddressItem) data.getItem(position);
                textHolder.bindText(item.address);
                textHolder.setSection(item.title);
                break;
            }
            // DID rows get the fax callback, while extension rows get the phone callback.
            case 3:{
                SelectableTextHolder textHolder = (SelectableTextHolder) holder;
                UserDetailData.DidItem item = (UserDetailData.DidItem)data.getItem(position);
                textHolder.bindText(item.did.getDid());
                textHolder.setSection(item.title);
                textHolder.setSelectionListener(onFaxClick);
                break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context and the dial plan parser come from the RecyclerView this adapter is attached
        // to, not from a constructor argument.
        context = recyclerView.getContext();
        phoneFormatter = DialPlanProvider.get(context);
    }

    @Override
    public int getItemCount() {
        // A missing data object throws instead of being reported as an empty list.
        if (data == null) {
            throw new IllegalStateException("You must call setData() method before");
        }
        return data.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the row's SectionItem; extension and DID rows are created anew
        // on each call.
        return data.getItem(position).viewType;
    }

    @Override
    public SectionItem getItem(int position) {
        // Supplies the titles that SectionAdapter.isSectionStart compares to find where sections
        // begin.
        return data.getItem(position);
    }

    /**
     * Sends no change notification; callers such as the fragment's extension observer call
     * notifyDataSetChanged themselves.
     */
    public void setData(UserDetailData data) {
        this.data = data;
    }

    public UserDetailData getData() {
        return data;
    }

    public void setOnPhoneClick(ValueCallback<String> onPhoneClick) {
        this.onPhoneClick = onPhoneClick;
    }

    public void setOnFaxClick(ValueCallback<String> onFaxClick) {
        this.onFaxClick = onFaxClick;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public void setHideFavorite(boolean hideFavorite) {
        this.hideFavorite = hideFavorite;
    }
}
