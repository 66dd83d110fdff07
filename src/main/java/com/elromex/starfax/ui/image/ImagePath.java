/*
 * Entry in a session's image store linking a picture key to its original and processed files. It
 * also carries processing settings and a size shown in bytes. PicturePreviewFragment matches
 * pathToOriginal against a picture's path to learn that the original file is ready.
 */
package com.elromex.starfax.ui.image;

import com.elromex.starfax.ui.sendfax.Provider;

import java.util.UUID;

public class ImagePath implements Provider<UUID> {
    public final UUID key;
    public boolean useOriginal;
    public boolean isOriginalSaved;
    public String pathToOriginal;
    public String pathToProcessed;
    public ProcessingConfig processingConfig;
    public double size;

    @Override
    public UUID get() {
        return getKey();
    }

    public ImagePath(UUID key, String pathToOriginal, String pathToProcessed) {
        this.key = key;
        this.pathToOriginal = pathToOriginal;
        this.pathToProcessed = pathToProcessed;
        this.useOriginal = false;
        // New entries start as already saved and set to use the processed file.
        this.isOriginalSaved = true;
    }

    public UUID getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ImagePath{key=" + key + ", useOriginal=" + useOriginal + ", isOriginalSaved=" + isOriginalSaved
                + ", pathToOriginal='" + pathToOriginal + "', pathToProcessed='" + pathToProcessed
                + "', processingConfig=" + processingConfig + ", size=" + size + " byte}";
    }
}
