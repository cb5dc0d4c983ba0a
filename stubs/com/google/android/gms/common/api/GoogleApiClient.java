// Stand-in for the Play services client. Sign-in needs no server here: connect() signs in the
// first Google account that the device's AccountManager holds, or fails with the system's
// add-account screen as resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final Set<Api> mApis = new HashSet<Api>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * The options object is ignored, while the real client applies it to the API.
         */
        public Builder addApi(Api api, Object options) {
            mApis.add(api);
            return this;
        }

        // The signed-in account grants every scope here, so the scope is not recorded.
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private Account mAccount;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Calls back before connect() returns; the real client connects asynchronously and calls back
     * later on the main thread.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE });
            mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(addAccount));
            return;
        }
        mAccount = accounts[0];
        mBuilder.mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public boolean hasConnectedApi(Api api) {
        return isConnected() && mBuilder.mApis.contains(api);
    }

    /** The signed-in account's name, for the stand-in's Games and Plus calls. */
    public String getAccountName(Api api) {
        if (!hasConnectedApi(api)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + api);
        }
        return mAccount.name;
    }
}
