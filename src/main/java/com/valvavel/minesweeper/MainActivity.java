/*
 * Adds the launcher's own controls to the shared game screen: a saved flag-mode toggle, routing of
 * touches from the board's horizontal scroll view to the activity's gesture handling, a popup menu
 * and the premium purchase. onCreate applies the stored premium state before showing the ad, and
 * registers a ConnectivityReceiver for network changes.
 */
package com.valvavel.minesweeper;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.valvavel.minesweeper.util.ConnectivityReceiver;
import com.valvavel.minesweeper.util.IabHelper;

/**
 * The launcher: the game screen with its menu button, flag mode button, ad banner and premium
 * purchase.
 */
public class MainActivity extends GameActivity {
    /**
     * Product id handed to the billing helper; PURCHASE_REQUEST_CODE tags the purchase screen so
     * that its result can be told apart from others.
     */
    static final String PREMIUM_SKU = "premium";
    static final int PURCHASE_REQUEST_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPremium(appPrefs.getBoolean("isPremium", false));

        upperFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is saved at once, so the next start reads it back; in flag mode
                // closed cells show flag_unset instead of unopened.
                bigFlagSet = !bigFlagSet;
                savePrefBoolean("bigFlagSet", bigFlagSet);
                upperFlagButton.setImageResource(bigFlagSet ? R.drawable.big_flag_pressed : R.drawable.big_flag_unpressed);
                setUnrevealedImages(bigFlagSet ? R.drawable.flag_unset : R.drawable.unopened);
            }
        });

        // The board's scroll views hand every touch to the game's gesture detectors, which scroll
        // them, instead of scrolling by themselves. The detectors get the touch in screen
        // coordinates, since hScroll's own frame moves with vScroll's scrolling.
        findViewById(R.id.hScroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing vertical scroll view from taking the gesture over.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The copy is moved to screen coordinates and recycled after use, which leaves the
                // original event as it was; a touch at x 40 in a view whose raw x is 140 is passed
                // on at x 140.
                MotionEvent onScreen = MotionEvent.obtain(event);
                onScreen.offsetLocation(event.getRawX() - event.getX(), event.getRawY() - event.getY());
                boolean handled = onTouchEvent(onScreen);
                onScreen.recycle();
                return handled;
            }
        });

        showAd();

        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onMenuButtonClick(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.game_menu, popupMenu.getMenu());
        updateMenu(popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    protected boolean handleMenuItem(final MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.upgrade_to_premium) {
            return super.handleMenuItem(menuItem);
        }
        logAnalyticsEvent("upgrade_to_premium", "clicked");
        billingHelper.launchPurchaseFlow(this, PREMIUM_SKU, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean purchased) {
                        // A purchase turns premium on, stores it under isPremium for later starts
                        // and calls showAd again; a failed one only passes an error message to
                        // logError.
                        if (purchased) {
                            setPremium(true);
                            appPrefs.putBoolean("isPremium", true);
                            showAd();
                        } else {
                            logError(getString(R.string.premium_not_purchased));
                        }
                    }
                });
        return true;
    }
}
