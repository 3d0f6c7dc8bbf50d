// Stand-in for Play Games (play-services-games is not served): the player's place on a leaderboard.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRank();
}
