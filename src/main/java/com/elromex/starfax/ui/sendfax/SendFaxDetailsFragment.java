/*
 * Adds the send-specific behaviour to the shared fax form. When the activity is created, it loads
 * the user's fax numbers in the background; the result sets hasFaxNumber, which picks the send
 * button label and makes validation stop with a dialog when there are none. It warns when the
 * first attached file is larger than 20 MiB and finishes the activity on OK. A valid send builds a
 * FaxRequest from the form, strips invalid characters from the numbers, hands everything to
 * SendFaxService with the session's images, and finishes with RESULT_OK.
 */
package com.elromex.starfax.ui.sendfax;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starfax.R;
import com.elromex.starfax.loader.CursorResultLoader;
import com.elromex.starfax.loader.LoaderResult;
import com.elromex.starfax.api.FaxRequest;
import com.elromex.starfax.service.SendFaxService;
import com.elromex.starfax.ui.imaging.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains details related to fax.
 */
@SuppressWarnings("WeakerAccess")
public class SendFaxDetailsFragment extends FaxDetailsFragment {

    private static final Logger LOG = LoggerFactory.getLogger(SendFaxDetailsFragment.class);

    /**
     * False until the loader finishes, so a send tapped before then shows the no-fax-number
     * dialog.
     */
    private boolean hasFaxNumber;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 1 lets the loader manager keep the query across configuration changes and
        // deliver its last result again. The user id comes from local settings, with 0 as the
        // fallback.
        getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<LoaderResult<IterableCursor<UserDid>>>() {

            @Override
            public Loader<LoaderResult<IterableCursor<UserDid>>> onCreateLoader(final int id, Bundle args) {
                LOG.debug("onCreateLoader, id: {}", id);
                return new CursorResultLoader<UserDid>(getContext()) {

                    @Override
                    protected IterableCursor<UserDid> query(CancellationSignal signal) {
                        LOG.debug("loadDataInBackground");
                        int userId = new SettingsStore(getContext()).getInt("UserID", "local", 0);
                        return new ContactsDatabase(getContext()).queryUserDidsByUserId(userId, signal);
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<LoaderResult<IterableCursor<UserDid>>> loader, LoaderResult<IterableCursor<UserDid>> data) {
                LOG.debug("onLoadFinished");
                // A null result or cursor leaves the flag and label unchanged; an empty cursor
                // means no numbers, so sending is blocked.
                if (data != null && data.data != null) {
                    hasFaxNumber = !data.data.isEmpty();
                    updateSendButton();
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResult<IterableCursor<UserDid>>> loader) {
                LOG.debug("onLoaderReset");
            }
        });

        ArrayList<String> selectedImages = getArguments().getStringArrayList("images_list");
        if (selectedImages != null && selectedImages.get(0) != null) {
            // Example: a file of 26214400 bytes is 26214400 / 1048576 = 25.0 MiB, which is above
            // 20, so the dialog shows. Only the first path in the list is checked.
            double currentFileSize = new File(selectedImages.get(0)).length() / 1048576.0;
            if (currentFileSize > 20.0) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_msg_max_file_size_title)
                        .setMessage(R.string.dialog_msg_max_file_size)
                        .setPositiveButton(R.string.dialog_btn_ok, FileSizeDialogListener.create(SendFaxDetailsFragment.this))
                        .create().show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // super inflates and binds the views, so the title, label and recipient can only be set
        // after it returns. The label starts in its no-number form until the loader reports.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        setToolbarTitle(R.string.title_send_fax);
        updateSendButton();
        // Comes from the arguments that showSendDetails sets; it is null when no recipient number
        // was supplied.
        String recipientNumber = getArguments().getString("recipient_fax_number");
        setRecipientNumber(recipientNumber);

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onHiddenChanged, this hides the keyboard whenever the fragment pauses or
        // is hidden.
        KeyboardUtils.hideKeyboardFor(SendFaxDetailsFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment is skipped, so only the visible screen is tracked; once it is shown,
        // onHiddenChanged does the tracking.
        if (!isHidden()) {
            AnalyticsDispatcher.getInstance().trackScreen("Send Fax");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            KeyboardUtils.hideKeyboardFor(SendFaxDetailsFragment.this);
        } else {
            // The title and screen event are set again every time the fragment is shown.
            setToolbarTitle(R.string.title_send_fax);

            AnalyticsDispatcher.getInstance().trackScreen("Send Fax");
        }
    }

    @Override
    protected boolean validateFields() {
        // This check runs first and returns on its own, so when there is no fax number none of the
        // form fields are marked.
        if (!hasFaxNumber) {
            showNoFaxNumberDialog();
            return false;
        }
        return super.validateFields();
    }

    @Override
    protected void sendFax() {

        FaxRequest faxRequest = new FaxRequest();

        faxRequest.setSenderName(getSenderName());
        faxRequest.setSenderCompany(getSenderCompany());
        faxRequest.setAttention(getAttention());
        faxRequest.setMessage(getMessage());
        faxRequest.setSubject(getSubject());
        // Invalid characters are stripped only from the values sent; the form keeps what was
        // typed.
        List<String> recipientNumbers = DialPlanParser.stripAllInvalidChars(getRecipientNumbers());
        String did = DialPlanParser.stripInvalidChars(getSenderNumber());

        String sessionId = getArguments().getString("session_id");
        ArrayList<String> selectedImages = getArguments().getStringArrayList("images_list");

        SendFaxService.enqueueFax(getContext(), selectedImages, sessionId, faxRequest, recipientNumbers, did);

        Activity activity = getActivity();
        // The activity closes with RESULT_OK as soon as the request is handed to SendFaxService;
        // no delivery result is awaited here.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void showNoFaxNumberDialog() {
        // Shown instead of field markings when the user has no fax number.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_msg_no_fax_number)
                .setPositiveButton(R.string.dialog_btn_ok, ConfirmDialogListener.instance())
                .create()
                .show();
    }

    /**
     * OK on the no-fax-number dialog (ConfirmDialogListener): only closes the dialog; the form
     * stays as it is.
     */
    static void onConfirmDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateSendButton() {
        // Called on view creation and again when loading finishes, so the label follows
        // hasFaxNumber.
        int stringResId = hasFaxNumber ? R.string.btn_send_fax : R.string.btn_send_fax_no_fax_number;
        setSendButtonText(stringResId);
    }
}
