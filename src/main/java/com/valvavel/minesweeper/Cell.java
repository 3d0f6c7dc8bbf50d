/*
 * Holds the state of one board square: a value that is either a mine marker or a neighbour count,
 * and three flags for opened, flagged and question-marked, all starting at zero or false.
 */
package com.valvavel.minesweeper;

class Cell {
    private int value;
    private boolean opened;
    private boolean flagged;
    private boolean questionMarked;

    Cell() {
        value = 0;
        opened = false;
        flagged = false;
        questionMarked = false;
    }

    boolean isOpened() {
        return opened;
    }

    void open() {
        opened = true;
    }

    void setOpened(boolean bool) {
        opened = bool;
    }

    boolean isFlagged() {
        return flagged;
    }

    boolean isQuestionMarked() {
        return questionMarked;
    }

    void setFlagged(boolean bool) { flagged = bool; }

    void setQuestionMarked(boolean bool) {questionMarked = bool;}

    /**
     * Stores the negation of the argument, not of the current flag, so the flag flips only when
     * the caller passes isFlagged().
     */
    void invertFlag(boolean bool) {
        flagged = !bool;
    }

    public void setValue(int n) {
        value = n;
    }

    void incrementValue() {
        value++;
    }

    // -1 marks a mine, otherwise the number of neighbouring mines
    public int getValue() {
        return value;
    }
}
