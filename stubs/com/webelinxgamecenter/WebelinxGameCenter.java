// Stand-in for the game's server: user names and best scores are kept on this device only,
// and every answer is posted to the main thread, to the listener set last.
package com.webelinxgamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.webelinxgamecenter.models.WBGCUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class WebelinxGameCenter {

    private static final String PREFS = "game_center_stand_in";

    private final SharedPreferences prefs;
    private final String identityID;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebelinxGameCenterInterface listener;

    public WebelinxGameCenter(Context context, String identityID) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.identityID = identityID;
    }

    public void setListener(WebelinxGameCenterInterface listener) {
        this.listener = listener;
    }

    /** The name stored for this device's identity, or null before registering. */
    public String getUserName() {
        return prefs.getString(nameKey(identityID), null);
    }

    public void registerUser(String identityID, final String userName) {
        final boolean ok = storeName(identityID, userName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegisterFinish(ok);
                }
            }
        });
    }

    public void changeUsername(String identityID, String newUserName) {
        final boolean ok = storeName(identityID, newUserName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChangeUsernameFinish(ok);
                }
            }
        });
    }

    /** Keeps the higher of the stored and the new score, then answers with the player's rank. */
    public void submitScoreWithRank(String disciplineID, String score, boolean b, String identityID) {
        String stored = prefs.getString(scoreKey(disciplineID, identityID), null);
        if (stored == null || Double.parseDouble(score) > Double.parseDouble(stored)) {
            Set<String> players = new HashSet<>(prefs.getStringSet(playersKey(disciplineID), new HashSet<String>()));
            players.add(identityID);
            prefs.edit()
                    .putString(scoreKey(disciplineID, identityID), score)
                    .putStringSet(playersKey(disciplineID), players)
                    .apply();
        }
        final String rank = String.valueOf(rankOf(disciplineID, identityID));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubmitScoreFinish(true, rank);
                }
            }
        });
    }

    /**
     * Answers with the caller's own row first (rank "-1" while it has no score), then every stored
     * score of the discipline, best first. Only one period is kept, so the period is not used.
     */
    public void getScore(String disciplineID, String period, String identityID, boolean b) {
        ArrayList<String> players = new ArrayList<>(prefs.getStringSet(playersKey(disciplineID), new HashSet<String>()));
        Collections.sort(players, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return Double.compare(scoreOf(disciplineID, second), scoreOf(disciplineID, first));
            }
        });

        final ArrayList<WBGCUser> users = new ArrayList<>();
        String ownScore = prefs.getString(scoreKey(disciplineID, identityID), null);
        if (ownScore != null) {
            users.add(row(disciplineID, identityID, true));
        } else {
            users.add(new WBGCUser(displayName(identityID), "0", "-1", true));
        }
        for (String player : players) {
            users.add(row(disciplineID, player, player.equals(identityID)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetScoreFinish(true, users);
                }
            }
        });
    }

    private boolean storeName(String identityID, String userName) {
        if (userName == null || userName.trim().isEmpty()) {
            return false;
        }
        prefs.edit().putString(nameKey(identityID), userName).apply();
        return true;
    }

    private WBGCUser row(String disciplineID, String player, boolean localUser) {
        return new WBGCUser(displayName(player), prefs.getString(scoreKey(disciplineID, player), "0"),
                String.valueOf(rankOf(disciplineID, player)), localUser);
    }

    /** 1 plus the number of players with a higher score, so equal scores share a rank. */
    private int rankOf(String disciplineID, String player) {
        double score = scoreOf(disciplineID, player);
        int rank = 1;
        for (String other : prefs.getStringSet(playersKey(disciplineID), new HashSet<String>())) {
            if (scoreOf(disciplineID, other) > score) {
                rank++;
            }
        }
        return rank;
    }

    private double scoreOf(String disciplineID, String player) {
        return Double.parseDouble(prefs.getString(scoreKey(disciplineID, player), "0"));
    }

    private String displayName(String player) {
        return prefs.getString(nameKey(player), "Guest");
    }

    private static String nameKey(String identityID) {
        return "name_" + identityID;
    }

    private static String playersKey(String disciplineID) {
        return "players_" + disciplineID;
    }

    private static String scoreKey(String disciplineID, String identityID) {
        return "score_" + disciplineID + "_" + identityID;
    }

    public interface WebelinxGameCenterInterface {

        void onRegisterFinish(boolean success);

        void onGetScoreFinish(boolean success, ArrayList<WBGCUser> users);

        void onSubmitScoreFinish(boolean success, String rank);

        void onChangeUsernameFinish(boolean success);
    }
}
