/*
 * Shows a yes/no dialog asking the player whether to sign in to Play Games and reports the choice
 * to the hosting activity. onAttach casts the attaching context to the listener interface and
 * keeps it. onCreateDialog then builds a themed AlertDialog whose Yes button calls
 * onSignInConfirmed and whose No button calls onSignInDeclined, each passing this fragment.
 */
package com.valvavel.minesweeper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class GooglePlayGamesDialog extends DialogFragment {
    final String TAG = "myLogs";
    /**
     * Assigned in onAttach and used by both button handlers.
     */
    GooglePlayGamesDialogListener listener;

    interface GooglePlayGamesDialogListener {
        void onSignInConfirmed(DialogFragment dialog);
        void onSignInDeclined(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the context does not implement the interface the cast throws, and the rethrown
            // exception puts the context's text in the message so the crash names the class at
            // fault.
            listener = (GooglePlayGamesDialogListener) context;
        } catch (ClassCastException e) {

            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement GooglePlayGamesDialogListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built on the hosting activity with the CustomAlertDialog style, like the other dialogs
        // in this package.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        builder
                .setMessage(getString(R.string.dialog_google_play_games_message))
                .setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(getString(R.string.dialog_google_play_games_title))
                .setPositiveButton(
                        getString(R.string.button_yes), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onSignInConfirmed(GooglePlayGamesDialog.this);
                            }
                        }
                )
                .setNegativeButton(
                        getString(R.string.button_no), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onSignInDeclined(GooglePlayGamesDialog.this);
                            }
                        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
