package com.valvavel.minesweeper;

/**
 * An ad shown by the game; GameActivity hands its lifecycle on to it.
 */
interface AdController {
    void stop();

    void pause();

    void resume();

    void destroy();
}
