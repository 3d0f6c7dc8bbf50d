package com.valvavel.minesweeper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has the options menu rebuilt when the network changes, so the items that need a connection
 * follow it.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface OptionsItemListener {
        void invalidateOptionsMenu();
    }

    private final OptionsItemListener listener;

    public ConnectivityReceiver(OptionsItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.invalidateOptionsMenu();
    }
}
