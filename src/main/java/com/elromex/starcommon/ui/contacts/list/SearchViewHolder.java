/*
 * Holds the search row's text field, decorated with search and clear icons. One forwarding
 * TextWatcher is attached in the constructor and passes every callback to whatever watcher is
 * currently set. This lets the adapter swap or clear the watcher on each bind without stacking
 * listeners on the field.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;
import com.elromex.starcommon.ui.widget.CustomTextField;

public class SearchViewHolder extends SectionViewHolder {
    private CustomTextField searchInput;
    /**
     * Null means edits are not reported; ContactsAdapter clears it while it writes text.
     */
    private TextWatcher searchWatcher;

    public SearchViewHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        FontIconDrawable iconSearch = FontIconDrawable.create(context, R.string.fi_search);
        FontIconDrawable iconClose = FontIconDrawable.create(context, R.string.fi_close_circled);
        searchInput = (CustomTextField) itemView.findViewById(R.id.searchInput);
        searchInput.setIconDrawable(iconSearch);
        searchInput.setClearButtonDrawable(iconClose);
        // Each callback checks for null because the delegate can be cleared between binds.
        searchInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (searchWatcher != null) {
                    searchWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchWatcher != null) {
                    searchWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchWatcher != null) {
                    searchWatcher.afterTextChanged(s);
                }
            }
        });
        // A shared singleton that records focus for analytics and hides the keyboard when focus is
        // lost.
        searchInput.setOnFocusChangeListener(SearchFocusListener.getInstance());
    }

    public void setSearchText(String text) {
        searchInput.setText(text);
    }

    public void setSearchWatcher(TextWatcher watcher) {
        searchWatcher = watcher;
    }
}
