/*
 * A content provider for settings whose authority must be set statically with setAuthority before
 * any instance is constructed. Both the constructor and onCreate call checkAuthority, which throws
 * IllegalStateException while the authority is null. SettingsStore also reads this authority to
 * build its base URI.
 */
package com.elromex.starcommon.settings;

import com.elromex.starcommon.provider.BaseProvider;

public class SettingsProvider extends BaseProvider {
    private static String authority;

    public SettingsProvider() {
        super();
        checkAuthority();
    }

    @Override
    public boolean onCreate() {
        checkAuthority();
        return true;
    }

    public static void setAuthority(String authority) {
        SettingsProvider.authority = authority;
    }

    public static String getAuthority() {
        return authority;
    }

    private static void checkAuthority() {
        if (authority == null) {
            throw new IllegalStateException("Use SettingsProvider.setAuthority() to setup authority, before use this provider");
        }

    }
}
