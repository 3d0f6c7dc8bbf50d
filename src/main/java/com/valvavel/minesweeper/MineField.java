package com.valvavel.minesweeper;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.Random;

class MineField {
    private int columns;
    private int rows;
    private int mineCount;
    /**
     * Indexed [row][column].
     */
    private Cell [][] cells;

    MineField(int columns, int rows, int mineCount) {
        // Add Performance trace around initialization code
        Trace myTrace = FirebasePerformance.startTrace("Constructor");

        this.columns = columns;
        this.rows = rows;
        this.mineCount = mineCount;

        cells = new Cell[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                cells[i][j] = new Cell();
            }
        }

        // Stop the trace
        myTrace.stop();
    }

    Cell[][] getCells() {
        return cells;
    }

    // Place mines on the board w/ random locations avoiding the selected cell (row,col) & its surrounding cells
    void placeMines(int row, int col) {
        // Add Performance trace around initialization code
        Trace myTrace = FirebasePerformance.startTrace("setMines");

        int randRow;
        int randCol;
        // Protection needs mineCount < rows*columns - 9. On a 9×9 board, up to 71 mines keep the
        // first click's neighbourhood clear; with 72 or more, mines may land there.
        Random rand = new Random();

        // If there is room to keep the 3 * 3 = 9 cells around the selected cell free of mines
        if (mineCount < columns * rows - 9) {
            /*
                Temporarily mark the selected cell (row,col) & its surrounding cells like a mine (-1),
                so the random placement below skips them. They are reset to 0 afterwards.
             */
            for (int i = row-1; i <= row+1; i++) {
                for (int j = col-1; j <= col+1; j++) {
                    // At an edge or corner fewer cells are protected, for example 4 in a corner.
                    if (i > -1 & i < rows & j > -1 & j < columns) {
                        cells[i][j].setValue(-1);
                    }
                }
            }
        }

        // Redraws whenever the cell is already a mine or protected, so the loop ends only if
        // mineCount is at most the number of free cells.
        for (int m = 0; m < mineCount; m++) {
            randRow = rand.nextInt(rows);
            randCol = rand.nextInt(columns);
            if (cells[randRow][randCol].getValue() == -1) {
                m--;
            } else {
                cells[randRow][randCol].setValue(-1);
            }
        }

        // Reset value of cells (row,col) & its surrounding cells that are protected from mines
        if (mineCount < columns * rows - 9) {
            for (int i = row-1; i <= row+1; i++) {
                for (int j = col-1; j <= col+1; j++) {
                    if (i > -1 & i < rows & j > -1 & j < columns) {
                        // The reset must happen before counting, or neighbours would count the
                        // protected cells as mines.
                        cells[i][j].setValue(0);
                    }
                }

            }
        }
        // Count the neighbouring mines of every cell that is not a mine
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (cells[i][j].getValue() != -1) {
                    for (int a = i - 1; a < i + 2; a++) {
                        for (int b = j - 1; b < j + 2; b++) {
                            // make sure not to check the current cell
                            if (!(a == i & b == j) & a > -1 & a < rows & b > -1 & b < columns) {
                                if (cells[a][b].getValue() == -1) {
                                    cells[i][j].incrementValue();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stop the trace
        myTrace.stop();
    }
}
