/*
 * Reuses the fax details form to forward existing faxes, each identified by a folder ID and a fax
 * ID. onCreateView swaps in the forward button text and title. sendFax reads the FaxFile list
 * stored in the fragment arguments under "faxFiles" and issues one updateFax call per fax on the
 * RxJava io scheduler. Each call uses the same form fields, recipients and options, and its
 * outcome is only logged, through ForwardSuccessAction and ForwardErrorConsumer, which share this
 * class's logger. The hosting activity is then finished with RESULT_OK.
 */
package com.elromex.starfax.ui.sendfax;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxSendOptions;
import com.elromex.starfax.models.FaxFile;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Fragment is used to forward one or more Faxes
 */
public class ForwardFaxFragment extends FaxDetailsFragment {
    static final Logger logger = LoggerFactory.getLogger(ForwardFaxFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only the button text and the toolbar title differ from the parent's view; the form
        // itself comes from FaxDetailsFragment.
        setSendButtonText(R.string.btn_forward_fax);
        setToolbarTitle(R.string.title_forward_fax);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsDispatcher.getInstance().trackScreen("Forward Fax");
    }

    @Override
    protected void sendFax() {
        List<FaxFile> faxes = getFaxFiles();
        // When the list is null or empty, no request is sent, but the activity below is still
        // finished with RESULT_OK.
        if (faxes != null && !faxes.isEmpty()) {
            SettingsManager manager = new SettingsManager(getContext());
            Settings settings = manager.loadSettings();

            FaxSendOptions options = new FaxSendOptions();
            options.setSenderName(getSenderName());
            options.setCompanyName(getSenderCompany());
            options.setAttention(getAttention());
            options.setMessage(getMessage());
            options.setSubject(getSubject());
            // These flags mark the request as a forward rather than a resend; together with the
            // form fields above, they are shared by every fax in the loop.
            options.setResend(false);
            options.setForwarding(true);

            // The user ID comes from the stored settings. The recipient and sender numbers are
            // reduced by DialPlanParser to their valid characters before they are sent.
            Integer userId = settings.getUserID();
            List<String> recipients = DialPlanParser.stripAllInvalidChars(getRecipientNumbers());
            String defaultDid = DialPlanParser.stripInvalidChars(getSenderNumber());

            FaxApi api = FaxApi.getInstance(getContext());
            // Makes one independent request per fax: two faxes give two updateFax calls with the
            // same recipients, sender number and options. Each call is subscribed on the io
            // scheduler, so the work leaves the calling thread, and a failure in one does not stop
            // the others.
            for (int i = 0; i < faxes.size(); i++) {
                FaxFile fax = faxes.get(i);
                api.updateFax(defaultDid, recipients, userId, fax.getFolderId(), fax.getId(), options)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(ForwardSuccessAction.getInstance(), ForwardErrorConsumer.getInstance());
            }
        }

        // The activity is finished right after subscribing, without waiting for any forward to
        // complete. The callbacks are static singletons and hold no reference to this fragment.
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private ArrayList<FaxFile> getFaxFiles() {
        Bundle args = getArguments();
        // Expects a serialized ArrayList of FaxFile under "faxFiles". A missing key yields null,
        // which sendFax treats as nothing to forward.
        return (ArrayList<FaxFile>) args.getSerializable("faxFiles");
    }
}
