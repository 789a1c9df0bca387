/*
 * Static fields that several screens and threads read and write directly. Nothing here
 * synchronises them, so their values are whatever the last writer left.
 */
package com.rennedor.config;

import com.rennedor.nativelibs.CmdSocket;

/**
 * State that the screens share: the device's address, the link that polls it, the device type
 * that MainInterfaceActivity finds and the battery flags that MainActivity keeps.
 */
public class Apps {
    /** The device's address. Every device call reads it. */
    public static String gIpAddr = "192.168.10.123";
    /**
     * One poller for the whole app; CmdSocket's setHandler and stopRunKeyThread start and end its
     * thread.
     */
    public static CmdSocket cmdSocket = new CmdSocket();

    /**
     * All false until a device type is found.
     */
    public static boolean ML_DEVICE_TYPE_B2 = false;
    public static boolean ML_DEVICE_TYPE_M9 = false;
    public static boolean ML_DEVICE_TYPE_T5 = false;
    public static boolean ML_DEVICE_TYPE_X7 = false;

    /**
     * These start true, and mCharging, mFivePercent and mTenPercent start false, until readings
     * from the device change them.
     */
    public static boolean mLowPower = true;
    public static boolean mLowPower2 = true;
    public static boolean mLowPower10 = true;
    public static boolean mCharging = false;
    public static boolean mFivePercent = false;
    public static boolean mTenPercent = false;
    /** Polls without an answer since the last reading. */
    public static int mReturnHome = 0;
    /** True for the focusing mode, false for wide angle. */
    public static boolean mSwitch = false;
    public static boolean mIsShowFPS = false;
    public static boolean mIsNeedAccelerator = true;
}
