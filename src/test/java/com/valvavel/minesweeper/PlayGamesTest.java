/*
 * Checks the Play Games side of MainActivity by driving it through Player: the first-run question,
 * answers from the sign-in screen, silent sign-in on start and resume, sign-out when the setting
 * goes off, rank and score after a win, the achievements and leaderboard screens, and invitations
 * from the win dialog. Each test writes the settings first, then starts the activity, then answers
 * the sign-in screen with answerSignIn, because the account only reaches the activity as the
 * result of that screen. Assertions read views, intents the activity started, toasts and log lines
 * through Robolectric's shadows.
 */
package com.valvavel.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8, 13, 14 and 15: Play Games sign-in, scores, achievements, leaderboards and invitations,
 * through the local stand-in of the sign-in service and the game's server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * startAsIs leaves "first_time" unset, so the Play Games question comes up. Before any win the
     * rank reads "none" and start1 is hidden. After the default 9x9 board is cleared, rank and
     * score both become "1", start1 shows, start2 stays gone, and winScore is 1.
     */
    @Test
    public void firstRunYesSignsInAndAWinShowsRankScoreAndStars() {
        Player player = Player.startAsIs();
        player.pressDialogButton("GooglePlayGamesDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Player.settings().getBoolean("pref_key_play_services", false));
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.helpLayout).getVisibility());
        // The lower menu is asserted only after the sign-in screen answers with an account,
        // because signing in happens through that answer.
        player.answerSignIn(true);

        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.menuLowerLayout).getVisibility());
        assertEquals("Rank(9x9):", player.text(R.id.rankTitle));
        assertEquals("none", player.text(R.id.rankValue));
        assertEquals(View.GONE, player.activity.findViewById(R.id.start1).getVisibility());

        player.openAllSafeCells();
        // Runs work that the win posted to the main looper before the rank and score views are
        // read.
        Player.idle(0);
        assertEquals("1", player.text(R.id.rankValue));
        assertEquals("1", player.text(R.id.scoreValue));
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.start1).getVisibility());
        assertEquals(View.GONE, player.activity.findViewById(R.id.start2).getVisibility());
        assertEquals(1, player.activity.winScore);
    }

    @Test
    public void firstRunNoOnlyShowsHelp() {
        Player player = Player.startAsIs();
        player.pressDialogButton("GooglePlayGamesDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.helpLayout).getVisibility());
        assertFalse(Player.settings().getBoolean("pref_key_play_services", false));
        assertNull(shadowOf(player.activity).getNextStartedActivity());
        assertFalse(Player.prefs().getBoolean("first_time", true));
    }

    @Test
    public void cancelledSignInOffersARetry() {
        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        Player player = Player.start();
        player.answerSignIn(false);
        assertEquals(player.activity.getString(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());

        // This must come before the next answerSignIn, because answer asserts that the next screen
        // started for a result is the sign-in screen.
        player.pressDialogButton("GooglePlayGamesTryConnect", DialogInterface.BUTTON_POSITIVE);
        player.answerSignIn(false);
        player.pressDialogButton("GooglePlayGamesTryConnect", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, player.activity.findViewById(R.id.menuLowerLayout).getVisibility());
        assertFalse(player.activity.isSignedIn());
    }

    @Test
    public void keptAccountSignsInSilentlyAndTurningPlayGamesOffSignsOut() {
        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        Player.start().answerSignIn(true);

        Player player = Player.start();
        assertEquals("none", player.text(R.id.rankValue));
        assertEquals("0", player.text(R.id.scoreValue));
        assertTrue(player.activity.isSignedIn());

        Player.settings().edit().putBoolean("pref_key_play_services", false).commit();
        // Pausing and resuming makes the activity read the setting again. idle(0) runs the posted
        // sign-out before the kept account is checked.
        player.controller.pause().resume();
        Player.idle(0);
        assertNull(GoogleSignIn.getLastSignedInAccount(player.activity));
    }

    @Test
    public void playGamesTurnedOnInSettingsSignsInSilentlyOnResumeAndRestart() {
        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        Player.start().answerSignIn(true);
        Player.settings().edit().putBoolean("pref_key_play_services", false).commit();
        Player player = Player.start();
        assertEquals(View.GONE, player.activity.findViewById(R.id.menuLowerLayout).getVisibility());

        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        player.controller.pause().resume();
        Player.idle(0);
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.menuLowerLayout).getVisibility());
        player.activity.findViewById(R.id.button_smiley).performClick();
        Player.idle(0);
        assertTrue(player.activity.isSignedIn());
    }

    @Test
    public void statusLineAndMenuOpenAchievementsAndLeaderboards() {
        Player.settings().edit().putBoolean("pref_key_play_services", true)
                .putString("pref_key_play_time_span", "0").putString("pref_key_play_collection", "1").commit();
        Player player = Player.start();
        player.answerSignIn(true);

        player.activity.findViewById(R.id.menuLowerLayout1).performClick();
        Player.idle(0);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextScreen(player).getAction());

        player.activity.findViewById(R.id.menuLowerLayout0).performClick();
        Player.idle(0);
        Intent leaderboard = nextScreen(player);
        assertEquals("leaderboard_beginner", leaderboard.getStringExtra("leaderboardId"));
        assertEquals(0, leaderboard.getIntExtra("timeSpan", -1));
        assertEquals(1, leaderboard.getIntExtra("collection", -1));

        // These settings are changed without restarting the activity, so the next click must read
        // them at click time to give timeSpan 1 and collection 0.
        Player.settings().edit().putString("pref_key_play_time_span", "1").putString("pref_key_play_collection", "0").commit();
        player.activity.findViewById(R.id.menuLowerLayout0).performClick();
        Player.idle(0);
        leaderboard = nextScreen(player);
        assertEquals(1, leaderboard.getIntExtra("timeSpan", -1));
        assertEquals(0, leaderboard.getIntExtra("collection", -1));

        Player.settings().edit().remove("pref_key_play_time_span").commit();
        // The leaderboard menu item opens the list of all leaderboards, not one board, and this
        // holds with the time span setting removed.
        assertTrue(shadowOf(player.activity).clickMenuItem(R.id.leaderboard));
        Player.idle(0);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", nextScreen(player).getAction());

        // Difficulty "4" is a custom board. On a custom board the leaderboard click also opens the
        // list of all leaderboards.
        Player.settings().edit().putString("pref_key_difficulty_list", "4").commit();
        Player custom = Player.start();
        custom.activity.onClickShowLeaderboard(null);
        Player.idle(0);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", nextScreen(custom).getAction());

        // Once signed out, the achievements menu item starts the sign-in screen instead of the
        // achievements screen.
        player.activity.signOut();
        Player.idle(0);
        assertTrue(shadowOf(player.activity).clickMenuItem(R.id.achievement));
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", nextScreen(player).getAction());
    }

    @Test
    public void customBoardsScoreByTheLargestPresetTheyMatch() {
        Player.settings().edit().putBoolean("pref_key_play_services", true).putString("pref_key_difficulty_list", "4").commit();
        Player player = Player.start();
        player.answerSignIn(true);
        int[][] boards = {{30, 20, 150, 80}, {30, 20, 120, 80}, {16, 30, 120, 50}, {30, 16, 99, 50},
                {16, 16, 99, 10}, {16, 16, 40, 10}, {9, 12, 40, 2}, {12, 9, 14, 2}, {10, 10, 20, 1}, {30, 30, 201, 1}};
        for (int[] board : boards) {
            player.activity.columns = board[0];
            player.activity.rows = board[1];
            player.activity.mineCount = board[2];
            assertEquals(board[3], player.activity.submitScoreAchievements());
        }
    }

    @Test
    public void winDialogInvitesFriendsAndLogsEachInvitation() {
        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        Player player = Player.start();
        player.answerSignIn(true);
        player.openAllSafeCells();
        player.pressDialogButton("GameWonDialogFragment", DialogInterface.BUTTON_NEUTRAL);

        // Clears earlier log lines so that only events logged for this answer are counted.
        ShadowLog.clear();
        Intent invitation = player.answer("com.google.android.gms.appinvite.ACTION_APP_INVITE", Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        assertEquals(player.activity.getString(R.string.invitation_message), invitation.getStringExtra("message"));
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events += item.msg.contains("invite_friends") ? 1 : 0;
        }
        assertEquals(2, events);
    }

    @Test
    public void winDialogConnectTurnsPlayGamesOn() {
        Player player = Player.start();
        player.openAllSafeCells();
        player.pressDialogButton("GameWonDialogFragment", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Player.settings().getBoolean("pref_key_play_services", false));
        player.answerSignIn(true);
        assertTrue(player.activity.isSignedIn());
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.menuLowerLayout).getVisibility());
    }

    /**
     * Takes the next started activity off the shadow's queue and fails the test when none was
     * started. Each call therefore consumes one screen.
     */
    private static Intent nextScreen(Player player) {
        Intent intent = shadowOf(player.activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
