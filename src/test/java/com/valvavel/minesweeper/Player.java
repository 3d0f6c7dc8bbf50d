/*
 * Starts MainActivity under Robolectric and acts on it as a user would. Touches reach a cell as
 * MotionEvents sent to the window's decor view at the centre of that cell's view. After each touch
 * the paused main looper is advanced so that delayed and posted work runs. It also reads the board
 * through reflection on the activity's "minefield" field, presses dialog buttons, answers screens
 * started for a result, and renders the screen as text. Tests call start or startAsIs first; every
 * other method works on the activity created there.
 */
package com.valvavel.minesweeper;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays MainActivity as a person would: touches go through the window to the board.
 */
class Player {
    /**
     * Kept so that tests can drive the lifecycle, for example pause().resume().
     */
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private Player(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the game after the first run, so the Play Games question does not come. */
    static Player start() {
        // "first_time" lives in the app's own preference file, not in the default settings.
        // Writing it as false skips the first-run question.
        prefs().edit().putBoolean("first_time", false).commit();
        return startAsIs();
    }

    static Player startAsIs() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached to the window before any touch is sent.
        Player player = new Player(Robolectric.buildActivity(MainActivity.class).setup());
        // Runs whatever startup posted to the main looper before the caller looks at the activity.
        idle(0);
        return player;
    }

    /**
     * The app's named preference file, which holds "first_time", as opposed to settings(), which
     * holds the pref_key_* values.
     */
    static android.content.SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static android.content.SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then. idle(0) runs
        // only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    GridLayout grid() {
        return (GridLayout) ((RelativeLayout) activity.findViewById(R.id.gameLayout)).getChildAt(0);
    }

    ImageView cellView(int row, int col) {
        // Cells are children in row order, so the index is row times column count plus col. On 9
        // columns, (2, 3) is child 21.
        return (ImageView) grid().getChildAt(row * grid().getColumnCount() + col);
    }

    Cell cell(int row, int col) {
        // Reads the activity's private field by reflection. The returned array is indexed
        // [row][col].
        MineField minefield = ReflectionHelpers.getField(activity, "minefield");
        return minefield.getCells()[row][col];
    }

    int image(int row, int col) {
        // getCreatedFromResId gives the drawable resource the image was made from, so callers
        // compare the result with R.drawable ids.
        return shadowOf(cellView(row, col).getDrawable()).getCreatedFromResId();
    }

    int image(int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    void tap(int row, int col) {
        touch(cellView(row, col), 0);
        // The 400 ms idle after the touch lets delayed handling of the touch run before the next
        // step. longPress instead holds for 1000 ms between down and up, and doubleTap leaves 50
        // ms between its two touches.
        idle(400);
    }

    void longPress(int row, int col) {
        touch(cellView(row, col), 1000);
        idle(400);
    }

    void doubleTap(int row, int col) {
        touch(cellView(row, col), 0);
        idle(50);
        touch(cellView(row, col), 0);
        idle(400);
    }

    private void touch(View view, long holdMillis) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centre in window coordinates: a 40x40 view at (100, 200) is touched at (120, 220).
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        touchAt(x, y, holdMillis);
    }

    /** Touches the window at a point, held for the given time. */
    void touchAt(float x, float y, long holdMillis) {
        // Both events share downTime so they form one gesture. The up time is read after idle, so
        // holdMillis passes between down and up.
        long downTime = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        dispatch(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    void dispatch(MotionEvent event) {
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to Android's pool after dispatch and must not be used again.
        event.recycle();
    }

    /** Presses a button of the dialog fragment shown under the tag. */
    void pressDialogButton(String tag, int which) {
        // Precondition: a dialog fragment with this tag is showing an android.app.AlertDialog;
        // otherwise the lookup gives null and this throws.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle(0);
    }

    /** Answers the last screen started for a result, as the app behind it would. */
    Intent answer(String action, int resultCode, Intent data) {
        // The order matters. Peek first so the action can be checked, deliver the result to the
        // activity, then remove the intent from the queue so the next answer sees the following
        // screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(activity).getNextStartedActivityForResult();
        idle(0);
        return started.intent;
    }

    /** The sign-in screen's answer: the player's account, or none when cancelled. */
    void answerSignIn(boolean signedIn) {
        // A "yes" answer carries a default account under "googleSignInAccount", the extra
        // GoogleSignIn reads. A "no" answer is RESULT_CANCELED with no data.
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                signedIn ? new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()) : null);
    }

    /** The first opening tap at the centre, on a new board in the rare case that it wins at once. */
    void firstTap() {
        tap(4, 4);
        // If the opening tap at (4, 4) already ended the game, the smiley starts a new game and
        // the tap is repeated until it does not.
        while (activity.gameOver) {
            activity.findViewById(R.id.button_smiley).performClick();
            tap(4, 4);
        }
    }

    /** Opens every safe cell that is still closed, after a first tap at the centre. */
    void openAllSafeCells() {
        tap(4, 4);
        for (int i = 0; i < activity.rows; i++) {
            for (int j = 0; j < activity.columns; j++) {
                // -1 marks a mine. isOpened is checked as the loop reaches each cell, so cells
                // already opened by an earlier flood fill are not tapped again.
                if (!cell(i, j).isOpened() && cell(i, j).getValue() != -1) {
                    tap(i, j);
                }
            }
        }
    }

    int[] findMine() {
        for (int i = 0; i < activity.rows; i++) {
            for (int j = 0; j < activity.columns; j++) {
                if (cell(i, j).getValue() == -1) {
                    return new int[]{i, j};
                }
            }
        }
        // Reached only when no cell holds -1.
        throw new AssertionError("no mine");
    }

    /** What the screen shows: counter, smiley, timer, then the board a row a line. */
    String screen() {
        // The first line holds the flag counter text, the smiley's tag and the timer text.
        StringBuilder out = new StringBuilder("mines " + text(R.id.remainingFlagIndicator)
                + "  smiley " + activity.findViewById(R.id.button_smiley).getTag()
                + "  time " + text(R.id.chronometer) + "\n");
        out.append(activity.rows).append(" rows x ").append(activity.columns).append(" columns\n");
        for (int i = 0; i < activity.rows; i++) {
            for (int j = 0; j < activity.columns; j++) {
                out.append(symbol(image(i, j)));
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static char symbol(int image) {
        // n0 maps to '.' and n1 to n8 map to their digits, for example '0' + 3 gives '3'. Flag,
        // question mark, mine, red mine and wrong mine map to F, ?, *, X and W. Any other image
        // maps to '#'.
        int[] images = {R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
                R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8};
        for (int n = 0; n < images.length; n++) {
            if (images[n] == image) {
                return n == 0 ? '.' : (char) ('0' + n);
            }
        }
        if (image == R.drawable.flag) return 'F';
        if (image == R.drawable.questionmark) return '?';
        if (image == R.drawable.mine) return '*';
        if (image == R.drawable.redmine) return 'X';
        if (image == R.drawable.wrongmine) return 'W';
        return '#';
    }
}
