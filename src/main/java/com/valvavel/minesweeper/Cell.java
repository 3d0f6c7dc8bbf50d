package com.valvavel.minesweeper;

class Cell {
    private int value;
    private boolean revealed;
    private boolean flagged;
    private boolean questioned;

    Cell() {
        value = 0;
        revealed = false;
        flagged = false;
        questioned = false;
    }

    boolean isOpened() {
        return revealed;
    }

    void open() {
        revealed = true;
    }

    void setOpened(boolean bool) {
        revealed = bool;
    }

    boolean isFlagged() {
        return flagged;
    }

    boolean isQuestionMarked() {
        return questioned;
    }

    void setFlagged(boolean bool) { flagged = bool; }

    void setQuestionMarked(boolean bool) {questioned = bool;}

    /**
     * Inverted: passing true clears the flag, and passing false sets it.
     */
    void invertFlag(boolean bool) {
        flagged = !bool;
    }

    public void setValue(int n) {
        value = n;
    }

    /**
     * Called once per mined neighbour, so it relies on the value starting at 0.
     */
    void incrementValue() {
        value++;
    }

    // -1 marks a mine, otherwise the number of neighbouring mines
    public int getValue() {
        return value;
    }
}
