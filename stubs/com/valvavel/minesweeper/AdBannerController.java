// Stand-in for the ad banner (no ad service here): a plain placeholder banner in adLayout that
// follows the activity's lifecycle.
package com.valvavel.minesweeper;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adds a text banner that fills adLayout when built and removes it on destroy, while stop, pause
 * and resume only log.
 */
class AdBannerController implements AdController {
    private static final String TAG = "AdBannerController";
    private final ViewGroup adLayout;
    private final TextView banner;

    AdBannerController(Activity activity) {
        adLayout = activity.findViewById(R.id.adLayout);
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.parseColor("#FFF59D"));
        banner.setTextColor(Color.BLACK);
        adLayout.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        adLayout.removeView(banner);
    }
}
