/*
 * Shows one captured picture full size with a pinch-zoom image view. setPictureInfo and
 * setSessionId must be called before the view is created. A saved picture loads from its file at
 * once. An unsaved picture with a preview shows that bitmap while a latch decoder blocks the full
 * decode on the view's background thread. The latch opens when the session's image store reports
 * an item whose original path equals the picture's path. The store observer is registered in
 * onViewCreated and removed in onDestroyView with the same session id.
 */
package com.elromex.starfax.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elromex.starfax.R;
import com.elromex.starfax.observable.ListObserver;
import com.elromex.starfax.observable.ListObserverAdapter;
import com.elromex.starfax.observable.ObservableList;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;

import java.util.concurrent.CountDownLatch;

public class PicturePreviewFragment extends android.support.v4.app.Fragment {
    private PictureInfo pictureInfo;

    private String sessionId;

    private View loadingContainer;
    /**
     * Package-visible so the decoder factories can hand it to the image view. It stays null unless
     * the unsaved-with-preview branch ran.
     */
    LatchGate decoder;

    private final ListObserver<ImagePath> dataObserver = new ListObserverAdapter<ImagePath>() {
        @Override
        public void onItemSet(ObservableList<ImagePath> sender, int index, ImagePath item) {
            // Matching by path ties a store update to this picture. Updates for other pictures
            // leave the latch closed.
            if (pictureInfo != null && pictureInfo.path.equals(item.pathToOriginal)) {
                if (decoder != null) {
                    decoder.release();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_picture_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.image);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // If the picture is neither saved nor has a preview, neither branch sets an image, and the
        // loading indicator stays until onImageLoaded fires.
        if (pictureInfo.isPictureSaved) {
            loadingContainer.setVisibility(View.GONE);
            imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(pictureInfo.path));
            imageView.setOrientation(pictureInfo.orientation);
        }
        else if (pictureInfo.preview != null){
            decoder = new LatchBitmapDecoder();
            // The latch must exist before the view starts decoding. With a null latch, decode
            // would not wait and could read a file not yet written.
            decoder.reset();

            imageView.setBitmapDecoderFactory(BitmapDecoderProvider.create(this));
            // tiling(false) makes the view decode the whole image through the factory's
            // ImageDecoder. The dimensions let it lay out the preview at full-size scale before
            // the decode. cachedBitmap tells the view not to recycle the preview, which the
            // thumbnail adapter still shows.
            imageView.setImage(
                    com.davemorrissey.labs.subscaleview.ImageSource.uri(pictureInfo.path)
                            .tiling(false)
                            .dimensions(pictureInfo.originalWidth, pictureInfo.originalHeight),
                    com.davemorrissey.labs.subscaleview.ImageSource.cachedBitmap(pictureInfo.preview)
            );
            imageView.setOrientation(pictureInfo.orientation);
        }

        // The indicator is hidden only once the full image, not the preview, has loaded.
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                loadingContainer.setVisibility(View.GONE);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(NavigationClickListener.create(this));

        ImageProcessorProvider.getImageProcessor(sessionId).imageStore.registerObserver(dataObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the same session id as registration, so it must run before the id is cleared below.
        ImageProcessorProvider.getImageProcessor(sessionId).imageStore.unregisterObserver(dataObserver);

        // Cleared here, so the id has to be set again before a new view is created.
        this.sessionId = null;
    }

    public void setPictureInfo(PictureInfo pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Lets the fragment close and open a decoder's wait without knowing which decoder type it
     * holds.
     */
    private interface LatchGate {
        void reset();
        void release();
    }

    // Waits until the picture has been saved before decoding it
    private static class LatchBitmapDecoder implements com.davemorrissey.labs.subscaleview.decoder.ImageDecoder, LatchGate {
        /**
         * Volatile because reset runs on the UI thread while decode reads the latch on the view's
         * background loading thread.
         */
        private volatile CountDownLatch latch;

        @Override
        public Bitmap decode(Context context, Uri uri) throws InterruptedException {
            if (latch != null) {
                // Blocks only the background decode thread; an interrupt ends the wait by throwing
                // InterruptedException to the view.
                latch.await();
            }

            String path = uri.toString();
            String fileScheme = "file://";
            String filePath = path.substring(fileScheme.length());
            return BitmapFactory.decodeFile(filePath);
        }

        @Override
        public void reset() {
            latch = new CountDownLatch(1);
        }

        @Override
        public void release() {
            if (latch != null)
                latch.countDown();
        }
    }

    /**
     * Same latch rule as the full-image decoder, but it holds back region setup: init reads the
     * image bounds only after release.
     */
    private static class LatchRegionDecoder extends com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder implements LatchGate {
        private volatile CountDownLatch latch;

        @Override
        public Point init(Context context, Uri uri) throws Exception {
            if (latch != null) {
                latch.await();
            }
            return super.init(context, uri);
        }

        @Override
        public void reset() {
            latch = new CountDownLatch(1);
        }

        @Override
        public void release() {
            if (latch != null)
                latch.countDown();
        }
    }
}
