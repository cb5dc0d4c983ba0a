// Stand-in for the Play games services and their server. The server's part is kept in memory:
// per player, the unlocked achievements and each leaderboard's best score. The screens' intents
// carry what is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_UNLOCKED_IDS = "unlockedIds";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_BEST_SCORE = "bestScore";

    private static final Map<String, TreeSet<String>> sUnlocked = new HashMap<String, TreeSet<String>>();
    private static final Map<String, Map<String, Long>> sBestScores = new HashMap<String, Map<String, Long>>();

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        // The stand-in shows no popups, so the option is accepted and not kept.
        public static final class Builder {
            public Builder setShowConnectingPopup(boolean showConnectingPopup, int gravity) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            byte[] name = client.getAccountName(API).getBytes(StandardCharsets.UTF_8);
            // Derives a name-based UUID from the account name, so one account always gets the same
            // id; the real id comes from the server.
            return UUID.nameUUIDFromBytes(name).toString();
        }
    }

    public static final class Achievements {
        public static void unlockImmediate(GoogleApiClient client, String achievementId) {
            // Returns nothing and needs no network; the real call returns a PendingResult and
            // reaches the server, whereas nothing kept here outlives the process.
            sUnlocked.computeIfAbsent(Players.getCurrentPlayerId(client), player -> new TreeSet<String>()).add(achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            TreeSet<String> unlocked = sUnlocked.get(Players.getCurrentPlayerId(client));
            return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED_IDS,
                    unlocked == null ? new ArrayList<String>() : new ArrayList<String>(unlocked));
        }
    }

    public static final class Leaderboards {
        public static void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
            Map<String, Long> scores = sBestScores.computeIfAbsent(Players.getCurrentPlayerId(client), player -> new HashMap<String, Long>());
            Long best = scores.get(leaderboardId);
            // A higher score always wins and scoreTag is dropped; real leaderboards can rank lower
            // scores first and keep the tag.
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            Map<String, Long> scores = sBestScores.get(Players.getCurrentPlayerId(client));
            if (scores != null && scores.containsKey(leaderboardId)) {
                intent.putExtra(EXTRA_BEST_SCORE, scores.get(leaderboardId).longValue());
            }
            return intent;
        }
    }
}
