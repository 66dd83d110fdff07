/*
 * Hosts the camera screen and swaps in a full-size picture preview when a thumbnail is tapped. A
 * fresh start builds the camera fragment from the intent extras and adds it under the tag
 * "camera". CameraActivityPictureListener routes thumbnail taps back to showPreview. That method
 * hides the camera and adds the preview on the back stack, so Back returns to the camera.
 */
package com.elromex.starfax.ui.camera;

import android.os.Bundle;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starfax.R;

import java.util.UUID;

import org.slf4j.LoggerFactory;

public class CameraActivity extends android.support.v7.app.AppCompatActivity {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(CameraActivity.class);
    private CameraFragment2 cameraFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        if (savedInstanceState != null) {
            // A recreated activity gets its camera fragment back from the fragment manager; a
            // picture shown full-size is not kept, so the camera shows again.
            getSupportFragmentManager().popBackStackImmediate();
            // The tag matches the one used when the fragment was first added, so the lookup finds
            // the restored instance.
            cameraFragment = (CameraFragment2) getSupportFragmentManager().findFragmentByTag("camera");
            // The listener is set through a setter rather than restored with the fragment, so it
            // must be attached again after recreation.
            cameraFragment.setPreviewListener(CameraActivityPictureListener.create(this));
            return;
        }

        int mode = getIntent().getIntExtra("takePhotoMode", 0);
        String uuid = getIntent().getStringExtra("session_id");
        if (uuid == null ) {
            // Without a session id from the caller, a random one starts a new session.
            uuid = UUID.randomUUID().toString();
        }

        // -1 is the value when the caller passed no retake position.
        int selectedIndex = getIntent().getIntExtra("retake_position", -1) ;

        cameraFragment = new CameraFragment2();
        cameraFragment.setMode(mode);
        cameraFragment.setSessionId(uuid);
        cameraFragment.setSelectedIndex(selectedIndex);
        cameraFragment.setPreviewListener(CameraActivityPictureListener.create(this));

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, cameraFragment, "camera")
                .commit();

    }

    /**
     * Only valid after onCreate has set cameraFragment, because the preview takes its session id
     * from it.
     */
    void showPreview(int position, PictureInfo pictureInfo) {
        PicturePreviewFragment pictureFragment = new PicturePreviewFragment();
        pictureFragment.setPictureInfo(pictureInfo);
        pictureFragment.setSessionId(cameraFragment.getSessionId());

        // Hiding rather than replacing keeps the camera fragment alive. The back-stack entry lets
        // Back remove the preview and show the camera again in one step.
        getSupportFragmentManager()
                .beginTransaction()
                .hide(cameraFragment)
                .add(R.id.fragmentContainer, pictureFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDispatcher.getInstance().trackScreen("Camera");
    }
}
