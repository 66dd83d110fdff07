/*
 * Hosts the forward-fax screen. It passes the fax file list from the launching intent to a new
 * ForwardFaxFragment, sets up the toolbar with a back arrow and the forward title, and wires the
 * toolbar cancel button. Unlike the send screen, cancel here finishes at once without a
 * confirmation dialog.
 */
package com.elromex.starfax.ui.sendfax;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.ui.BaseActivity;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.widget.CustomToolbar;

import java.util.ArrayList;

public class ForwardFaxActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_fax);

        // The list arrives under "fax_file_list" and is handed on under "faxFiles"; each key must
        // match its reader. A new fragment replaces the container's content on every onCreate,
        // with or without saved state.
        Bundle args = new Bundle();
        ArrayList faxFiles = (ArrayList) getIntent().getSerializableExtra("fax_file_list");
        args.putSerializable("faxFiles", faxFiles);
        ForwardFaxFragment forwardDetailsFragment = new ForwardFaxFragment();
        forwardDetailsFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, forwardDetailsFragment)
                .commit();

        setSupportActionBar((CustomToolbar) findViewById(R.id.toolbar));

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {

            // The icon and title are set only when a support action bar exists; without one, the
            // screen shows no back arrow.
            FontIconDrawable backArrowIcon = FontIconDrawable.create(getBaseContext(), R.xml.fi_back_arrow);

            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(backArrowIcon);
            supportActionBar.setTitle(R.string.title_forward_fax);
        }

        // Cancel is a TextView in this layout, and its click goes to a ForwardClickListener
        // created around this activity.
        TextView cancelButton = (TextView) findViewById(R.id.toolbar_cancel_button);

        cancelButton.setOnClickListener(ForwardClickListener.create(this));
    }

    /**
     * Toolbar cancel (ForwardClickListener): leaves the forward screen without sending; nothing was
     * stored, so no confirmation is asked.
     */
    static void handleForwardClick(ForwardFaxActivity activity, View view) {
        AnalyticsDispatcher.getInstance().trackEvent("Cancel");
        activity.finish();
    }

}
