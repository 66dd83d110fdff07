/*
 * Content provider whose authority lives in a static field. That field must be set through
 * setAuthority before the provider is constructed or created; otherwise both the constructor and
 * onCreate throw IllegalStateException.
 */
package com.elromex.starfax.faxes;

import com.elromex.starcommon.provider.BaseProvider;

public class FaxesProvider extends BaseProvider {

	public FaxesProvider() {
		checkAuthority();
	}

	@Override
	public boolean onCreate() {
		checkAuthority();
		return true;
	}

	private static String authority;

	public static void setAuthority(String val) {
		authority = val;
	}

	public static String getAuthority() {
		return authority;
	}

	private static void checkAuthority() {
		if(authority == null) {
			throw new IllegalStateException("Use ContactsProvider.setAuthority() to setup authority, before use this provider");
		}
	}
}
