/*
 * Receives the title text; FaxAdapter sends the formatted selected-item count.
 */
package com.elromex.starfax.ui.faxlist;

public interface TitleListener
{
    void onTitleChanged(String title);
}
