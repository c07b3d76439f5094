// Stand-in for one leaderboard row of the game's server: name, score and rank as text.
package com.webelinxgamecenter.models;

public class WBGCUser {

    private final String name;
    private final String score;
    private final String rank;
    private final boolean localUser;

    public WBGCUser(String name, String score, String rank, boolean localUser) {
        this.name = name;
        this.score = score;
        this.rank = rank;
        this.localUser = localUser;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getRank() {
        return rank;
    }

    /** True for the row of the player on this device. */
    public boolean isLocalUser() {
        return localUser;
    }
}
