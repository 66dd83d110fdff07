package com.elromex.starcommon.account;

/**
 * Implemented by the application so that shared code can reach the account of the running app.
 */
public interface AccountHelperProvider {
    /**
     * The helper reads AccountManager on each call, so any instance sees the current account.
     */
    AccountHelper getAccountHelper();
}
