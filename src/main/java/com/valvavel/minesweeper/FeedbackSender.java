package com.valvavel.minesweeper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class generates several dialogs
 * 1) Rate App dialog (prompting user to rate the app, includes Rate Now and Later buttons)
 * 2) Feedback dialog (asking the user whether to rate the app or send feedback, includes Yes and No buttons)
 */

public class FeedbackSender {
    /**
     * Must be an Activity when showFeedbackDialog is used, since its No button casts it to one.
     */
    private Context context;
    /**
     * Passed to requestPermissions so the host Activity's permission-result callback can tell this
     * request apart from others.
     */
    final int REQUEST_CODE = 11;
    private final String LOG_TAG = "myLogs";

    public FeedbackSender(Context context) {
        this.context = context;
    }

    /**
     * Shows the rating prompt. Only "Rate it now" records the rating; "Later" just closes, so the
     * flag stays unset.
     */
    void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder
                .setMessage(context.getResources().getString(R.string.feedback_rate_app))
                .setIcon(R.drawable.ic_feedback_black_24dp)
                .setTitle(context.getResources().getString(R.string.rate_app_title))
                .setPositiveButton(context.getResources().getString(R.string.feedback_rate_it_now_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Go to the Google Play Store page for the app.
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getString(R.string.app_play_store_link))));
                                // Save a boolean in SharedPreferences indicating the user has rated the app in the Google Play Store
                                // set boolean to true/1
                                SharedPreferences sharedPreferences =
                                        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The flag is set as soon as the store page is opened, whether or
                                // not a rating is actually left.
                                editor.putBoolean("appHasBeenRated",true);
                                Log.d(LOG_TAG, "appHasBeenRated saved as true");
                                // apply() writes in the background, so the click handler does not
                                // wait on disk.
                                editor.apply();
                            }
                        }
                )
                .setNegativeButton(context.getResources().getString(R.string.feedback_remind_me_late_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(LOG_TAG, "feedbackDialog.onNegativeButtonClick");
                            }
                        }
                );
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    // Asks for a rating in the Google Play Store; on "No" a feedback email to the developer is prepared instead
    void rateApp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder
                .setMessage(context.getResources().getString(R.string.feedback_question))
                .setIcon(R.drawable.ic_feedback_black_24dp)
                .setTitle(context.getResources().getString(R.string.rate_app_title))
                .setPositiveButton(context.getResources().getString(R.string.button_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Go to the Google Play Store page for the app.
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getString(R.string.app_play_store_link))));
                            }
                        }
                )
                .setNegativeButton(context.getResources().getString(R.string.button_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(LOG_TAG, "feedbackDialog.onNegativeButtonClick");
                                // Requires the constructor's context to be an Activity; any other
                                // Context throws ClassCastException here.
                                sendFeedbackScreenshot((Activity) context);
                            }
                        }
                );
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    // The following methods contain code that helps create a feedback email with specifications on the devices.

    /**
     * This method builds a summary of technical details for inclusion in feedback
     * @return string containing several details of the device
     */
    private String buildDeviceInfo() {
        // Stays "XX" when the package lookup fails.
        String versionCode = "XX";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Device details come first, then the localized feedback prompt followed by a trailing
        // space.
        String deviceInfo = "Android API Level: " + android.os.Build.VERSION.SDK_INT
                + "\nAndroid Version Release: " + android.os.Build.VERSION.RELEASE
                + "\nManufacturer: " + android.os.Build.MANUFACTURER
                + "\nModel: " + Build.MODEL
                + "\nVersion Code: " + versionCode
                + "\n\n"
                + context.getString(R.string.feedback_text)
                + " ";
        return deviceInfo;
    }

    /**
     * The following methods handle permissions to allow screenshot
     */

    // Storage Permissions
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * This method checks to see if we have permission to write files, and if not requests the user to grant permission
     * @param activity is a reference to the Activity class from which it was called
     */
    public void sendFeedbackScreenshot(Activity activity) {

        Log.d(LOG_TAG, "sendFeedbackScreenshot 1");

            // Check if we have write permission
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only write access is checked. When it is missing, the user is asked, and this call
            // itself sends neither a screenshot nor an email.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                Toast.makeText(context, context.getString(R.string.feedback_grant_write_read_permission), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE);
            } else {
                // We have permission, so we'll attempt to save a screenshot
                captureScreenshot(activity);
            }
        }


    /**
     * Method that captures a screenshot of the Activity and saves in external storage as screenshot.png
     * @param activity  reference to the Activity class from which it was called
     */
    public void captureScreenshot(Activity activity) {
        // Captures only the content view, so window decorations such as the status bar are not in
        // the image.
        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        contentView.setDrawingCacheEnabled(true);

        // The drawing cache has to be enabled first, otherwise getDrawingCache returns null.
        Bitmap bitmap = contentView.getDrawingCache();

        // Fixed name in the external storage root, so each feedback overwrites the previous
        // screenshot.
        File filePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Disabled only after compress, since turning the cache off releases the bitmap just
            // captured.
            contentView.setDrawingCacheEnabled(false);
            fos.flush();
            fos.close();
            // Call code to send email with screenshot
            composeEmail(Uri.fromFile(filePath));
        } catch (FileNotFoundException e) {
            // A missing write permission or an unwritable path ends up here; the email is still
            // offered, just without the attachment.
            Toast.makeText(context, context.getString(R.string.feedback_grant_write_read_permission), Toast.LENGTH_LONG).show();
            Log.d(LOG_TAG, "Error 1: " + e.getMessage());
            // Send an email but without the screenshot attached
            composeEmail(null);

        } catch (IOException e) {
            Log.d(LOG_TAG, "Error 2: " + e.getMessage());
            // Send an email but without screenshot attached
            composeEmail(null);
        }

    }

    /**
     * Method that composes an email using the external email application
     * @param fileUri   file path to the temporary screenshot, or null to send without attachment
     */
    public void composeEmail(Uri fileUri) {
        // SENDTO with a bare "mailto:" limits matches to email apps; recipient, subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/email");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());
        try {
            // Check if we have email intents to handle sending the feedback
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // Make sure the resolved activity is not the Fallback activity
                ComponentName intentResolveResult = intent.resolveActivity(context.getPackageManager());
                // Some devices resolve otherwise unhandled intents to this placeholder activity,
                // which cannot send mail, so it counts as having no email app.
                ComponentName fallbackActivity = ComponentName.unflattenFromString("com.android.fallback/.Fallback");

                boolean validEmailApp = intentResolveResult != null && !intentResolveResult.equals(fallbackActivity);

                if (validEmailApp) {
                    // The chooser lets the user pick among several email apps instead of going
                    // straight to a default.
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_title)));
                    Log.d(LOG_TAG, "composeEmail.startActivity");
                } else {
                    Toast.makeText(context, context.getString(R.string.feedback_error1), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.feedback_error1), Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException anf) {
            // Reported with the same message as when no usable email app was found.
            Toast.makeText(context, context.getString(R.string.feedback_error1), Toast.LENGTH_LONG).show();
        }
    }
}
