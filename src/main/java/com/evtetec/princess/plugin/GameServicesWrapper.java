/*
 * Bridges Google Play Games sign-in, achievements, leaderboards and sharing to Unity through
 * static methods backed by one GameHelper. The constructor stores the activity and itself in
 * static fields, and it must run before signIn, which reaches the instance through mWrapper.
 * signIn saves the scope, creates the helper once, then either asks for GET_ACCOUNTS or starts
 * sign-in. When sign-in succeeds, the helper calls back here, and this code starts a background
 * task that fetches a token with mScope and sends the player id to Unity. The activity has to
 * forward onStart, onStop and onActivityResult so that the helper tracks its lifecycle.
 */
package com.evtetec.princess.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.unity3d.player.UnityPlayer;

public class GameServicesWrapper implements GameHelper.GameHelperListener {

    public static final boolean DEBUG_LOGS = true;
    private  static String DEBUG_TAG = "GameServicesWrapper";

    private static final String UNITY_MESSAGE_OBJECT = "Game Services Manager";
    private static final String UNITY_GS_AUTH_TOKEN_CALLBACK_METHOD = "GameServicesAuthTokenCallback";
    private static final String UNITY_GS_USER_ID_CALLBACK_METHOD = "GameServicesUserIdCallback";
    private static final String UNITY_GS_SIGN_IN_FAILED_CALLBACK_METHOD = "GameServicesSignInFailedCallback";

    /**
     * Request code sent with the GET_ACCOUNTS request, so that the permission result can be
     * matched to it.
     */
    public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 1;
    private static final int MIN_REQUEST_PERMISSION_API = Build.VERSION_CODES.M;

    private static boolean mIsInitialized = false;
    private static GameHelper mGameHelper = null;
    private static Activity mActivity = null;
    private static String mAuthToken = null;
    /**
     * Scope saved by signIn and read by GameServicesGetAuthTokenTask when it requests the token.
     */
    public static String mScope;
    /**
     * Lets the static signIn reach the instance so that initialize() can register it as the
     * helper's listener.
     */
    private static GameServicesWrapper mWrapper;



    public GameServicesWrapper(Activity activity) {
        Log.i(DEBUG_TAG, "GameServicesWrapper - constructor");
        mActivity = activity;
        mWrapper = this;
    }

    public void initialize() {
        // Guards against building a second helper when signIn is called more than once.
        if (!mIsInitialized) {
            mIsInitialized = true;
            mGameHelper = new GameHelper(mActivity);
            if (DEBUG_LOGS) {
                Log.i(DEBUG_TAG,"GameHelper created.   Setting log level...");
                mGameHelper.enableDebugLog(true, DEBUG_TAG);
            }

            // Bit flags ORed together, so the helper sets up both the Games and the Plus clients.
            int requestedClients = GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS;

            Games.GamesOptions.Builder gamesOptionsBuilder = Games.GamesOptions.builder();
            gamesOptionsBuilder.setShowConnectingPopup(true, 0);
            mGameHelper.setGamesApiOptions(gamesOptionsBuilder.build());

            Plus.PlusOptions.Builder plusOptionsBuilder = Plus.PlusOptions.builder();
            mGameHelper.setPlusApiOptions(plusOptionsBuilder.build());

            mGameHelper.setConnectOnStart(true);
            mGameHelper.setMaxAutoSignInAttempts(0);
            // Passing this as the listener routes sign-in results to onSignInSucceeded and
            // onSignInFailed below.
            mGameHelper.setup(this, requestedClients);
        }
    }

