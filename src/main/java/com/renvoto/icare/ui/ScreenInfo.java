package com.renvoto.icare.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display, in pixels.
 */
public class ScreenInfo {
    private DisplayMetrics dm;

    public ScreenInfo(Activity activity) {
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    // 屏幕高度（像素）
    public int getHeight() {
        return dm.heightPixels;
    }
}
