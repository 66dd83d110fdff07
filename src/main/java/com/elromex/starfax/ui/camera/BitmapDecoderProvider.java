package com.elromex.starfax.ui.camera;

/**
 * Gives the image view the fragment's current decoder as a bitmap decoder.
 */
final class BitmapDecoderProvider implements com.davemorrissey.labs.subscaleview.a.b_2 {
    private final PicturePreviewFragment fragment;

    private BitmapDecoderProvider(PicturePreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static com.davemorrissey.labs.subscaleview.a.b_2 create(PicturePreviewFragment fragment) {
        return new BitmapDecoderProvider(fragment);
    }

    @Override
    public Object a() {
        return (com.davemorrissey.labs.subscaleview.a.d) this.fragment.decoder;
    }
}
