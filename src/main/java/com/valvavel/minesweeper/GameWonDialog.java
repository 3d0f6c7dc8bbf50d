package com.valvavel.minesweeper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

/**
 * Shown when a game is won; the host Activity receives the button choices through
 * GameWonDialogListener.
 */
public class GameWonDialog extends DialogFragment {

    final String TAG = "myLogs";
    GameWonDialogListener listener;

    interface GameWonDialogListener {
        void onOkClicked(DialogFragment dialog);
        void onNewGameClicked(DialogFragment dialog);
        void onInviteClicked(DialogFragment dialog);
    }

    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated.
     * googlePlay tells whether Play Games is turned on, and isSignedIn whether the player is
     * signed in.
     */
    public static GameWonDialog newInstance(long duration, int points, boolean googlePlay, boolean isSignedIn) {
        GameWonDialog gameWonDialog = new GameWonDialog();

        // Supply game duration input as an argument
        Bundle args = new Bundle();
        args.putLong("gameDuration", duration);
        args.putInt("points", points);
        args.putBoolean("googlePlay", googlePlay);
        args.putBoolean("isSignedIn", isSignedIn);
        gameWonDialog.setArguments(args);

        return gameWonDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host Activity must implement GameWonDialogListener; otherwise the cast fails and
            // is rethrown with a clearer message.
            listener = (GameWonDialogListener) context;
        } catch (ClassCastException e) {

            // The activity doesn't implement the interface, throw exception
            Log.d(TAG, "ClassCastException. The activity doesn't implement the interface, throw exception");
            throw new ClassCastException(context.toString()
                    + " must implement GameWonDialogListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        String message;
        String buttonText;

        try {
             // Falls back to "?" in place of the time when no arguments were set.
             message = getString(R.string.dialog_game_won_message) + ": " + formatDuration(getArguments()
                    .getLong("gameDuration"));
        } catch (NullPointerException ex) {
             message = getString(R.string.dialog_game_won_message) + ": ?";
        }

        // If we have points, show them as well. Otherwise, don't even show the points line.
        if (getArguments().getInt("points", 0) > 0) {
            message = message + "\n" + getString(R.string.points) + getArguments().getInt("points", 0);
        }

        // With Play Games turned on the player gets an invite prompt, otherwise a connect
        // prompt.
        if(getArguments().getBoolean("googlePlay", false)) {
            message = message + "\n\n" + getString(R.string.dialog_game_won_share_this_game);
            buttonText =  getString(R.string.dialog_game_won_invites);

        } else {
            message = message + "\n\n" + getString(R.string.dialog_game_won_google_play_title);
            buttonText =  getString(R.string.dialog_game_won_connect);
        }

        // Both button texts lead to onInviteClicked; the listener handles invite and connect
        // alike.
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onInviteClicked(GameWonDialog.this);
            }
        });


        builder
                .setMessage(message)
                .setIcon(R.drawable.ic_grade_black_24dp)
                .setTitle(getString(R.string.message_you_won))
                .setPositiveButton(
                        getString(R.string.button_ok), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onOkClicked(GameWonDialog.this);
                            }
                        }
                )
                .setNegativeButton(
                        getString(R.string.help_new_game), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onNewGameClicked(GameWonDialog.this);
                            }
                        }
                );
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Turns elapsed milliseconds into text, with hours and minutes shown only when non-zero and every
     * field after the first padded to two digits. Example: 3723456 gives hours 1, minutes 2,
     * seconds 3 and hundredths 45, shown as "1:02:03.45".
     */
    public static String formatDuration(long elapsed) {
        int hundredths = (int) (elapsed / 10) % 100;
        int seconds = (int) (elapsed / 1000) % 60;
        int minutes = (int) ((elapsed / (1000 * 60)) % 60);
        int hours = (int) (elapsed / (1000 * 3600));

        if (hours != 0) {
            return String.format("%01d:%02d:%02d.%02d",
                    hours, minutes, seconds, hundredths);
        } else if (minutes != 0) {
            return String.format("%01d:%02d.%02d",
                    minutes, seconds, hundredths);
        } else {
            return String.format("%01d.%02d",
                    seconds, hundredths);
        }
    }
}
