/*
 * Stands in for the Constants of darsh2's MultipleImageSelect (com.darsh.multipleimageselect),
 * which no registry here serves. Only the extras of the picker's intent and result are declared,
 * with the library's names and values.
 */
package com.darsh.multipleimageselect.helpers;

public class Constants {
    /**
     * Int extra: how many images may be picked.
     */
    public static final String INTENT_EXTRA_LIMIT = "limit";
    /**
     * Result extra: ArrayList of {@link com.darsh.multipleimageselect.models.Image}, the picked
     * images in the order they were picked.
     */
    public static final String INTENT_EXTRA_IMAGES = "images";

    /**
     * Limit used when the intent gives none.
     */
    public static final int DEFAULT_LIMIT = 10;
}