    /**
     * Returns whether the helper consumed the result; it is false when initialize() has not run
     * yet.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean returnValue = false;
        if (mGameHelper != null) {
            returnValue = mGameHelper.onActivityResult(requestCode, resultCode, data);
        }
        return returnValue;
    }

    public void onStart() {
        if (mGameHelper != null) {
            mGameHelper.onStart(mActivity);
        }
    }

    public void onStop() {
        if (mGameHelper != null) {
            mGameHelper.onStop();
        }
    }

    public static boolean isConnected() {
        boolean returnValue = false;
        if (mGameHelper != null) {
            // Returns false until initialize() has created the helper.
            returnValue = mGameHelper.isSignedIn();
        }
        return returnValue;
    }

    public static String getCurrentPlayerId() {
        String returnValue = null;
        if (mGameHelper != null) {
            returnValue = Games.Players.getCurrentPlayerId(mGameHelper.getApiClient());
        }
        return returnValue;
    }

    public static String getAuthToken() {
        return mAuthToken;
    }

    /**
     * Called from the token task's background thread; it caches the token and forwards the same
     * value to Unity.
     */
    public static void setAuthToken(String authToken) {
        Log.i(DEBUG_TAG, "setAuthToken");
        mAuthToken = authToken;
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT, UNITY_GS_AUTH_TOKEN_CALLBACK_METHOD, authToken);
    }

    /**
     * True only on API 23 and above when GET_ACCOUNTS is not granted; on older APIs the permission
     * is granted at install time.
     */
    private static boolean isRequestPermissionsNecessary() {
        Log.i(DEBUG_TAG, "isRequestPermissionsNecessary");
        boolean returnValue = false;

        if (Build.VERSION.SDK_INT >= MIN_REQUEST_PERMISSION_API) {
            Log.i(DEBUG_TAG, "isRequestPermissionsNecessary: Is API 23+");
            int status = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS);
            if (status != PackageManager.PERMISSION_GRANTED) {
                returnValue = true;
            }
        }

        return returnValue;
    }


    private static void requestPermissions() {
        Log.i(DEBUG_TAG, "requestPermissions");
        if (Build.VERSION.SDK_INT >= MIN_REQUEST_PERMISSION_API) {
            Log.i(DEBUG_TAG, "requestPermissions: Is API 23+");
            String[] permissionsToRequest = {  Manifest.permission.GET_ACCOUNTS };
            // Android delivers the user's answer to the activity's onRequestPermissionsResult with
            // request code 1, not to this class.
            ActivityCompat.requestPermissions(mActivity,
                    permissionsToRequest,
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS  );
        }
    }

    public static void signIn(String scope) {
        Log.i(DEBUG_TAG, "signIn API: " + Build.VERSION.SDK_INT  + " SCOPE: " + scope );

        mScope = scope;
        // Initialization happens here, before the permission check, so the helper exists when
        // signInInternal runs later.
        mWrapper.initialize();

        if (isRequestPermissionsNecessary()) {
            Log.i(DEBUG_TAG, "We don't have Manifest.permission.GET_ACCOUNTS so need to request");
            requestPermissions();
        } else {
            Log.i(DEBUG_TAG, "We have Manifest.permission.GET_ACCOUNTS granted");
            signInInternal();
        }

    }

    /**
     * Public so that sign-in can resume once the permission has been granted; it does nothing but
     * log when the helper is missing.
     */
    public static void signInInternal() {

        Log.i(DEBUG_TAG, "signInInternal");
        if (mGameHelper == null) {
            Log.i(DEBUG_TAG, "signInInternal error - GameHelper is null!");
        }

        if (mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        }
    }

    public static void signOut() {
        Log.i(DEBUG_TAG, "signOut");
        if (mGameHelper != null) {
            mGameHelper.signOut();
        }
        // The cached token is cleared even when no helper exists.
        mAuthToken = null;
    }

    public static void unlockAchievement(String achievementId) {
        Log.i(DEBUG_TAG, "unlockAchievement:" + achievementId);
        if (mGameHelper != null) {
            Games.Achievements.unlockImmediate(mGameHelper.getApiClient(), achievementId);
        }
    }

    public static void showAchievements() {
        Log.i(DEBUG_TAG, "showAchievements");
        if ((mActivity != null) && (mGameHelper != null))	{
            // Request code 9001 is passed on to onActivityResult when the achievements screen
            // closes.
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 9001);
        }
    }

    public static void addScoreToLeaderboard(int score, String leaderboardId) {
        Log.i(DEBUG_TAG, "addScoreToLeaderboard:" + score + " leaderboardId:" + leaderboardId);
        if (mGameHelper != null) {
            // Submits with an empty score tag.
            Games.Leaderboards.submitScoreImmediate(mGameHelper.getApiClient(), leaderboardId, score, "");
        }
    }

    public static void showLeaderboard(String leaderboardId) {
        Log.i(DEBUG_TAG, "showLeaderboard");
        if (mGameHelper != null) {
            mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGameHelper.getApiClient(), leaderboardId), 0);
        }
    }

    public static void share(String text, String contentURL, String thumbnailURL) {
        Log.i(DEBUG_TAG, "share:" + text + " content:" + contentURL + " thumbnail:" + thumbnailURL);

        if (mGameHelper != null) {
            Intent shareIntent = new PlusShare.Builder(mActivity)
                    .setType("text/plain")
                    .setText(text)
                    .setContentUrl(Uri.parse(contentURL))
                    .getIntent();

            mActivity.startActivityForResult(shareIntent, 0);
        }
    }


    @Override
    public void onSignInFailed() {
        Log.i(DEBUG_TAG, "onSignInFailed");
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT, UNITY_GS_SIGN_IN_FAILED_CALLBACK_METHOD, "onSignInFailed");
    }

    @Override
    public void onSignInSucceeded() {
        Log.i(DEBUG_TAG, "onSignInSucceeded");
        try {
            Log.i(DEBUG_TAG, "onSignInSucceeded - get account name");
            // Any exception here or below is caught and logged, so Unity gets neither the user id
            // nor a failure message in that case.
            String accountName = Plus.AccountApi.getAccountName(mGameHelper.getApiClient());

            Log.i(DEBUG_TAG, "onSignInSucceeded - GameServicesGetAuthTokenTask");
            GameServicesGetAuthTokenTask getAuthTokenTask = new GameServicesGetAuthTokenTask(mActivity, accountName);
            // The token arrives later, through setAuthToken, so Unity can receive the user id
            // below before the token.
            getAuthTokenTask.execute();

            Log.i(DEBUG_TAG, "onSignInSucceeded - UnitySendMessage");
            UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT, UNITY_GS_USER_ID_CALLBACK_METHOD, getCurrentPlayerId());
        }
        catch (Exception e) {
            Log.i(DEBUG_TAG, "onSignInSucceeded EXCEPTION\n"+e.getLocalizedMessage());
        }
    }

}
