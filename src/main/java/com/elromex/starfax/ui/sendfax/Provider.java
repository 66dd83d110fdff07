package com.elromex.starfax.ui.sendfax;

/**
 * A provider of instances
 *
 */
public interface Provider<T> {

    /**
     * Returns an instance of T.
     */
    T get();
}
