/*
 * Drives the real MainActivity through Player, which gives each test a fresh activity, its board
 * and a lifecycle controller. Each test then checks what the board, the counters, the smiley, the
 * preferences and the system services show after taps, long presses, pinches and drags. Board
 * checks assume the default nine-by-nine board, whose flag counter starts at 010, unless the
 * settings are changed before start. Gestures are built here as raw MotionEvents, handed to
 * Player.dispatch and spaced with Player.idle.
 */
package com.valvavel.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1 to 7 and 18: start, open cells to a win and a loss, flags, flag mode, new game, timer,
 * zoom and pan, sounds and vibration.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Test
    public void startShowsTheDefaultBoard() {
        // A fresh start gives nine rows and nine columns, a flag counter of ten padded to three
        // digits and a timer of zero.
        Player player = Player.start();
        System.out.println(player.screen());
        assertEquals(9, player.grid().getRowCount());
        assertEquals(9, player.grid().getColumnCount());
        assertEquals("010", player.text(R.id.remainingFlagIndicator));
        assertEquals("000", player.text(R.id.chronometer));
        assertEquals(R.drawable.unopened, player.image(8, 8));
    }

    @Test
    public void levelsFollowSettings() {
        // Custom level 4 asks for 100 mines on a 9x9 board, and the test expects the count to be
        // capped at the board's 81 cells.
        Player.settings().edit().putString("pref_key_difficulty_list", "4").putString("pref_key_custom_width", "9")
                .putString("pref_key_custom_height", "9").putString("pref_key_custom_mines", "100").commit();
        MainActivity custom = Player.start().activity;
        assertEquals(81, custom.mineCount);

        Player.settings().edit().putString("pref_key_difficulty_list", "1").commit();
        // The landscape qualifier stays in force for the rest of this test; level 1 then gives
        // twelve columns by nine rows and a counter of 014.
        RuntimeEnvironment.setQualifiers("+land");
        Player landscape = Player.start();
        assertEquals(12, landscape.grid().getColumnCount());
        assertEquals(9, landscape.grid().getRowCount());
        assertEquals("014", landscape.text(R.id.remainingFlagIndicator));
    }

    @Test
    public void openingEverySafeCellWins() {
        Player player = Player.start();
        player.tap(4, 4);
        // The first tap's cell and its neighbours are free of mines, and the zero opened them.
        for (int i = 3; i <= 5; i++) {
            for (int j = 3; j <= 5; j++) {
                assertTrue(player.cell(i, j).isOpened());
            }
        }
        player.openAllSafeCells();
        System.out.println(player.screen());

        // A win shows the third smiley and zeroes gameStartTime to stop the timer; gameCount goes
        // from 0 to 1, and the win dialog is found by its fragment tag.
        assertEquals("smiley3", player.activity.findViewById(R.id.button_smiley).getTag());
        assertEquals(R.drawable.smiley3unpressed, player.image(R.id.button_smiley));
        assertTrue(player.activity.gameOver);
        assertEquals(0, player.activity.gameStartTime, 0);
        assertEquals(1, Player.prefs().getInt("gameCount", 0));
        assertNotNull(player.activity.getSupportFragmentManager().findFragmentByTag("GameWonDialogFragment"));
    }

    @Test
    public void tappingAMineLoses() {
        Player player = Player.start();
        // The mine and a safe closed cell are looked up only after the first tap, and the safe
        // cell is flagged so that the loss can show it as wrongly flagged.
        player.firstTap();
        int[] mine = player.findMine();
        int[] safe = closedCell(player, true);
        player.longPress(safe[0], safe[1]);
        assertEquals(R.drawable.flag, player.image(safe[0], safe[1]));

        player.tap(mine[0], mine[1]);
        Player.idle(200);
        System.out.println(player.screen());
        // The explosion is centred on the touch, which the layer over the board records.
        View mineView = player.cellView(mine[0], mine[1]);
        assertEquals(mineView.getLeft() + mineView.getWidth() / 2, (int) ReflectionHelpers.getField(player.activity, "touchX"));
        assertEquals(mineView.getTop() + mineView.getHeight() / 2, (int) ReflectionHelpers.getField(player.activity, "touchY"));

        // The touched mine turns red and the wrong flag is marked, while every other mine is shown
        // plainly.
        assertEquals(R.drawable.redmine, player.image(mine[0], mine[1]));
        assertEquals(R.drawable.wrongmine, player.image(safe[0], safe[1]));
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (player.cell(i, j).getValue() == -1 && (i != mine[0] || j != mine[1])) {
                    assertEquals(R.drawable.mine, player.image(i, j));
                }
            }
        }
        assertEquals("Game over", ShadowToast.getTextOfLatestToast());
        assertEquals("smiley4", player.activity.findViewById(R.id.button_smiley).getTag());
        assertTrue(player.activity.gameOver);
        // Once the game is over, a tap changes nothing: the wrong flag keeps its image and no
        // question mark is set.
        player.tap(safe[0], safe[1]);
        assertEquals(R.drawable.wrongmine, player.image(safe[0], safe[1]));
        assertFalse(player.cell(safe[0], safe[1]).isQuestionMarked());
    }

    @Test
    public void flagsQuestionMarksAndTheCounter() {
        Player player = Player.start();
        player.longPress(0, 0);
        assertEquals(R.drawable.flag, player.image(0, 0));
        assertEquals("009", player.text(R.id.remainingFlagIndicator));

        // A point below the board but still inside the vertical scroll view, as the assertion
        // checks, is touched once as a tap (hold 0) and once as a one-second hold; neither may
        // touch the flag or the counter.
        int[] board = new int[2];
        player.grid().getLocationInWindow(board);
        float besideX = board[0] + player.grid().getWidth() / 2f;
        float besideY = board[1] + player.grid().getHeight() + 20;
        int[] scroll = new int[2];
        View vScroll = player.activity.findViewById(R.id.vScroll);
        vScroll.getLocationInWindow(scroll);
        assertTrue(besideY < scroll[1] + vScroll.getHeight());
        for (long hold : new long[]{0, 1000}) {
            player.touchAt(besideX, besideY, hold);
            Player.idle(400);
            assertEquals(R.drawable.flag, player.image(0, 0));
            assertEquals("009", player.text(R.id.remainingFlagIndicator));
        }

        // Tapping a flagged cell turns it into a question mark and gives the flag back to the
        // counter without opening the cell; a second tap clears the mark.
        player.tap(0, 0);
        assertEquals(R.drawable.questionmark, player.image(0, 0));
        assertEquals("010", player.text(R.id.remainingFlagIndicator));
        assertFalse(player.cell(0, 0).isOpened());

        player.tap(0, 0);
        assertEquals(R.drawable.unopened, player.image(0, 0));
        assertFalse(player.cell(0, 0).isOpened());

        // A double tap also sets a flag, and a long press on a flag removes it outright instead of
        // turning it into a question mark.
        player.doubleTap(0, 1);
        assertEquals(R.drawable.flag, player.image(0, 1));
        player.longPress(0, 1);
        assertEquals(R.drawable.unopened, player.image(0, 1));

        // Nine flags in row 0 and three in row 1 make twelve against ten mines, so the counter
        // shows -2 in three characters as -02.
        for (int j = 0; j < 9; j++) {
            player.longPress(0, j);
        }
        player.longPress(1, 0);
        player.longPress(1, 1);
        player.longPress(1, 2);
        assertEquals("-02", player.text(R.id.remainingFlagIndicator));
    }

    @Test
    public void flagModeSwapsTapAndLongPress() {
        Player player = Player.start();
        // performClick runs MainActivity's toggle; the saved preference, the pressed icon and
        // flag_unset on closed cells must all change together.
        player.activity.findViewById(R.id.button_upper_flag).performClick();
        assertTrue(Player.prefs().getBoolean("bigFlagSet", false));
        assertEquals(R.drawable.big_flag_pressed, player.image(R.id.button_upper_flag));
        assertEquals(R.drawable.flag_unset, player.image(0, 0));

        // In flag mode a tap flags and a long press opens, the reverse of normal play.
        player.tap(0, 0);
        assertEquals(R.drawable.flag, player.image(0, 0));
        player.longPress(4, 4);
        assertTrue(player.cell(4, 4).isOpened());

        player.activity.findViewById(R.id.button_upper_flag).performClick();
        assertFalse(Player.prefs().getBoolean("bigFlagSet", true));
        assertEquals(R.drawable.big_flag_unpressed, player.image(R.id.button_upper_flag));
        // Turning flag mode off gives closed cells their unopened image back but keeps the flags
        // already set.
        int[] closed = closedCell(player, false);
        assertEquals(R.drawable.unopened, player.image(closed[0], closed[1]));
        assertEquals(R.drawable.flag, player.image(0, 0));

        // A new start reads the saved off state.
        assertEquals(R.drawable.big_flag_unpressed, Player.start().image(R.id.button_upper_flag));
    }

    @Test
    public void smileyStartsANewGame() {
        Player player = Player.start();
        player.firstTap();
        player.tap(player.findMine()[0], player.findMine()[1]);
        Player.idle(200);
        View smiley = player.activity.findViewById(R.id.button_smiley);
        long now = SystemClock.uptimeMillis();
        smiley.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.smiley4pressed, player.image(R.id.button_smiley));
        smiley.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Player.idle(100);

        assertEquals("smiley1", smiley.getTag());
        assertEquals(R.drawable.smiley1unpressed, player.image(R.id.button_smiley));
        assertFalse(player.activity.gameOver);
        assertTrue(player.activity.firstMove);
        assertEquals("010", player.text(R.id.remainingFlagIndicator));
        assertEquals("000", player.text(R.id.chronometer));
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                assertFalse(player.cell(i, j).isOpened());
                assertEquals(R.drawable.unopened, player.image(i, j));
            }
        }
    }

    @Test
    public void timerRunsOnlyWhilePlaying() {
        Player player = Player.start();
        // The timer starts with the first move, here a long press, and not at launch.
        assertEquals(0, player.activity.gameStartTime, 0);
        player.longPress(0, 0);
        assertTrue(player.activity.gameStartTime > 0);

        // Moving the start five seconds back lets pause add at least 5000 ms to elapsedTime and
        // zero gameStartTime; resume then sets a new start.
        player.activity.gameStartTime = System.currentTimeMillis() - 5000;
        player.controller.pause();
        assertEquals(0, player.activity.gameStartTime, 0);
        assertTrue(player.activity.elapsedTime >= 5000);

        player.controller.resume();
        assertTrue(player.activity.gameStartTime > 0);
        // Robolectric's window stays hidden, so the chronometer's tick is called here.
        Chronometer chronometer = player.activity.findViewById(R.id.chronometer);
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        // The tick shows whole seconds of elapsed time padded to three digits, so 5000 ms gives
        // 005.
        assertEquals("005", player.text(R.id.chronometer));
    }

    @Test
    public void pinchZoomsWithinLimitsAndDragScrolls() {
        Player player = Player.start();
        // The cell's layout width before zooming is its base size; a pinch from 100 to 900 pixels
        // must grow it, but to no more than five times that size, and the new size is saved as
        // currentCellSize.
        int minSize = player.cellView(0, 0).getLayoutParams().width;
        pinch(player, 100, 900);
        int zoomed = player.cellView(0, 0).getLayoutParams().width;
        assertTrue(zoomed > minSize);
        assertTrue(zoomed <= minSize * 5);
        assertEquals(zoomed, Player.prefs().getInt("currentCellSize", 0));
        Player.idle(100);

        // Moving the finger up by 150 scrolls the board down by 150, within three pixels; the
        // sideways drag likewise moves scrollX to 100.
        drag(player, 200, 300, 0, 150);
        assertEquals(150, ((ScrollView) player.activity.findViewById(R.id.vScroll)).getScrollY(), 3);
        drag(player, 200, 300, 100, 0);
        assertEquals(100, ((HorizontalScrollView) player.activity.findViewById(R.id.hScroll)).getScrollX(), 3);

        // The zoomed size is kept for the next start.
        assertEquals(zoomed, Player.start().cellView(0, 0).getLayoutParams().width);
    }

    @Test
    public void soundsAndVibrationFollowSettings() {
        Player player = Player.start();
        Vibrator vibrator = (Vibrator) player.activity.getSystemService(Context.VIBRATOR_SERVICE);
        SoundPool soundPool = player.activity.soundPool;
        // A long press plays setflag and vibrates; the second entry of the pattern is the first
        // vibration's length, 300 ms.
        player.longPress(0, 0);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.setflag));
        assertEquals(300, shadowOf(vibrator).getPattern()[1]);

        // The sound and vibration settings are turned off, and the activity is paused and resumed
        // before the next tap is checked.
        Player.settings().edit().putBoolean("pref_key_sounds", false).putBoolean("pref_key_vibration", false).commit();
        player.controller.pause().resume();
        shadowOf(soundPool).clearPlayed();
        ReflectionHelpers.callInstanceMethod(vibrator, "cancel");
        player.tap(4, 4);
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(vibrator).isVibrating());
        // With sounds off no media player is kept.
        assertNull(player.activity.mediaPlayer);
    }

    /**
     * Scans rows, then columns, for the first cell that is neither opened nor flagged and, when
     * safe is set, also not a mine (value -1); the test fails when no such cell is left.
     */
    private static int[] closedCell(Player player, boolean safe) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Cell cell = player.cell(i, j);
                if (!cell.isOpened() && !cell.isFlagged() && (!safe || cell.getValue() != -1)) {
                    return new int[]{i, j};
                }
            }
        }
        throw new AssertionError("no closed cell");
    }

    /**
     * Pinches around (150, 200): two fingers placed fromSpan apart on a vertical line move apart
     * in ten equal steps to toSpan, then lift one at a time. Going from 100 to 900, step 3 gives a
     * span of 340, with the fingers at y 30 and 370.
     */
    private static void pinch(Player player, float fromSpan, float toSpan) {
        float x = 150;
        float y = 200;
        long down = SystemClock.uptimeMillis();
        player.dispatch(event(down, MotionEvent.ACTION_DOWN, x, y, x, y, 1));
        // The second finger's down and up carry pointer index 1 in the action's index bits, which
        // is how MotionEvent tells which pointer changed.
        player.dispatch(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y - fromSpan / 2, x, y + fromSpan / 2, 2));
        for (int step = 1; step <= 10; step++) {
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            Player.idle(10);
            player.dispatch(event(down, MotionEvent.ACTION_MOVE, x, y - span / 2, x, y + span / 2, 2));
        }
        player.dispatch(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y - toSpan / 2, x, y + toSpan / 2, 2));
        player.dispatch(event(down, MotionEvent.ACTION_UP, x, y - toSpan / 2, x, y - toSpan / 2, 1));
    }

    /**
     * Moves one finger in five equal steps until it ends dx left of and dy above where it began;
     * with dy 150, each step lifts it by 30 pixels.
     */
    private static void drag(Player player, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        player.dispatch(event(down, MotionEvent.ACTION_DOWN, x, y, x, y, 1));
        for (int step = 1; step <= 5; step++) {
            Player.idle(10);
            player.dispatch(event(down, MotionEvent.ACTION_MOVE, x - dx * step / 5, y - dy * step / 5, 0, 0, 1));
        }
        player.dispatch(event(down, MotionEvent.ACTION_UP, x - dx, y - dy, 0, 0, 1));
    }

    /**
     * Builds an event with one or two finger pointers, ids 0 and 1, taking the coordinates of the
     * first pointers from the two pairs; downTime stays at the gesture's start while eventTime is
     * the current time.
     */
    private static MotionEvent event(long down, int action, float x0, float y0, float x1, float y1, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int p = 0; p < pointers; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = points[p][0];
            coords[p].y = points[p][1];
            coords[p].pressure = 1;
            coords[p].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }
}
