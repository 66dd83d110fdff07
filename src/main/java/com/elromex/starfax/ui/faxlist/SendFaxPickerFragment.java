/*
 * Collects fax pages and hands them to the send screen. Pages come from the gallery (request 10,
 * after the storage permission on request 13) or the camera (request 11), and go to
 * SendFaxActivity on request 12 together with recipientFaxNumber. When the send screen reports
 * code 2, the picker named by source_type opens again. Every other ending of a step, whether
 * success or cancel, calls the ResultListener if one is set.
 */
package com.elromex.starfax.ui.faxlist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.elromex.starcommon.utils.PermissionUtils;
import com.elromex.starfax.ui.camera.CameraActivity;
import com.elromex.starfax.ui.sendfax.SendFaxActivity;
import com.elromex.starfax.ui.widget.ContentNotifier;

import java.util.ArrayList;

public class SendFaxPickerFragment extends Fragment {
    private String recipientFaxNumber;
    private ResultListener listener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<com.darsh.multipleimageselect.models.Image> images = data.getParcelableArrayListExtra("images");
                    ArrayList<String> filePaths = new ArrayList<>();
                    // Each picked image's field path is collected as a file path for the send screen.
                    for (com.darsh.multipleimageselect.models.Image image : images) {
                        filePaths.add(image.path);
                    }
                    Intent intent = new Intent(getContext(), SendFaxActivity.class);
                    intent.putStringArrayListExtra("images_list", filePaths);
                    // source_type 0 marks gallery pages; the send screen hands it back when it
                    // asks to pick again.
                    intent.putExtra("source_type", 0);
                    intent.putExtra("recipient_fax_number", recipientFaxNumber);
                    startActivityForResult(intent, 12);
                } else {
                    if (listener != null) {
                        listener.onResult();
                    }
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String sessionId = data.getStringExtra("session_id");
                    Intent intent = new Intent(getContext(), SendFaxActivity.class);
                    intent.putExtra("session_id", sessionId);
                    // source_type 1 marks camera pages. The camera returns only a session id,
                    // which is passed on.
                    intent.putExtra("source_type", 1);
                    intent.putExtra("recipient_fax_number", recipientFaxNumber);
                    startActivityForResult(intent, 12);
                } else {
                    if (listener != null) {
                        listener.onResult();
                    }
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // On success, a ContentNotifier is shown over the activity's content view
                    // before the listener is told.
                    new ContentNotifier(getContext()).show((ViewGroup) getActivity().findViewById(android.R.id.content));
                    if (listener != null) {
                        listener.onResult();
                    }
                } else if (resultCode == 2) {
                    int sourceType = data.getIntExtra("source_type", -1);
                    if (sourceType == 1) {
                        openCamera();
                    } else {
                        requestGalleryPermission();
                    }
                } else {
                    if (listener != null) {
                        listener.onResult();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 13) {
            // Once granted, requestGalleryPermission runs again, finds nothing missing and opens
            // the album picker. A denial ends with a toast and no listener call.
            if (PermissionUtils.allGranted(grantResults)) {
                requestGalleryPermission();
            } else {
                Toast.makeText(getContext(), "Can't open gallery, requires permissions rejected", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setRecipientFaxNumber(String recipientFaxNumber) {
        this.recipientFaxNumber = recipientFaxNumber;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void openCamera() {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("takePhotoMode", 0);
        startActivityForResult(intent, 11);
    }

    public void openGallery() {
        requestGalleryPermission();
    }

    private void requestGalleryPermission() {
        String[] ungranted = PermissionUtils.getUngrantedPermissions(getContext(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
        });

        // Only permissions not yet granted are requested; with none missing, the album picker
        // opens directly.
        if (ungranted.length > 0) {
            PermissionUtils.requestPermissions(this, ungranted, 13);
        } else {
            openAlbumSelect();
        }
    }

    private void openAlbumSelect() {
        Intent intent = new Intent(getContext(), AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        intent.putExtra("limit", 10_000);
        startActivityForResult(intent, 10);
    }

    /**
     * Called when the pick-and-send flow stops: after a successful send or a cancelled step, but
     * not when the send screen asks to pick again.
     */
    public interface ResultListener {
        void onResult();
    }
}
