/*
 * Checks the splash screen: it shows its image, opens MainInterfaceActivity after between one and
 * two seconds and then finishes, opens nothing if it is paused and stopped first, and closes on
 * Back.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.wdp.careu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void opensTheHomeScreenAfterTheSplashAndFinishes() throws Exception {
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        assertNotNull(activity.findViewById(R.id.image));
        // Nothing may be started one second in; after the second sleep, two seconds in, the home
        // screen must have been started.
        Thread.sleep(1000);
        Device.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Thread.sleep(1000);
        Device.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainInterfaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftBeforeTheSplashEndsItOpensNothing() throws Exception {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Leaving before the delay ends must cancel the pending start, yet the activity must still
        // finish.
        controller.pause().stop();
        Thread.sleep(2000);
        Device.idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backClosesIt() {
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // A Back key press must finish the activity directly.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
