/*
 * Checks MainInterfaceActivity and the screens it opens: the home page fragment's battery text,
 * the storage permission request, the bottom buttons, the version popup, Back handling through the
 * shown fragment, and how the device's answers set the Apps type flags and the stored logo. Tests
 * that need a device keep it in the field so tearDown can close it. The other tests rely on static
 * values that the activity picks up when it is set up, so those values are written before setup.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.StreamSelf;
import com.wdp.careu.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.CameraDevice;

@RunWith(RobolectricTestRunner.class)
public class MainInterfaceActivityTest {
    private CameraDevice device;

    @After
    public void tearDown() throws Exception {
        // Skipped when no device was started, or when the test already closed it and cleared this
        // field.
        if (device != null) {
            device.close();
        }
    }

    private static String nextScreen(Activity activity) {
        // Robolectric hands out started intents in order, one per call, so each call reads the
        // next screen opened since the last call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homePageShowsTheBatteryAndStartsTheLiveView() {
        // Set before setup because the home page reads them when it is built; -2 below must show
        // as --.
        HomepageActivity.tvBattery = 85;
        HomepageActivity.tvMin = 76;
        MainInterfaceActivity activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        View page = activity.fragmentManager.findFragmentById(R.id.main_framelayout).getView();
        assertEquals("Battery: 85%", ((TextView) page.findViewById(R.id.tv_battery)).getText().toString());
        assertEquals("Minutes left: 76", ((TextView) page.findViewById(R.id.tv_min)).getText().toString());
        page.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity));

        HomepageActivity.tvBattery = -2;
        HomepageActivity.tvMin = -2;
        page = Robolectric.setupActivity(MainInterfaceActivity.class).fragmentManager
                .findFragmentById(R.id.main_framelayout).getView();
        assertEquals("Battery: --", ((TextView) page.findViewById(R.id.tv_battery)).getText().toString());
        assertEquals("Minutes left: --", ((TextView) page.findViewById(R.id.tv_min)).getText().toString());
    }

    @Test
    public void asksForTheStoragePermissionWhereItIsNotGranted() {
        MainInterfaceActivity activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        // Without the permission granted, setup must request WRITE_EXTERNAL_STORAGE; once it is
        // granted, a new activity must request nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(Robolectric.setupActivity(MainInterfaceActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void bottomButtonsOpenTheirScreens() {
        MainInterfaceActivity activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        // Each click starts one screen and nextScreen consumes it, so every assertion checks the
        // button just clicked.
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(ShoppingAvtivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.btn_gallery).performClick();
        assertEquals(PlaybackActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.btn_help).performClick();
        assertEquals(HelpActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void versionPopupShowsTheVersionAndCloses() {
        MainInterfaceActivity activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        activity.findViewById(R.id.btn_personal).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        assertEquals("Version:1.0", ((TextView) view.findViewById(R.id.tv_vs)).getText().toString());
        view.findViewById(R.id.iv_home_clos).performClick();
        assertFalse(popup.isShowing());
        // A second close on the closed popup must leave it closed without failing.
        view.findViewById(R.id.iv_home_clos).performClick();
        assertFalse(popup.isShowing());
    }

    /** A page that closes something of its own on Back. */
    public static class ClosingFragment extends Fragment implements FragmentBackHandler {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        /**
         * Returning true claims Back for the page, so the activity must stay open.
         */
        public boolean onBackPressed() {
            return true;
        }

        public void onWindowFocusChanged(boolean hasFocus) {
        }
    }

    @Test
    public void backGoesFirstToTheShownFragment() {
        MainInterfaceActivity activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        // The home page does not claim Back, so the activity finishes.
        activity.onBackPressed();
        assertTrue("the home page leaves Back to the activity", activity.isFinishing());

        activity = Robolectric.setupActivity(MainInterfaceActivity.class);
        activity.fragmentManager.beginTransaction().replace(R.id.main_framelayout, new ClosingFragment()).commit();
        // Runs the replace now so that ClosingFragment is the shown page when Back is pressed.
        activity.fragmentManager.executePendingTransactions();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumingIdentifiesTheDeviceAndTheHomePageReadsItsLogo() throws Exception {
        device = Device.start("--version", "71203", "--model", "9", "15");
        // Set beforehand so the assertion below proves that resuming cleared it once the device
        // answered with version 71203 and model pair 9, 15.
        Apps.ML_DEVICE_TYPE_X7 = true;
        ActivityController<MainInterfaceActivity> controller = Robolectric.buildActivity(MainInterfaceActivity.class).setup();
        Device.waitFor(() -> Apps.ML_DEVICE_TYPE_M9);
        assertFalse(Apps.ML_DEVICE_TYPE_X7);
        assertEquals(1, SwitchConfig.readBebird_logo(controller.get()));

        HomepageActivity.logo = 0;
        // A new activity reads the stored logo into HomepageActivity.logo when its window gains
        // focus.
        Robolectric.buildActivity(MainInterfaceActivity.class).setup().windowFocusChanged(true);
        assertEquals(1, HomepageActivity.logo);
    }

    @Test
    public void eachVersionAndModelGivesItsTypeAndLogo() throws Exception {
        // Each row is a version, a model pair and the expected logo. The matching flag is X7 for
        // logo 5, B2 for 2 and T5 for 4, and M9 must always end false. For example, the row 72001,
        // 9, 15 expects logo 2, B2 true, and X7, T5 and M9 false.
        String[][] cases = {{"71203", "1", "1", "5"}, {"70100", "9", "15", "5"}, {"72001", "9", "15", "2"},
                {"73001", "9", "15", "4"}};
        for (String[] c : cases) {
            device = Device.start("--version", c[0], "--model", c[1], c[2]);
            Apps.ML_DEVICE_TYPE_M9 = true;
            // The logo is reset to 0 and M9 set true so that the wait below sees a new write and
            // the last assertion sees M9 cleared.
            SwitchConfig.writeBebird_logo(RuntimeEnvironment.getApplication(), 0);
            Robolectric.buildActivity(MainInterfaceActivity.class).setup();
            Device.waitFor(() -> SwitchConfig.readBebird_logo(RuntimeEnvironment.getApplication()) != 0);
            assertEquals(c[0], c[3], "" + SwitchConfig.readBebird_logo(RuntimeEnvironment.getApplication()));
            assertEquals(c[0], c[3].equals("5"), Apps.ML_DEVICE_TYPE_X7);
            assertEquals(c[0], c[3].equals("2"), Apps.ML_DEVICE_TYPE_B2);
            assertEquals(c[0], c[3].equals("4"), Apps.ML_DEVICE_TYPE_T5);
            assertFalse(c[0], Apps.ML_DEVICE_TYPE_M9);
            // Closing each device frees its fixed ports for the next row's device; the field is
            // cleared after the loop so that tearDown does not close the last one again.
            device.close();
        }
        device = null;
    }

    @Test
    public void withoutADeviceTheTypeAndLogoStay() throws Exception {
        // No device is started, so requests to the loopback address go unanswered; after 1.5 s the
        // flags and stored logo must still be as set here.
        Apps.gIpAddr = "127.0.0.1";
        Apps.ML_DEVICE_TYPE_B2 = true;
        Apps.ML_DEVICE_TYPE_M9 = false;
        SwitchConfig.writeBebird_logo(RuntimeEnvironment.getApplication(), 2);
        Robolectric.buildActivity(MainInterfaceActivity.class).setup();
        Thread.sleep(1500);
        Device.idle();
        assertTrue(Apps.ML_DEVICE_TYPE_B2);
        assertFalse(Apps.ML_DEVICE_TYPE_M9);
        assertEquals(2, SwitchConfig.readBebird_logo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void playbackListsTheSavedFilesNewestFirst() throws Exception {
        MainInterfaceActivity home = Robolectric.setupActivity(MainInterfaceActivity.class);
        home.findViewById(R.id.btn_gallery).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The intent from the gallery click is reused so that the playback screen opens as it
        // would from home; the list is read at setup, so a new activity is built after the files
        // are made.
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        ListView list = (ListView) playback.findViewById(R.id.lv_media);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.tv_empty).getVisibility());

        File dir = StreamSelf.mediaDir(home);
        dir.mkdirs();
        assertTrue(new File(dir, "20261215_101010_000.jpg").createNewFile());
        assertTrue(new File(dir, "20261215_111111_000.mjpeg").createNewFile());
        playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        list = (ListView) playback.findViewById(R.id.lv_media);
        // Names that sort later come first, so the .mjpeg file heads the list.
        assertEquals("20261215_111111_000.mjpeg", list.getItemAtPosition(0));
        assertEquals("20261215_101010_000.jpg", list.getItemAtPosition(1));
        assertEquals(View.GONE, playback.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void settingsSwitchIsReadBack() {
        SetActivity activity = Robolectric.setupActivity(SetActivity.class);
        Switch turn = (Switch) activity.findViewById(R.id.sw_turn_left_right);
        // The switch starts off, and one click must store true for readTurnLeftRight.
        assertFalse(turn.isChecked());
        turn.performClick();
        assertTrue(new SwitchConfig(activity).readTurnLeftRight());
    }
}
