/*
 * Builds the fixed set of URIs that callers pass to the contacts provider, one per table or joined
 * data set. Each URI is the "sqlite" scheme, the provider's authority and a path segment, and all
 * are static fields set once when the class loads.
 */
package com.elromex.starcommon.contacts;

import android.net.Uri;

public class ContactUris {

    /**
     * Static initializers run top to bottom, so this must stay above the URI fields; if it were
     * declared after them, each URI would be built while authority was still null.
     */
    private static String authority = ContactsProvider.getAuthority();

    public static Uri userExtensionUri = Uri.parse("sqlite://" + authority + "/userExtension");
    public static Uri userExtensionDidUri = Uri.parse("sqlite://" + authority + "/userExtensionDid");
    public static Uri userExtensionGroupExtensionUri = Uri.parse("sqlite://" + authority + "/userExtensionGroupextension");
    public static Uri userExtensionGroupUserDidUri = Uri.parse("sqlite://" + authority + "/userExtensionGroupuserDid");
    public static Uri userExtensionGroupUserUri = Uri.parse("sqlite://" + authority + "/userExtensionGroupuser");
    public static Uri extensionUri = Uri.parse("sqlite://" + authority + "/extension");
    public static Uri extensionFavoriteUri = Uri.parse("sqlite://" + authority + "/extensionFavorite");
    public static Uri locationUri = Uri.parse("sqlite://" + authority + "/location");
    public static Uri locationHiddenUri = Uri.parse("sqlite://" + authority + "/locationLocationHidden");
    public static Uri locationOrderUri = Uri.parse("sqlite://" + authority + "/locationLocationHiddenLocationorder");
    public static Uri locationOrderDidUri = Uri.parse("sqlite://" + authority + "/locationLocationHiddenLocationorderDid");
    public static Uri groupUri = Uri.parse("sqlite://" + authority + "/group");
    public static Uri groupDidUri = Uri.parse("sqlite://" + authority + "/groupDid");
    public static Uri activityUri = Uri.parse("sqlite://" + authority + "/activity");
    public static Uri voicemailUri = Uri.parse("sqlite://" + authority + "/voicemail");
    public static Uri userDidUri = Uri.parse("sqlite://" + authority + "/userDid");

}
