/*
 * Drives GameServicesWrapper's static sign-in flow as Unity would, arranging accounts, tokens and
 * the GET_ACCOUNTS permission on Robolectric shadows. Before each test the wrapper's static fields
 * are reset, and a fresh activity and wrapper are built. After each test, pending token work is
 * awaited. Outcomes are read from the activities started for result and from Unity messages, which
 * are log lines of the form "object|method|message" under UnityPlayer.LOG_TAG.
 */
package com.evtetec.princess.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameServicesWrapperTest {
    private static final String SCOPE = "oauth2:server:client_id:1234.apps.example.com";
    /**
     * The trailing bar lets UNITY_OBJECT + method + "|" + message match a whole log line.
     */
    private static final String UNITY_OBJECT = "Game Services Manager|";

    private Activity activity;
    private ShadowActivity shadowActivity;
    private GameServicesWrapper wrapper;

    @Before
    public void startLikeUnity() throws Exception {
        // The wrapper keeps its state in statics, as one Unity process would; each test is a new process.
        for (String name : new String[] { "mIsInitialized", "mGameHelper", "mAuthToken" }) {
            // Fields are found by name, so renaming one in the wrapper makes getDeclaredField
            // throw NoSuchFieldException.
            Field field = GameServicesWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            // The boolean field gets false because setting a primitive field to null throws
            // IllegalArgumentException. The other two fields get null.
            field.set(null, name.equals("mIsInitialized") ? (Object) false : null);
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        // The wrapper is built after the reset, so it initialises from a clean state with this
        // activity.
        wrapper = new GameServicesWrapper(activity);
    }

    /**
     * A null token adds an account without a token, which leads sign-in to the consent screen.
     */
    private void addAccount(String name, String token) {
        Account account = new Account(name, "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        if (token != null) {
            // The token is stored for SCOPE only, so a sign-in with any other scope would not find
            // it.
            AccountManager.get(activity).setAuthToken(account, SCOPE, token);
        }
    }

    private void grantGetAccounts() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * The permission and the account must exist before signIn, or it takes the permission-request
     * or add-account path instead.
     */
    private void signInAndWaitForToken(String token) throws Exception {
        grantGetAccounts();
        addAccount("player@example.com", token);
        GameServicesWrapper.signIn(SCOPE);
        waitForTokenTask();
    }

    // A sign-in's token task runs on a real thread; none may outlive its test.
    @After
    public void waitForTokenTask() throws Exception {
        // The serial executor runs this after the token task.
        FutureTask<Void> afterTokenTask = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterTokenTask);
        afterTokenTask.get(10, TimeUnit.SECONDS);
    }

    private static long count(String message) {
        // Only exact matches are counted, which tells one failure message apart from two.
        return unityMessages().stream().filter(message::equals).count();
    }

    private static List<String> unityMessages() {
        // A new list is built on every call, so each call sees every message logged so far in the
        // test.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void signInSendsThePlayerIdAndTheToken() throws Exception {
        signInAndWaitForToken("token-1");

        assertTrue(GameServicesWrapper.isConnected());
        assertNotNull(GameServicesWrapper.getCurrentPlayerId());
        // The player ID reaches Unity in the user ID callback and must equal what
        // getCurrentPlayerId returns.
        assertTrue(unityMessages().contains(UNITY_OBJECT + "GameServicesUserIdCallback|" + GameServicesWrapper.getCurrentPlayerId()));
        assertTrue(unityMessages().contains(UNITY_OBJECT + "GameServicesAuthTokenCallback|token-1"));
        assertEquals("token-1", GameServicesWrapper.getAuthToken());
    }

    @Test
    public void withoutGetAccountsThePermissionIsRequestedFirst() {
        addAccount("player@example.com", "token-1");
        GameServicesWrapper.signIn(SCOPE);

        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        // Without the permission, signIn only requests it under
        // MY_PERMISSIONS_REQUEST_GET_ACCOUNTS and leaves the client disconnected.
        assertEquals(GameServicesWrapper.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS, request.requestCode);
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        assertFalse(GameServicesWrapper.isConnected());

        grantGetAccounts();
        // Once the permission is granted, calling signInInternal completes the sign-in.
        GameServicesWrapper.signInInternal();
        assertTrue(GameServicesWrapper.isConnected());
    }

    @Test
    public void withNoAccountTheAddAccountScreenResolvesOrSignInFails() throws Exception {
        grantGetAccounts();
        GameServicesWrapper.signIn(SCOPE);
        // With no account on the device, the resolution is the add-account settings screen,
        // started for result.
        ShadowActivity.IntentForResult resolution = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
        addAccount("player@example.com", "token-1");
        // 9001 is the achievements request code, so the wrapper returns false and does not treat
        // it as a resolution.
        assertFalse(wrapper.onActivityResult(9001, Activity.RESULT_OK, null));
        // The matching code with RESULT_OK retries, and the retry connects because an account now
        // exists.
        assertTrue(wrapper.onActivityResult(resolution.requestCode, Activity.RESULT_OK, null));
        assertTrue(GameServicesWrapper.isConnected());

        GameServicesWrapper.signOut();
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        GameServicesWrapper.signIn(SCOPE);
        resolution = shadowActivity.getNextStartedActivityForResult();
        // A cancelled resolution sends exactly one failure message.
        wrapper.onActivityResult(resolution.requestCode, Activity.RESULT_CANCELED, null);
        String failed = UNITY_OBJECT + "GameServicesSignInFailedCallback|onSignInFailed";
        assertEquals(1, count(failed));

        // A restart with no account starts no further screen but sends a second failure message.
        wrapper.onStart();
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertEquals(2, count(failed));
        assertFalse(GameServicesWrapper.isConnected());
    }

    @Test
    public void withNoTokenTheConsentScreenShowsAndTheGrantedTokenFollows() throws Exception {
        signInAndWaitForToken(null);

        // Sign-in connects even without a token, so only the user ID reaches Unity and
        // getAuthToken stays null.
        assertTrue(GameServicesWrapper.isConnected());
        assertEquals(List.of(UNITY_OBJECT + "GameServicesUserIdCallback|" + GameServicesWrapper.getCurrentPlayerId()), unityMessages());
        assertNull(GameServicesWrapper.getAuthToken());

        // The consent screen stops the game's activity while the user grants the scope.
        Intent consent = shadowActivity.getNextStartedActivityForResult().intent;
        // The consent intent names the account that needs the scope.
        assertEquals("player@example.com", consent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        wrapper.onStop();
        addAccount("player@example.com", "token-1");
        // onStop and onStart reconnect and fetch the token again, which now exists.
        wrapper.onStart();
        // The retried token task runs on a real thread and must finish before its message is
        // checked.
        waitForTokenTask();
        assertTrue(unityMessages().contains(UNITY_OBJECT + "GameServicesAuthTokenCallback|token-1"));
    }

    @Test
    public void signOutDisconnectsAndForgetsTheToken() throws Exception {
        signInAndWaitForToken("token-1");

        GameServicesWrapper.signOut();
        assertFalse(GameServicesWrapper.isConnected());
        assertNull(GameServicesWrapper.getAuthToken());
    }

    @Test
    public void achievementsAndScoresReachTheirScreens() throws Exception {
        signInAndWaitForToken("token-1");

        GameServicesWrapper.unlockAchievement("achievement_first_ball");
        GameServicesWrapper.showAchievements();
        ShadowActivity.IntentForResult achievements = shadowActivity.getNextStartedActivityForResult();
        // 9001 is the request code of the achievements screen.
        assertEquals(9001, achievements.requestCode);
        // The unlocked achievement ID travels in the screen intent's extras.
        assertEquals(List.of("achievement_first_ball"), achievements.intent.getStringArrayListExtra(Games.EXTRA_UNLOCKED_IDS));

        GameServicesWrapper.addScoreToLeaderboard(1200, "leaderboard_stars");
        GameServicesWrapper.showLeaderboard("leaderboard_stars");
        Intent leaderboard = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals("leaderboard_stars", leaderboard.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // getLongExtra defaults to 0, so reading 1200 shows that the score was submitted.
        assertEquals(1200L, leaderboard.getLongExtra(Games.EXTRA_BEST_SCORE, 0));
    }

    @Test
    public void shareStartsASendIntentWithTextAndUrl() throws Exception {
        signInAndWaitForToken("token-1");

        GameServicesWrapper.share("Look at my castle", "https://example.com/castle", "https://example.com/castle.png");
        Intent share = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Look at my castle", share.getStringExtra(Intent.EXTRA_TEXT));
        // Only the text and the content URL are checked. The image URL is not.
        assertEquals(Uri.parse("https://example.com/castle"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
    }

    @Test
    public void beforeSignInEveryCallDoesNothing() {
        addAccount("player@example.com", "token-1");
        GameServicesWrapper.signInInternal();
        GameServicesWrapper.unlockAchievement("achievement_first_ball");
        GameServicesWrapper.showAchievements();
        GameServicesWrapper.addScoreToLeaderboard(1200, "leaderboard_stars");
        GameServicesWrapper.showLeaderboard("leaderboard_stars");
        GameServicesWrapper.share("text", "https://example.com", null);
        GameServicesWrapper.signOut();

        assertFalse(GameServicesWrapper.isConnected());
        assertNull(GameServicesWrapper.getCurrentPlayerId());
        assertNull(GameServicesWrapper.getAuthToken());
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertTrue(unityMessages().isEmpty());
    }
}
