// Stand-in for in-app billing (no billing service here): the purchase screen's answer is always
// "not paid"; only a test's own call to answerPaidForTests changes that.
package com.valvavel.minesweeper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tracks one purchase at a time: a launch stores its request code and listener, and a matching
 * result clears the listener before calling it, so each launch reports once.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean purchased);
    }

    private boolean debugLogging;
    private boolean paidForTests;
    private int purchaseRequestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void answerPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /**
     * Opens the purchase screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
        } catch (ActivityNotFoundException e) {
            handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        if (debugLogging) {
            Log.d(TAG, "purchase answer " + resultCode);
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        listener.onIabPurchaseFinished(paidForTests && resultCode == Activity.RESULT_OK);
        return true;
    }

    public void disposeWhenFinished() {
        purchaseListener = null;
    }
}
