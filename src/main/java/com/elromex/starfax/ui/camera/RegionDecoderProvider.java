/*
 * Supplies the preview fragment's current decoder to the image view as a region decoder. The cast
 * expects that decoder to be an ImageRegionDecoder.
 */
package com.elromex.starfax.ui.camera;

final class RegionDecoderProvider implements com.davemorrissey.labs.subscaleview.decoder.DecoderFactory {
    private final PicturePreviewFragment fragment;

    private RegionDecoderProvider(PicturePreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static com.davemorrissey.labs.subscaleview.decoder.DecoderFactory create(PicturePreviewFragment fragment) {
        return new RegionDecoderProvider(fragment);
    }

    @Override
    public Object make() {
        // The field is read on each make call, so the current decoder is returned each time.
        return (com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder) this.fragment.decoder;
    }
}
