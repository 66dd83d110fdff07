/*
 * Drives the send-fax flow around one image session. On first creation it either registers the
 * picked images with a new downscaling image processor under a fresh session id (source type 0) or
 * takes a session id supplied in the intent (source type 1). It then adds the editing fragment or
 * the details fragment depending on the file type. The session id and source type are saved across
 * recreation and passed to the fragments, the camera and the cancel path, which destroys the
 * session's processor. Back first pops the fragment back stack; only when nothing was popped does
 * it open the camera or ask to cancel.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.BaseActivity;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.camera.CameraActivity;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.ui.widget.CustomToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains initial fax details fragment.
 *
 */
public class SendFaxActivity extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(SendFaxActivity.class);

    /**
     * Read by CancelConfirmListener to destroy this session's image processor; it stays null when
     * the source type matches neither case.
     */
    String sessionId;
    /**
     * Decides what back does once the fragment back stack is empty.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_fax);

        SendFaxEditFragment sendEditFragment = null;
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            SettingsStore settings = new SettingsStore(this);
            // Filters default to on when the setting is missing. With filters on, the processor is
            // told to save processed copies; with them off, each image uses its original and its
            // file size is measured here.
            boolean shouldApplyFilters = settings.getBoolean("EnabledBlackAndWhiteImage", "remote", true);

            sourceType = intent.getIntExtra("source_type", 0);

            switch (sourceType) {
                case 0:
                    ArrayList<String> imagePaths = intent.getStringArrayListExtra("images_list");
                    ArrayList<ImagePath> images = new ArrayList<>();

                    for (String path : imagePaths) {
                        // Each image gets its own random id. File.length returns 0 for a path that
                        // does not exist.
                        ImagePath imagePath = new ImagePath(UUID.randomUUID(), path, null);
                        imagePath.useOriginal = !shouldApplyFilters;
                        if (imagePath.useOriginal) {
                            imagePath.size = new File(imagePath.pathToOriginal).length();
                        }
                        images.add(imagePath);
                    }

                    // A fresh session id keys the processor that is later passed to the fragments,
                    // to the camera and to the cancel path.
                    sessionId = UUID.randomUUID().toString();

                    ImageProcessorProvider.DownscaleImageProcessor imageProcessor = ImageProcessorProvider
                            .createImageProcessor(this, sessionId, ImageProcessorProvider.DownscaleImageProcessor.class);

                    imageProcessor.saveProcessed = shouldApplyFilters;
                    imageProcessor.imageStore.addAll(images);
                    break;

                case 1:
                    sessionId = intent.getStringExtra("session_id");
                    break;
            }

            // Arguments shared by whichever fragment is created below; the image list is copied
            // only when the intent carries one.
            Bundle args = new Bundle();
            args.putString("session_id", sessionId);
            args.putInt("source_type", sourceType);

            if (intent.hasExtra("images_list")) {
                args.putStringArrayList("images_list", intent.getStringArrayListExtra("images_list"));
            }

            // File type 0 opens the editing fragment and 1 goes straight to the details form; any
            // other value throws during creation. The tags must match the lookups in the restore
            // branch and in showSendDetails.
            switch (intent.getIntExtra("file_type", 0)) {
                case 0:
                    sendEditFragment = new SendFaxEditFragment();
                    sendEditFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragmentContainer, sendEditFragment, "faxPreviewEditFragment")
                            .commit();
                    break;

                case 1:
                    SendFaxDetailsFragment sendFaxDetailsFragment = new SendFaxDetailsFragment();
                    sendFaxDetailsFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragmentContainer, sendFaxDetailsFragment, "faxSendDetailsFragment")
                            .commit();
                    break;

                default:
                    throw new IllegalStateException("Wrong EXTRA_FILE_TYPE argument");
            }
        } else {
            // After recreation the fragment manager restores the fragments itself, so only the
            // edit fragment is looked up again, to set its Next listener once more.
            sendEditFragment = (SendFaxEditFragment) getSupportFragmentManager().findFragmentByTag("faxPreviewEditFragment");
            sessionId = savedInstanceState.getString("session_id");
            sourceType = savedInstanceState.getInt("source_type");
        }

        // Null in the details-only case (file type 1), where there is no Next step.
        if (sendEditFragment != null) {
            sendEditFragment.setNextClickListener(SendClickListener.create(this));
        }

        setSupportActionBar((CustomToolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            FontIconDrawable backArrowIcon = FontIconDrawable.create(getBaseContext(), R.xml.fi_back_arrow);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(backArrowIcon);
        }

        View cancelButton = findViewById(R.id.toolbar_cancel_button);
        cancelButton.setOnClickListener(CancelClickListener.create(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the two values that the restore branch of onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putString("session_id", sessionId);
        outState.putInt("source_type", sourceType);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Example: after showSendDetails the back stack holds one entry, so the first back returns
        // to the editing fragment. A second back, with the stack empty, opens the camera for
        // source type 1 or shows the cancel dialog otherwise.
        boolean backStackPopped = getSupportFragmentManager().popBackStackImmediate();
        if (!backStackPopped) {
            if (sourceType == 1) {
                // Open Camera activity
                openCamera();
            } else {
                showCancelDialog();
            }
        }
    }

    private void openCamera() {
        Intent cameraActivityIntent = new Intent(SendFaxActivity.this, CameraActivity.class);
        // Mode 2 and the session id are passed for CameraActivity to read. Unlike the cancel
        // dialog, this path neither finishes the activity nor destroys the processor.
        cameraActivityIntent.putExtra("takePhotoMode", 2);
        cameraActivityIntent.putExtra("session_id", sessionId);
        startActivity(cameraActivityIntent);
    }

    final void showCancelDialog() {
        // Yes runs CancelConfirmListener, which destroys the session's processor and finishes; the
        // negative button only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_msg_are_you_sure_cancel)
                .setPositiveButton(R.string.dialog_btn_yes, CancelConfirmListener.create(this))
                .setNegativeButton(R.string.dialog_btn_cancel, DismissDialogListener.getInstance())
                .create()
                .show();
    }

    void showSendDetails(String number) {
        // Reuses the details fragment if it was already added, otherwise adds it; either way its
        // arguments end up holding only the new recipient and the session id.
        FragmentManager manager = getSupportFragmentManager();
        SendFaxDetailsFragment detailsFragment = (SendFaxDetailsFragment) manager.findFragmentByTag("faxSendDetailsFragment");
        if (detailsFragment == null) {
            detailsFragment = new SendFaxDetailsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, detailsFragment, "faxSendDetailsFragment")
                    .commit();
        }

        Bundle newArgs = new Bundle();
        newArgs.putString("recipient_fax_number", number);
        newArgs.putString("session_id", sessionId);

        Bundle existingArguments = detailsFragment.getArguments();
        if (existingArguments == null) {
            detailsFragment.setArguments(newArgs);
        } else {
            // Existing arguments are cleared and refilled in place, because calling setArguments
            // on an added fragment can throw once its state is saved.
            existingArguments.clear();
            existingArguments.putAll(newArgs);
        }

        Fragment faxPreviewEditFragment = getSupportFragmentManager().findFragmentByTag("faxPreviewEditFragment");
        // Hides the edit fragment instead of removing it and records the change on the back stack,
        // so back shows it again with its state kept.
        getSupportFragmentManager().beginTransaction()
                .hide(faxPreviewEditFragment)
                .show(detailsFragment)
                .addToBackStack(null)
                .commit();
    }
}
