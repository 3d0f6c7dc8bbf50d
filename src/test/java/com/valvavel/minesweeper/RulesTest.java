/*
 * Checks the game's core rules. placeMines keeps the tapped cell and its neighbours free of mines
 * where there is room, and sets each free cell to its neighbouring mine count. A tap's flood fill
 * stops at numbered cells and flags. The time, flag counter and win duration each have a fixed
 * format. Fields are built directly or injected into a started activity by reflection, and the
 * private formatTime is called by reflection.
 */
package com.valvavel.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The rules the game rests on: mine placement, neighbour counts, the flood fill and the counters.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void minesAvoidTheFirstTapAndNeighboursAreCounted() {
        // The same placement is repeated twenty times. 71 mines on 81 cells leave 10 free, and the
        // corner tap (0, 8) has three neighbours, so four of those free cells are fixed by the
        // rule.
        for (int round = 0; round < 20; round++) {
            MineField field = new MineField(9, 9, 71);
            field.placeMines(0, 8);
            Cell[][] cells = field.getCells();
            assertTrue(cells[0][8].getValue() != -1 && cells[0][7].getValue() != -1
                    && cells[1][7].getValue() != -1 && cells[1][8].getValue() != -1);
            assertEquals(71, countMines(cells));
            assertCountsRight(cells, 9, 9);
        }

        // With no room to keep the neighbourhood clear, every cell but one is still mined.
        MineField dense = new MineField(4, 3, 11);
        // Here 3 rows by 4 columns give 12 cells, so 11 mines leave one free cell, while the 3x3
        // block around (1, 1) holds 9.
        dense.placeMines(1, 1);
        assertEquals(11, countMines(dense.getCells()));
        assertCountsRight(dense.getCells(), 3, 4);
    }

    @Test
    public void floodFillStopsAtNumbersAndFlags() {
        // The activity supplies the views and the tap handling. Its own field is then replaced by
        // the hand-built one.
        Player player = Player.start();
        // One mine in the corner (8, 8); a flag at (0, 5) before the first tap.
        MineField field = new MineField(9, 9, 1);
        Cell[][] cells = field.getCells();
        // Only the corner mine and its three neighbours get values. The other cells keep the
        // values a new MineField gives them, which the flood fill treats as empty.
        cells[8][8].setValue(-1);
        cells[7][7].setValue(1);
        cells[7][8].setValue(1);
        cells[8][7].setValue(1);
        ReflectionHelpers.setField(player.activity, "minefield", field);
        // Marks the opening move as done, so the tap below works on this field as it was set.
        player.activity.firstMove = false;
        player.longPress(0, 5);

        player.tap(0, 0);

        assertFalse(cells[0][5].isOpened());
        assertEquals(R.drawable.flag, player.image(0, 5));
        assertFalse(cells[8][8].isOpened());
        assertTrue(cells[7][7].isOpened());
        assertEquals(R.drawable.n1, player.image(7, 7));
        assertTrue(cells[0][6].isOpened());
        // 81 cells minus the mine at (8, 8) and the flagged cell at (0, 5) give 79. The fill
        // reaches (0, 6) by going around the flag.
        assertEquals(79, player.activity.openedCellCount);
    }

    @Test
    public void timeShowsThreeDigits() {
        MainActivity activity = Player.start().activity;
        // Milliseconds become whole seconds in three digits, with the fraction dropped: 999 gives
        // "000" and 7500 gives "007". 999999 is the largest that fits ("999"), and 1000 seconds
        // shows "---".
        assertEquals("000", formatTime(activity, 999));
        assertEquals("007", formatTime(activity, 7500));
        assertEquals("045", formatTime(activity, 45000));
        assertEquals("999", formatTime(activity, 999999));
        assertEquals("---", formatTime(activity, 1000000));
    }

    @Test
    public void flagCounterShowsThreeCharacters() {
        Player player = Player.start();
        int[] values = {5, 40, 100, 1000, -3, -12, -100};
        // Negative values keep the sign in the first place, so -3 gives "-03". Values that do not
        // fit in three characters, such as 1000 and -100, give "---".
        String[] shown = {"005", "040", "100", "---", "-03", "-12", "---"};
        for (int n = 0; n < values.length; n++) {
            player.activity.updateFlagCounter(values[n]);
            assertEquals(shown[n], player.text(R.id.remainingFlagIndicator));
        }
    }

    @Test
    public void winDurationShowsHoursAndMinutesOnlyWhenSetAndPadsLaterFields() {
        // 3723456 ms is 1 h 2 min 3.456 s, shown as "1:02:03.45" with the hundredths cut, not
        // rounded. Without hours the minutes are not padded ("2:00.05"), and without minutes only
        // seconds are shown ("2.06").
        assertEquals("1:02:03.45", GameWonDialog.formatDuration(3723456));
        assertEquals("2:00.05", GameWonDialog.formatDuration(120050));
        assertEquals("1:01.05", GameWonDialog.formatDuration(61050));
        assertEquals("2.06", GameWonDialog.formatDuration(2065));
        assertEquals("5.67", GameWonDialog.formatDuration(5678));
    }

    private static String formatTime(MainActivity activity, long millis) {
        // formatTime is looked up on GameActivity, where it is declared, and is called on the
        // MainActivity instance.
        return ReflectionHelpers.callInstanceMethod(GameActivity.class, activity, "formatTime",
                ClassParameter.from(long.class, millis));
    }

    private static int countMines(Cell[][] cells) {
        int mines = 0;
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                mines += cell.getValue() == -1 ? 1 : 0;
            }
        }
        return mines;
    }

    private static void assertCountsRight(Cell[][] cells, int rows, int columns) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (cells[i][j].getValue() == -1) {
                    continue;
                }
                int around = 0;
                // The neighbourhood is clamped at the grid's edges. The centre cell is in the
                // range, but mines were skipped above, so it adds nothing.
                for (int a = Math.max(0, i - 1); a <= Math.min(rows - 1, i + 1); a++) {
                    for (int b = Math.max(0, j - 1); b <= Math.min(columns - 1, j + 1); b++) {
                        around += cells[a][b].getValue() == -1 ? 1 : 0;
                    }
                }
                assertEquals(around, cells[i][j].getValue());
            }
        }
    }
}
