// Stand-in for Google auth: tokens come from the device's own AccountManager, which holds them per
// account and scope. Without one, the consent screen is a stand-in intent that names the account
// and scope; granting access there means AccountManager holds a token for them.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Unlike the real GoogleAuthUtil, which asks Google Play services and refuses the main thread,
     * this only peeks at a token the device's AccountManager already caches.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent("com.google.android.gms.auth.CONSENT")
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName).putExtra("scope", scope);
                    throw new UserRecoverableAuthException("NeedPermission: " + scope, consent);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername: " + accountName);
    }
}
