/*
 * Checks the menu entries and the screens, dialogs, intents and system services they reach,
 * driving MainActivity through Player and reading the results from Robolectric's shadows: started
 * activities, popup windows, alert dialogs, toasts, log lines, alarms and notifications. Helpers
 * at the end open and read the popup menu, press the menu key, count options menu creations from
 * the log, and win a game before answering the win dialog. Several steps read or reset shared
 * shadow state, such as the latest dialog or the log, so the order of steps within a test matters.
 */
package com.valvavel.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Jobs 9 to 12, 16, 17, 19 and 20: the menu and its screens, settings, feedback, the rate prompt,
 * the ad banner, premium, the reminder and connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndScreensTest {

    @Test
    public void menuButtonPopupShowsTheMenuAndHelpCycles() {
        Player player = Player.start();
        player.activity.findViewById(R.id.button_menu).performClick();
        // In this state the popup from the menu button lists help and the premium upgrade, but
        // neither sign-in nor achievements.
        List<Integer> shown = popupItems();
        assertTrue(shown.contains(R.id.help));
        assertTrue(shown.contains(R.id.upgrade_to_premium));
        assertFalse(shown.contains(R.id.signIn));
        assertFalse(shown.contains(R.id.achievement));

        clickPopupItem(R.id.help);
        View help = player.activity.findViewById(R.id.helpLayout);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.arrowsLayout).getVisibility());
        // Each click on the help layer moves it on a page, from arrows to controls, and the next
        // click hides it.
        help.performClick();
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.controlLayout).getVisibility());
        assertEquals(View.GONE, player.activity.findViewById(R.id.arrowsLayout).getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        // Play services are switched on, and the sign-in request and the dialog that follows are
        // both answered negatively before the menu is used.
        Player.settings().edit().putBoolean("pref_key_play_services", true).commit();
        Player player = Player.start();
        player.answerSignIn(false);
        player.pressDialogButton("GooglePlayGamesTryConnect", DialogInterface.BUTTON_NEGATIVE);

        // Each entry must start an activity: about and settings by class name, sharing and sign-in
        // by intent action.
        assertEquals(AboutActivity.class.getName(), menuScreen(player, R.id.action_about).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), menuScreen(player, R.id.settings).getComponent().getClassName());
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", menuScreen(player, R.id.menu_item_share).getAction());
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", menuScreen(player, R.id.signIn).getAction());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

        // The rate entry first asks for feedback, and a positive answer opens the store page given
        // by app_play_store_link.
        shadowOf(player.activity).clickMenuItem(R.id.rate_app);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.activity.getString(R.string.feedback_question), shadowOf(feedback).getMessage().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(0);
        assertEquals(player.activity.getString(R.string.app_play_store_link),
                shadowOf(player.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsScreenChangesTheBoardAtTheNextStart() {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("pref_key_difficulty_list")).setValue("4");
        Player.settings().edit().putString("pref_key_custom_width", "5").putString("pref_key_custom_height", "6")
                .putString("pref_key_custom_mines", "7").commit();

        Player player = Player.start();
        assertEquals(5, player.grid().getColumnCount());
        assertEquals(6, player.grid().getRowCount());
        assertEquals("007", player.text(R.id.remainingFlagIndicator));
    }

    @Test
    public void feedbackEmailWithAndWithoutTheScreenshot() {
        // The external storage directory is created before start; a negative answer to the
        // feedback question asks for the write permission with request code 11, and the activity
        // started at that moment is taken off the queue so that later reads see only the email.
        Environment.getExternalStorageDirectory().mkdirs();
        Player player = Player.start();
        shadowOf(player.activity).clickMenuItem(R.id.rate_app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Player.idle(0);
        assertEquals(11, shadowOf(player.activity).getLastRequestedPermission().requestCode);
        shadowOf(player.activity).getNextStartedActivity();

        // While no app takes mailto intents, a grant only yields the feedback_error1 toast.
        player.activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(player.activity.getString(R.string.feedback_error1), ShadowToast.getTextOfLatestToast());

        // Registering an activity for SENDTO with the mailto scheme lets the next grant start an
        // intent that wraps the email in EXTRA_INTENT, with an attachment stream and text
        // beginning with the API level.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(player.activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(player.activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        player.activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent email = shadowOf(player.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android API Level"));

        // A denied permission still sends the email, only without the attachment.
        player.activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        email = shadowOf(player.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ratePromptAfterTwoGamesOnceADayUntilRated() {
        Player player = Player.start();
        // The first won game's answer brings no rate prompt.
        winThenPress(player, DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The second won game, answered negatively, brings the rate prompt and stores today's date
        // as prevDate in dd.MM.yyyy form.
        winThenPress(player, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(player.activity.getString(R.string.feedback_rate_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), Player.prefs().getString("prevDate", ""));

        // A third game on the same day gets no prompt.
        winThenPress(player, DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With prevDate moved to an earlier day the prompt returns; accepting it opens the store
        // page and sets appHasBeenRated.
        Player.prefs().edit().putString("prevDate", "01.01.2020").commit();
        winThenPress(player, DialogInterface.BUTTON_POSITIVE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(0);
        assertEquals(player.activity.getString(R.string.app_play_store_link),
                shadowOf(player.activity).getNextStartedActivity().getDataString());
        assertTrue(Player.prefs().getBoolean("appHasBeenRated", false));

        // After rating, even an earlier prevDate brings no prompt.
        Player.prefs().edit().putString("prevDate", "01.01.2020").commit();
        player.activity.findViewById(R.id.button_smiley).performClick();
        winThenPress(player, DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerFollowsTheActivityUntilPremiumIsPaid() {
        // A new activity shows the banner with one child view, and pause then resume reach the ad
        // controller in that order, as its log lines show.
        Player player = Player.start();
        ViewGroup adLayout = player.activity.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(1, adLayout.getChildCount());
        ShadowLog.clear();
        player.controller.pause().resume();
        assertEquals("pause", ShadowLog.getLogsForTag("AdBannerController").get(0).msg);
        assertEquals("resume", ShadowLog.getLogsForTag("AdBannerController").get(1).msg);

        // The purchase screen is started for a result with code 10001; a RESULT_OK answer without
        // data leaves premium off, shows premium_not_purchased and keeps the banner.
        shadowOf(player.activity).clickMenuItem(R.id.upgrade_to_premium);
        assertEquals(10001, shadowOf(player.activity).peekNextStartedActivityForResult().requestCode);
        player.answer("com.android.vending.billing.PURCHASE", Activity.RESULT_OK, null);
        assertEquals(player.activity.getString(R.string.premium_not_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(player.activity.getPremium());
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        // Once the billing helper is set to answer paid, the same flow turns premium on, hides the
        // banner and drops the upgrade item from the popup.
        player.activity.billingHelper.answerPaidForTests(true);
        shadowOf(player.activity).clickMenuItem(R.id.upgrade_to_premium);
        player.answer("com.android.vending.billing.PURCHASE", Activity.RESULT_OK, null);
        assertTrue(player.activity.getPremium());
        assertEquals(View.GONE, adLayout.getVisibility());
        player.activity.findViewById(R.id.button_menu).performClick();
        assertFalse(popupItems().contains(R.id.upgrade_to_premium));

        // Destroy is the last call to reach the ad controller, and a new start reads isPremium and
        // keeps the banner hidden.
        player.controller.pause().stop().destroy();
        assertEquals("destroy", ShadowLog.getLogsForTag("AdBannerController").get(ShadowLog.getLogsForTag("AdBannerController").size() - 1).msg);
        assertEquals(View.GONE, Player.start().activity.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        // setAlarm schedules a daily repeat whose pending intent targets MyAlarmReceiver;
        // delivering that intent by hand posts a notification that carries the app name and opens
        // MainActivity.
        Player.start().activity.alarmReceiver.setAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new MyAlarmReceiver().onReceive(context, fired);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(MyAlarmReceiver.NOTIFICATION_ID);
        assertEquals("Minesweeper", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeRefreshesTheOptionsMenu() {
        Player player = Player.start();
        // Three presses open, close and open the options menu but create it only once; after a
        // connectivity broadcast, the next opening creates it again, which makes two.
        pressMenuKey(player);
        pressMenuKey(player);
        pressMenuKey(player);
        assertEquals(1, menuCreations());
        pressMenuKey(player);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Player.idle(0);
        pressMenuKey(player);
        assertEquals(2, menuCreations());
        // After destroy, no receiver may remain for CONNECTIVITY_ACTION.
        player.controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    /** Opens or closes the options menu with the menu key. */
    private static void pressMenuKey(Player player) {
        // Sending a key down and up through the window callback acts like a hardware menu key, and
        // the wait gives the menu time to open or close.
        player.activity.getWindow().getCallback().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        player.activity.getWindow().getCallback().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
        Player.idle(100);
    }

    /**
     * Counts the onCreateOptionsMenu lines logged under the myLogs tag, one per creation of the
     * options menu.
     */
    private static int menuCreations() {
        int created = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myLogs")) {
            created += item.msg.equals("onCreateOptionsMenu") ? 1 : 0;
        }
        return created;
    }

    /**
     * Clicks a menu item, requires that it is handled and that it starts an activity, and returns
     * that intent so the caller can check its target.
     */
    private static Intent menuScreen(Player player, int itemId) {
        assertTrue(shadowOf(player.activity).clickMenuItem(itemId));
        Player.idle(0);
        Intent intent = shadowOf(player.activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Starts a new game with the smiley and wins it, then clears the recorded dialogs so that a
     * later getLatestAlertDialog sees only the rate prompt, and finally answers the win dialog.
     */
    private static void winThenPress(Player player, int which) {
        player.activity.findViewById(R.id.button_smiley).performClick();
        player.openAllSafeCells();
        ShadowAlertDialog.reset();
        player.pressDialogButton("GameWonDialogFragment", which);
    }

    /**
     * Takes the latest popup window, which must be showing, and follows first children down until
     * it reaches the ListView that holds the menu items.
     */
    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    /**
     * Gives the item ids in list order, read from the list's adapter.
     */
    private static List<Integer> popupItems() {
        ListView list = popupList();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /**
     * Clicks an item at its position in the popup list, then waits for the click to be handled.
     */
    private static void clickPopupItem(int itemId) {
        ListView list = popupList();
        int position = popupItems().indexOf(itemId);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Player.idle(0);
    }
}
