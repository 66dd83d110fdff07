/*
 * Content provider whose authority lives in one static field shared by all instances; setAuthority
 * must be called before the provider is constructed, since both the constructor and onCreate throw
 * IllegalStateException while the authority is null.
 */
package com.elromex.starcommon.contacts;

import com.elromex.starcommon.provider.BaseProvider;

public class ContactsProvider extends BaseProvider {
    private static String authority;

    public ContactsProvider() {
        checkAuthority();
    }

    @Override
    public boolean onCreate() {
        checkAuthority();
        return true;
    }

    public static void setAuthority(String value) {
        authority = value;
    }

    public static String getAuthority() {
        return authority;
    }

    private static void checkAuthority() {
        if (authority == null) {
            throw new IllegalStateException("Use ContactsProvider.setAuthority() to setup authority, before use this provider");
        }
    }
}
