/*
 * Wraps one private SharedPreferences file named "SwitchConfig". Instance and static methods reach
 * the same file, so a value written one way is read the other. Writes use commit(), which stores
 * the value before returning, and the result of commit is ignored.
 */
package com.rennedor.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's stored settings: the side of the live view's controls (set in SetActivity) and the
 * logo of the device that MainInterfaceActivity identified last.
 */
public class SwitchConfig {
    private static final String NAME = "SwitchConfig";
    private static final String TURN_LEFT_RIGHT = "turnLeftRight";
    private static final String BEBIRD_LOGO = "bebird_logo";

    private final SharedPreferences sp;

    public SwitchConfig(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** True puts the controls on the left. */
    public boolean readTurnLeftRight() {
        // False by default, which keeps the controls on the right until the setting is changed.
        return sp.getBoolean(TURN_LEFT_RIGHT, false);
    }

    public void writeTurnLeftRight(boolean left) {
        // The value is stored before this returns, so a SwitchConfig made afterwards reads it.
        sp.edit().putBoolean(TURN_LEFT_RIGHT, left).commit();
    }

    public static void writeBebird_logo(Context context, int logo) {
        // Static, so callers without a SwitchConfig instance can store the logo.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(BEBIRD_LOGO, logo).commit();
    }

    /** The stored logo, or 0 before any device was identified. */
    public static int readBebird_logo(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(BEBIRD_LOGO, 0);
    }

    /** The manifest's versionName. */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package isn't found the caller gets an empty string, not null.
            return "";
        }
    }
}
