/*
 * Turns a GoogleApiClient for Play games and Google+ into sign-in outcomes for a
 * GameHelperListener. The option setters must run before setup, which builds the client from them.
 * setup must also run before onStart, beginUserInitiatedSignIn or signOut, since each of these
 * dereferences the client. A failed connect lands in onConnectionFailed, which either starts a
 * resolution screen or reports failure. The screen's result comes back through onActivityResult,
 * which reconnects on RESULT_OK. mUserInitiatedSignIn and mAutoSignInAttempts are written by the
 * entry points and read by the failure callback.
 */
package com.evtetec.princess.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Drives the sign-in to Play games and Google+ for GameServicesWrapper: builds the client, connects
 * it, starts the resolution of a failed connection and reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * onSignInSucceeded comes from onConnected, or straight from beginUserInitiatedSignIn when the
     * client is already connected. onSignInFailed comes from a cancelled resolution or from a
     * failure that is not resolved.
     */
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /**
     * These are bit flags read with & in setup, so CLIENT_GAMES | CLIENT_PLUS (3) adds both APIs
     * and 1 adds Games only.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;

    // Request code of the resolution screen, so onActivityResult can tell its result apart.
    private static final int RC_RESOLVE = 5000;

    /**
     * onStart replaces this activity, so a resolution screen is always started from the activity
     * most recently started.
     */
    private Activity mActivity;
    private boolean mDebugLog = false;
    private String mDebugTag = "GameHelper";
    /**
     * This stays null until its setter runs, and setup passes it to addApi as it is.
     */
    private Games.GamesOptions mGamesApiOptions;
    private Plus.PlusOptions mPlusApiOptions;
    private GameHelperListener mListener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * False by default, so onStart connects nothing unless this was set.
     */
    private boolean mConnectOnStart = false;
    private int mMaxAutoSignInAttempts = 3;
    /**
     * Counts only the resolutions started for automatic sign-ins, and nothing here resets it. With
     * the default maximum of 3, failures 1 to 3 start a screen and the fourth reports
     * onSignInFailed.
     */
    private int mAutoSignInAttempts = 0;
    /**
     * beginUserInitiatedSignIn sets this and onStart clears it before connecting, so
     * onConnectionFailed knows which path made the failing attempt.
     */
    private boolean mUserInitiatedSignIn = false;

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, "GameHelper: " + message);
        }
    }

    public void setGamesApiOptions(Games.GamesOptions options) {
        mGamesApiOptions = options;
    }

    public void setPlusApiOptions(Plus.PlusOptions options) {
        mPlusApiOptions = options;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener, int clientsToUse) {
        debugLog("setup: clients " + clientsToUse);
        mListener = listener;
        // This helper is both the connection and the failure listener, so every outcome of
        // connect() returns to onConnected or onConnectionFailed.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API, mGamesApiOptions).addScope(Games.SCOPE_GAMES);
        }
        if ((clientsToUse & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API, mPlusApiOptions).addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        debugLog("onStart");
        // A client that is already connected is left alone, so restarting the activity does not
        // reconnect.
        if (mConnectOnStart && !mGoogleApiClient.isConnected()) {
            mUserInitiatedSignIn = false;
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mGoogleApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        // An existing connection is reported at once rather than connecting again.
        if (mGoogleApiClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        mGoogleApiClient.connect();
    }

    public void signOut() {
        if (!mGoogleApiClient.isConnected()) {
            debugLog("signOut: not connected");
            return;
        }
        debugLog("signOut");
        // The account and Games sign-out calls run while the client is still connected, and the
        // disconnect comes last.
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code returns false, so the caller can route that result elsewhere.
        if (requestCode != RC_RESOLVE) {
            return false;
        }
        debugLog("onActivityResult: resolution result " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // The retry ends again in onConnected or onConnectionFailed.
            mGoogleApiClient.connect();
        } else {
            mListener.onSignInFailed();
        }
        return true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A sign-in the user started is always resolved; one from onStart only while fewer than
        // the maximum automatic attempts were made.
        boolean resolve = mUserInitiatedSignIn || mAutoSignInAttempts < mMaxAutoSignInAttempts;
        debugLog("onConnectionFailed: resolve " + resolve);
        // Without a resolution, failure is reported even when resolve is true.
        if (resolve && result.hasResolution()) {
            // User-started attempts leave the counter alone, so they never use up the automatic
            // budget.
            if (!mUserInitiatedSignIn) {
                mAutoSignInAttempts++;
            }
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        } else {
            mListener.onSignInFailed();
        }
    }
}
