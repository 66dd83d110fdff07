/*
 * Supplies the preview fragment's current decoder to the image view as a full-image decoder. The
 * cast expects the fragment's decoder to be an ImageDecoder, such as its latch decoder.
 */
package com.elromex.starfax.ui.camera;

final class BitmapDecoderProvider implements com.davemorrissey.labs.subscaleview.decoder.DecoderFactory {
    private final PicturePreviewFragment fragment;

    private BitmapDecoderProvider(PicturePreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static com.davemorrissey.labs.subscaleview.decoder.DecoderFactory create(PicturePreviewFragment fragment) {
        return new BitmapDecoderProvider(fragment);
    }

    @Override
    public Object make() {
        // The field is read on each make call, so the view gets whichever decoder the fragment
        // holds at that moment.
        return (com.davemorrissey.labs.subscaleview.decoder.ImageDecoder) this.fragment.decoder;
    }
}
