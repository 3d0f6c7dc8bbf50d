package com.valvavel.minesweeper;

import static org.junit.Assert.assertEquals;

import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout grid = (GridLayout) ((RelativeLayout) activity.findViewById(R.id.gameLayout)).getChildAt(0);
        assertEquals(9, grid.getRowCount());
        assertEquals("010", ((TextView) activity.findViewById(R.id.remainingFlagIndicator)).getText().toString());
    }
}
