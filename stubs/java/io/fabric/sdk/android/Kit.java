/*
 * Stands in for Fabric's Kit (io.fabric.sdk.android:fabric), whose SDK is discontinued and whose
 * repository can't be reached. The app only passes kits to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
