/*
 * Immutable processing choice: automatic, or manual with a fixed threshold.
 */
package com.elromex.starfax.ui.image;

public class ProcessingConfig {
    public final boolean isAuto;
    public final int threshold;

    public ProcessingConfig() {
        isAuto = true;
        // Auto configs always carry threshold 0, so any two auto configs are equal.
        threshold = 0;
    }

    public ProcessingConfig(int threshold) {
        isAuto = false;
        this.threshold = threshold;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ProcessingConfig that = (ProcessingConfig) obj;
        // A manual config with threshold 0 differs from auto because the flags differ. Its
        // hashCode is 0, while auto hashes to 31.
        return isAuto == that.isAuto &&
                threshold == that.threshold;
    }

    @Override
    public int hashCode() {
        int result = (isAuto ? 1 : 0);
        result = 31 * result + threshold;
        return result;
    }

    @Override
    public String toString() {
        return "ProcessingConfig{" +
                "isAuto=" + isAuto +
                ", threshold=" + threshold +
                '}';
    }
}
