package com.evtetec.princess.plugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Fetches the OAuth token off the main thread, because GoogleAuthUtil.getToken blocks on the
 * network and must not run on the UI thread.
 */
public class GameServicesGetAuthTokenTask extends AsyncTask<String, Boolean, String> {

    private static final String DEBUG_TAG = "GameServicesAuthToken";

    private Activity mActivity;
    private String mAccountName;

    public GameServicesGetAuthTokenTask(Activity activity, String accountName) {
        mActivity = activity;
        mAccountName = accountName;
    }

    @Override
    protected String doInBackground(String... param) {
        String token = null;

        Log.d(DEBUG_TAG, "doInBackground");
        try {
            token = GoogleAuthUtil.getToken(mActivity, mAccountName, GameServicesWrapper.mScope);
            // Only a successful fetch reaches this line, so Unity gets the token callback only on
            // success. On any caught error nothing is sent and null is returned.
            GameServicesWrapper.setAuthToken(token);
        }
        catch (UserRecoverableAuthException userRecoverableException) {
            Log.d(DEBUG_TAG, "UserRecoverableAuthException: " + userRecoverableException.getMessage());
            // The user has not yet consented to the scope. The consent screen stops the activity, so
            // when it returns, onStart signs in again and the next task fetches the granted token.
            mActivity.startActivityForResult(userRecoverableException.getIntent(), 0);
        }
        catch (GoogleAuthException fatalException)
        {
            // Some other type of unrecoverable exception has occurred.
            Log.d(DEBUG_TAG, "GoogleAuthException: " + fatalException.getMessage());
        }
        catch (IOException ioException)
        {
            Log.d(DEBUG_TAG, "IOException: " + ioException.getMessage());
        }

        return token;
    }

}
