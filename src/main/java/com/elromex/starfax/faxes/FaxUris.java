/*
 * Builds the file and folder notification URIs from the provider authority, which must be set
 * before this class loads.
 */
package com.elromex.starfax.faxes;

import android.net.Uri;

public class FaxUris {
	private static String authority  = FaxesProvider.getAuthority();
	public static final Uri fileUri = Uri.parse("sqlite://"+authority+"/faxFile");
	public static final Uri folderUri = Uri.parse("sqlite://"+authority+"/faxFolder");
}
