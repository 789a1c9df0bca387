/*
 * Feeds status messages straight to MainActivity's handler and checks what each reading does to
 * the low-battery warnings, the minutes left, the Apps power flags and the unknown-level rule.
 * setUp builds the activity only as far as create, takes its private handler field by reflection
 * and sends a baseline reading. status() builds each reading, and because dispatchMessage calls
 * the handler on this thread, every assertion sees the result at once.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.rennedor.config.Apps;
import com.rennedor.images.ConnectHUD;
import com.rennedor.nativelibs.CmdSocket;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules of MainActivity's device status messages: 39 (a reading) and 40 (no answer). */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {
    /**
     * Values for the status bits; SCREEN and KEY are single bits, so they can be combined, as
     * SCREEN | 128 is below.
     */
    private static final int CHARGING = 0;
    private static final int NOT_CHARGING = 1;
    private static final int SCREEN = 1 << 3;
    private static final int KEY = 1 << 4;

    private Handler handler;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Apps.cmdSocket.stopRunKeyThread();
        Field field = MainActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        handler = (Handler) field.get(activity);
        CmdSocket.newEquipment = true;
        Apps.mLowPower = Apps.mLowPower2 = Apps.mLowPower10 = true;
        HomepageActivity.logo = 1;
        // A baseline reading of 50, above the 30 that re-arms the warnings, so each test starts
        // with none pending.
        status(50, NOT_CHARGING);
    }

    private void status(int battery, int bits) {
        // The status bits go in arg1 and the level, boxed, in obj, with 39 as the message code.
        handler.dispatchMessage(Message.obtain(handler, 39, bits, 0, battery));
    }

    @Test
    public void threeKeyOrScreenTriggersInARowWarnOfALowBattery() {
        status(20, KEY);
        status(20, KEY);
        // A reading without KEY restarts the count, so two more KEY readings are not enough; the
        // third in a row shows the ConnectHUD warning.
        status(20, CHARGING);
        status(20, KEY);
        status(20, KEY);
        assertNull("a reading without the trigger starts the count again", ShadowDialog.getLatestDialog());
        status(20, KEY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectHUD && dialog.isShowing());
        assertTrue(Apps.mFivePercent);
        assertFalse(Apps.mLowPower10);
        dialog.dismiss();
        status(20, KEY);
        status(20, KEY);
        status(20, KEY);
        assertTrue("no second warning until the level is above 30 again", dialog == ShadowDialog.getLatestDialog());

        // The reading of 50 re-arms the warnings; SCREEN with another bit set still counts, so
        // three SCREEN readings show a new warning.
        status(50, CHARGING);
        status(20, SCREEN);
        status(20, SCREEN | 128);
        status(20, SCREEN);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Apps.mTenPercent);
        assertFalse(Apps.mFivePercent);
        // Drains whatever count is left, so the sequence below starts from a cleared flag.
        while (Apps.mTenPercent) {
            status(20, CHARGING);
        }
        status(20, SCREEN);
        status(20, SCREEN);
        status(20, SCREEN);
        status(20, CHARGING);
        status(20, CHARGING);
        assertTrue(Apps.mTenPercent);
        status(20, CHARGING);
        assertFalse("three readings without the screen trigger clear it", Apps.mTenPercent);
    }

    @Test
    public void minutesLeftFollowTheLevelAndTheLogo() {
        status(10, CHARGING);
        assertEquals(18, HomepageActivity.tvMin);
        status(80, CHARGING);
        assertEquals(76, HomepageActivity.tvMin);
        assertEquals(80, HomepageActivity.tvBattery);
        // A reading of 100 changes the minutes to 90 but leaves the shown battery at 80.
        status(100, CHARGING);
        assertEquals(90, HomepageActivity.tvMin);
        assertEquals(80, HomepageActivity.tvBattery);

        HomepageActivity.logo = 5;
        status(10, CHARGING);
        assertEquals(7, HomepageActivity.tvMin);
        status(80, CHARGING);
        assertEquals(54, HomepageActivity.tvMin);
        status(100, CHARGING);
        assertEquals(68, HomepageActivity.tvMin);
    }

    @Test
    public void anOlderDevicesLevelStepsThePowerFlagsDownAndBackAbove30() {
        CmdSocket.newEquipment = false;
        status(10, 0);
        assertFalse(Apps.mLowPower10);
        assertFalse(Apps.mLowPower);
        assertTrue(Apps.mLowPower2);
        assertEquals(18, HomepageActivity.tvMin);
        status(2, 0);
        assertFalse(Apps.mLowPower2);
        // 30 is not above 30, so the flag stays off; 31 restores all three flags.
        status(30, 0);
        assertFalse(Apps.mLowPower10);
        status(31, 0);
        assertTrue(Apps.mLowPower && Apps.mLowPower2 && Apps.mLowPower10);
    }

    @Test
    public void twelvePollsWithoutAnAnswerMakeTheLevelUnknown() {
        for (int i = 0; i < 11; i++) {
            handler.dispatchMessage(Message.obtain(handler, 40));
        }
        // A reading restarts the count of misses, so only the twelfth miss in a row sets both
        // values to -2.
        status(50, CHARGING);
        for (int i = 0; i < 11; i++) {
            handler.dispatchMessage(Message.obtain(handler, 40));
        }
        assertEquals(50, HomepageActivity.tvBattery);
        handler.dispatchMessage(Message.obtain(handler, 40));
        assertEquals(-2, HomepageActivity.tvBattery);
        assertEquals(-2, HomepageActivity.tvMin);
        assertEquals(0, Apps.mReturnHome);
    }
}
