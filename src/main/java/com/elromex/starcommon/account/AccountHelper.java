package com.elromex.starcommon.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.elromex.starcommon.models.Token;

/**
 * Keeps the signed-in user as an Android account of one type: the email is the account name, the
 * password is the account password and the server token is its auth token.
 */
public class AccountHelper {
    private final AccountManager accountManager;
    private final String accountType;
    private final String authTokenType;

    public AccountHelper(Context context, String accountType, String authTokenType) {
        this.accountManager = AccountManager.get(context);
        this.accountType = accountType;
        this.authTokenType = authTokenType;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    /**
     * Returns the first account of this type, or null when there is none.
     */
    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        // Only the first account is used; any further account of the same type is ignored.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public void addAccount(String email, String password) {
        // No user data is stored with the account.
        accountManager.addAccountExplicitly(new Account(email, accountType), password, null);
    }

    /**
     * Call this only when hasAccount() is true, since getAccount() returns null otherwise. The
     * same applies to the methods below.
     */
    public String getUsername() {
        return getAccount().name;
    }

    public String getPassword() {
        return accountManager.getPassword(getAccount());
    }

    public void setPassword(String password) {
        accountManager.setPassword(getAccount(), password);
    }

    /**
     * Same as {@link #setPassword(String)}.
     */
    public void savePassword(String password) {
        setPassword(password);
    }

    public void setToken(Token token) {
        // The token is stored under authTokenType, so reads must ask for that same type.
        accountManager.setAuthToken(getAccount(), authTokenType, token.getToken());
    }

    /**
     * Removes the account; the removal completes asynchronously.
     */
    public void clear() {
        // No callback is given, so hasAccount() may still return true right after this call.
        accountManager.removeAccount(getAccount(), null, null);
    }
}
