// Stand-in for Play Games (play-services-games is not served): the answer to a submitted score.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
}
