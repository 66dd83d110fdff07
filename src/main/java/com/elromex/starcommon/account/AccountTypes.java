package com.elromex.starcommon.account;

/**
 * Android account types; each value is the account type string registered with AccountManager.
 */
public interface AccountTypes {

    enum Type {
        /**
         * This value must match the account type the app's authenticator declares.
         */
        STARPHONE("com.elromex.starphone");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }
}
