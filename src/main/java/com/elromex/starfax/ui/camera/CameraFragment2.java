/*
 * Camera screen that hosts a child camera controller fragment, a horizontal strip of taken
 * pictures, and buttons for flash, shutter, cancel and next. Each taken picture either joins a
 * session's image store or replaces one entry in it, chosen by mode. The raw capture bytes go to
 * the session's camera processor. Mode, session id and retake index are read in onCreate to create
 * or look up that processor, so on a fresh instance the setters run before it; on recreation they
 * come back from the saved state. The camera opens on start once permission is granted and closes
 * on stop, and Next returns the session id as the activity result.
 */
package com.elromex.starfax.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.PermissionUtils;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.util.ShutterSoundPlayer;
import com.elromex.starfax.observable.ListObserver;
import com.elromex.starfax.observable.ListObserverAdapter;
import com.elromex.starfax.observable.ObservableList;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraFragment2 extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(CameraFragment2.class);

    /**
     * Read from settings in onCreate; when true, new pictures are stored with useOriginal false,
     * and the value is copied onto the session processor.
     */
    private boolean blackAndWhiteEnabled;
    /**
     * Picks the store action for each picture and whether Cancel destroys the processor; it is
     * saved under "takePhotoMode".
     */
    private int mode;
    String sessionId;
    /**
     * Store position overwritten in mode 1; stays -1 unless set or restored.
     */
    private int selectedIndex = -1;
    private PicturePreviewAdapter previewAdapter;
    /**
     * Kept so a listener given before the adapter exists can be applied in onCreateView.
     */
    private OnPictureSelectedListener previewListener;

    /**
     * Created or looked up in onCreate; its imageStore receives the pictures and its camera
     * receives the raw captures.
     */
    private ImageProcessorProvider.CameraImageProcessor photoSession;
    /**
     * On recreation this is the instance the child fragment manager restored, otherwise a new
     * CameraFragment that onCreateView adds.
     */
    CameraController cameraController;
    ShutterSoundPlayer shutterHelper;

    /**
     * Only items whose original has been saved are marked in the preview; unsaved updates are
     * ignored. The store is set on the processing thread, so the strip is marked on the main thread.
     */
    private final ListObserver<ImagePath> imageObserver = new ListObserverAdapter<ImagePath>() {
        @Override
        public void onItemSet(ObservableList<ImagePath> list, int position, ImagePath value) {
            if (value.isOriginalSaved) {
                new Handler(Looper.getMainLooper()).post(() -> previewAdapter.markSaved(value.pathToOriginal));
            }
        }
    };

    /**
     * An insert always shows Next; a removal hides it only when the strip becomes empty.
     */
    private final RecyclerView.AdapterDataObserver previewObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            setNextButtonVisible(true);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            setNextButtonVisible(previewAdapter.getItemCount() > 0);
        }
    };
    private TextView nextButton;
    ToggleButton ledButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore store = new SettingsStore(getContext());
        // Defaults to true when the setting is absent.
        blackAndWhiteEnabled = store.getBoolean("EnabledBlackAndWhiteImage", "remote", true);

        previewAdapter = new PicturePreviewAdapter();
        if (savedInstanceState != null) {
            // A recreated fragment goes on with the setup, the session and the camera it had.
            mode = savedInstanceState.getInt("takePhotoMode");
            sessionId = savedInstanceState.getString("session_id");
            selectedIndex = savedInstanceState.getInt("retake_position");
            cameraController = (CameraController) getChildFragmentManager().findFragmentById(R.id.fragmentCameraContainer);
        } else {
            cameraController = new CameraFragment();
        }

        // mode 0: new session, 1: replace a page, 2: append to the session
        switch (mode) {
            case 0:
                photoSession = savedInstanceState != null
                        ? (ImageProcessorProvider.CameraImageProcessor) ImageProcessorProvider.getImageProcessor(sessionId)
                        : ImageProcessorProvider.createImageProcessor(getContext(), sessionId, ImageProcessorProvider.CameraImageProcessor.class);
                break;
            case 1:
            case 2:
                photoSession = (ImageProcessorProvider.CameraImageProcessor) ImageProcessorProvider.getImageProcessor(sessionId);
                break;
        }

        photoSession.blackAndWhiteEnabled = blackAndWhiteEnabled;
        // Registered here and unregistered in onDestroy(), so the observer lives as long as the fragment.
        photoSession.imageStore.registerObserver(imageObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("takePhotoMode", mode);
        outState.putString("session_id", sessionId);
        outState.putInt("retake_position", selectedIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoSession.imageStore.unregisterObserver(imageObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is opened on each onStart() call and closed in onStop(), so it is never held while the
        // fragment is in the background.
        startCameraIfPermitted();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.closeCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_main, container, false);

        // A restored controller is already attached, and adding a fragment twice throws
        // IllegalStateException.
        if (!cameraController.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragmentCameraContainer, cameraController)
                    .commit();
        }

        shutterHelper = new ShutterSoundPlayer(getContext());
        // Paired with the unregister in onDestroyView(), so a recreated view does not leave a second observer
        // attached.
        previewAdapter.registerAdapterDataObserver(previewObserver);
        previewAdapter.setListener(previewListener);
        cameraController.setCameraCallback(new CameraCallback() {
            @Override
            public void onPictureTaken(final PictureInfo pictureInfo) {
                // Logs the current thread, since this callback and the store observer may run off
                // the main thread.
                log.info("id = {}, pictureInfo = {}, thread = {}", pictureInfo.key, pictureInfo, Thread.currentThread().getName());
                ImagePath imagePath = new ImagePath(pictureInfo.key, pictureInfo.path, null);
                // Starts unsaved; imageObserver marks the strip item once the store sets this
                // entry with isOriginalSaved true.
                imagePath.isOriginalSaved = false;
                imagePath.useOriginal = !blackAndWhiteEnabled;
                // Modes 0 and 2 append to both store and strip. Mode 1 overwrites the store at
                // selectedIndex but strip slot 0, so retaking page 3 (selectedIndex 2) sets
                // store[2] and strip[0].
                switch (mode) {
                    case 0:
                        photoSession.imageStore.add(imagePath);
                        previewAdapter.addPicture(pictureInfo);
                        break;
                    case 1:
                        photoSession.imageStore.set(selectedIndex, imagePath);
                        previewAdapter.setPicture(0, pictureInfo);
                        break;
                    case 2:
                        photoSession.imageStore.add(imagePath);
                        previewAdapter.addPicture(pictureInfo);
                        break;
                }
            }

            @Override
            public void onCaptureReady(final UUID id, final byte[] data, final RectF crop, int orientation, String path) {
                // The capture is forwarded unchanged; the crop rect comes straight from the
                // controller.
                photoSession.camera.submit(id, data, crop, orientation, path);
            }
        });

        RecyclerView previewList = (RecyclerView) root.findViewById(R.id.imagePreviews);
        previewList.setHasFixedSize(true);
        previewList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        previewList.setAdapter(previewAdapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
        // Items replaced or marked in place are rebound without a change cross-fade.
        animator.setSupportsChangeAnimations(false);
        previewList.setItemAnimator(animator);

        FontIconDrawable icon = FontIconDrawable.create(getContext(), R.xml.fi_led);
        ledButton = (ToggleButton) root.findViewById(R.id.ledButton);
        ledButton.setCompoundDrawables(icon, null, null, null);
        ledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before onClick runs, so isChecked is
                // already the new state here.
                AnalyticsDispatcher.getInstance().trackEvent(ledButton.isChecked() ? "on" : "off");
                // When the controller reports flash as unsupported, the toggle is reset to off and
                // a message is shown.
                if (!cameraController.setFlash(ledButton.isChecked())) {
                    ledButton.setChecked(false);
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_flash_mode_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView shotButton = (ImageView) root.findViewById(R.id.shotButton);
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDispatcher.getInstance().trackEvent("Take photo");
                cameraController.takePicture();
                shutterHelper.vibrate();
            }
        });

        TextView cancelButton = (TextView) root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSession(v);
            }
        });

        nextButton = (TextView) root.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDispatcher.getInstance().trackEvent("Next");
                // The caller gets the session id back with RESULT_OK and reopens the session by
                // that id.
                Intent i = new Intent();
                i.putExtra("session_id", sessionId);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });
        // Hidden until previewObserver sees the first inserted picture.
        setNextButtonVisible(false);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previewAdapter.unregisterAdapterDataObserver(previewObserver);
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        // Hiding stops the preview; showing again only restarts continuous focus through the
        // controller.
        if (state) {
            cameraController.stopPreview();
        } else {
            cameraController.startContinuousFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the toggle with the controller's flash state each time the fragment resumes.
        ledButton.setChecked(cameraController.isFlash());
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * May run before onCreate, when the adapter is still null; the stored listener is applied in
     * onCreateView.
     */
    public void setPreviewListener(OnPictureSelectedListener listener) {
        this.previewListener = listener;
        if (previewAdapter != null) previewAdapter.setListener(listener);
    }

    private void cancelSession(View v) {
        // Only a new session (mode 0) owns its processor, so only it is destroyed; modes 1 and 2
        // leave the existing session's images in place.
        if (mode == 0) {
            ImageProcessorProvider.destroyImageProcessor(sessionId);
        }
        AnalyticsDispatcher.getInstance().trackEvent("Cancel");
        getActivity().finish();
    }

    private void setNextButtonVisible(boolean visible) {
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 matches the request made in startCameraIfPermitted; a grant retries opening, a
        // refusal ends the activity.
        if (requestCode == 10) {
            if (PermissionUtils.allGranted(grantResults)) {
                startCameraIfPermitted();
            } else {
                Toast.makeText(getContext(), "Can't open camera, requires permissions rejected", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private void startCameraIfPermitted() {
        // Requests only the permissions not yet granted; the answer arrives in
        // onRequestPermissionsResult, which calls this again.
        String[] permissions = PermissionUtils.getUngrantedPermissions(getContext(),
                new String[]{Manifest.permission.CAMERA});
        if (permissions.length > 0) {
            PermissionUtils.requestPermissions(this, permissions, 10);
        } else {
            cameraController.openCamera();
        }
    }

}
