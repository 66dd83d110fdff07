package com.elromex.starcommon.ui.widget;

/**
 * An object which can be the target of a fade or crossfade.
 */
public interface FadeTarget {

    /**
     * Sets the animation progress value.
     * @param progress the new animation progress, generally in the range [0,1].
     */
    void setProgress(float progress);
}
