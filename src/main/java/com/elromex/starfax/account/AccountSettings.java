package com.elromex.starfax.account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.elromex.starcommon.account.AccountHelper;
import com.elromex.starcommon.account.AccountTypes;

/**
 * The app's account: the signed-in user's email as account name, with the password and server
 * token. Its type is the one starcommon's ChangePasswordActivity saves passwords under.
 */
public class AccountSettings extends AccountHelper {

    public AccountSettings(Context context) {
        // The same STARPHONE value is passed for both type arguments.
        super(context, AccountTypes.Type.STARPHONE.value, AccountTypes.Type.STARPHONE.value);
    }

    /**
     * True while an account is stored; signing in stores it and logout removes it.
     */
    public boolean isLoggedIn() {
        return hasAccount();
    }

    /**
     * True when an account with a password is stored, so sign-in can run without the form.
     */
    public boolean hasCredentials() {
        // An empty password counts as no password, so the sign-in form is needed.
        return hasAccount() && !TextUtils.isEmpty(getPassword());
    }

    /**
     * Returns the account name, or null when there is no account.
     */
    public String getAccountName() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    /**
     * Removes the account; LogoutReceiver then wipes the account's data.
     */
    public void logout() {
        clear();
    }
}
