/*
 * Turns selection mode on or off; the fragment forwards it to FaxAdapter.
 */
package com.elromex.starfax.ui.faxlist;

public interface SelectionModeListener
{
    void setSelectionMode(boolean selectionEnabled);
}
