/*
 * Mutable record for one fax list row: user name, date text, fax number and file.
 */
package com.elromex.starfax.ui.faxlist.holder;

import com.elromex.starfax.models.FaxFile;

public class FaxItem {
    public String username;
    public String faxDate;
    public String faxNumber;
    public FaxFile file;
}
