/*
 * Changes only the current window's brightness, not the system setting, and the change lasts as
 * long as that window.
 */
package com.rennedor.config;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtils {

    /**
     * Sets the brightness of this activity's window, from 0 (darkest) to 255 (brightest).
     */
    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Example: 128 gives about 0.50 and 255 gives 1.0.
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
