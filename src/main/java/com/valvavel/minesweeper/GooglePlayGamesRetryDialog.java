/*
 * Shows a yes/no dialog and reports the answer to the hosting activity; it has the same title and
 * icon as the sign-in dialog but uses the try-connect message. onAttach casts the attaching
 * context to the retry listener interface and keeps it. onCreateDialog then builds a themed
 * AlertDialog whose Yes button calls onRetryConfirmed and whose No button calls onRetryDeclined,
 * each passing this fragment.
 */
package com.valvavel.minesweeper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class GooglePlayGamesRetryDialog extends DialogFragment {
    final String TAG = "myLogs";
    /**
     * Set in onAttach; the button handlers call it, so they depend on the fragment having been
     * attached first.
     */
    GooglePlayGamesRetryDialogListener listener;

    interface GooglePlayGamesRetryDialogListener {
        void onRetryConfirmed(DialogFragment dialog);
        void onRetryDeclined(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that lacks the interface makes this cast fail, and the rethrown exception
            // carries the context's text in its message.
            listener = (GooglePlayGamesRetryDialogListener) context;
        } catch (ClassCastException e) {

            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement GooglePlayGamesDialogListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        builder
                .setMessage(getString(R.string.dialog_google_play_games_try_connect))
                .setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(getString(R.string.dialog_google_play_games_title))
                .setPositiveButton(
                        getString(R.string.button_yes), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onRetryConfirmed(GooglePlayGamesRetryDialog.this);
                            }
                        }
                )
                .setNegativeButton(
                        getString(R.string.button_no), new DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            listener.onRetryDeclined(GooglePlayGamesRetryDialog.this);
                            }
                        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
