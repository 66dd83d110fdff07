/*
 * Shows the acknowledgments screen. It reuses the about layout and fills its text view with the
 * acknowledgments text under a sized logo icon. The layout's own toolbar becomes the activity's
 * action bar, and its navigation click pops this fragment from the back stack through
 * AcknowledgmentsNavListener. Each resume reports the screen to analytics.
 */
package com.elromex.starfax.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starfax.R;

/**
 * This class controls the screen which provides the information about the acknowledgements screen.
 */
public class AcknowledgmentsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        // The icon is built from the application context and sized from a dimension resource
        // before it is set on the text view.
        FontIconDrawable icon = FontIconDrawable.create(getActivity().getApplicationContext(), R.xml.fi_s2s_logo);
        icon.setSize(getResources().getDimension(R.dimen.settings_acknowledgments_image_size));

        TextView text = (TextView) root.findViewById(R.id.about);
        text.setText(getString(R.string.acknowledgments_text));
        // Only the top drawable is set, so the logo sits above the text, separated from it by the
        // default left padding dimension.
        text.setCompoundDrawables(null, icon, null, null);
        text.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.default_padding_left));

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_acknowledgments));
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(AcknowledgmentsNavListener.create(this));

        // A high elevation makes this view draw above siblings with lower elevation and cast a
        // shadow over them.
        ViewCompat.setElevation(root, 100.0F);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reported on every resume, so returning to this screen counts again.
        AnalyticsDispatcher.getInstance().trackScreen("Acknowledgments");
    }
}
