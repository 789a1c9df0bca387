/*
 * Drives MainActivity against a CameraDevice. open() gets a device from Device.start with the
 * given options, launches the activity and waits for the live view, and the private helpers read
 * views, saved media and the next started screen. Each test clicks controls or sends device
 * commands before asserting. open() sets the shared device, controller and activity fields, so
 * every test calls it first, and several tests set static flags on Apps, HomepageActivity and
 * MainActivity that the activity reads.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.MyImageTextView;
import com.rennedor.images.RoundProgressBar1;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.StreamSelf;
import com.wdp.careu.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import device.CameraDevice;

/** MainActivity's jobs against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CameraDevice device;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Opens the live view on the stand-in and waits for its first frame (message 20). */
    private void open(String... options) throws Exception {
        device = Device.start(options);
        // True lets recording start; recordingWritesTheFramesAndCountsTheSeconds shows that false
        // refuses it, so the flag is set before the activity is built.
        Apps.mLowPower10 = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.waitFor(() -> view(R.id.iv_main_background).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() throws Exception {
        // The activity is stopped before the device is closed, and close() returns only after the
        // device's threads end, so the fixed ports are free for the next test's device.
        controller.pause().stop().destroy();
        device.close();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String word(int id) {
        // A MyImageTextView holds its label as child 1, a TextView, and this returns that label's
        // text.
        return ((TextView) ((MyImageTextView) view(id)).getChildAt(1)).getText().toString();
    }

    private File[] media(String suffix) {
        // Files in the media folder whose names end with the suffix; File.listFiles gives null,
        // not an empty array, when the folder is missing.
        return StreamSelf.mediaDir(activity).listFiles((dir, name) -> name.endsWith(suffix));
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void lostDeviceGoesBackToTheHomeScreen() throws Exception {
        open();
        device.close();
        Device.waitFor(activity::isFinishing);
        assertEquals(MainInterfaceActivity.class.getName(), nextScreen());
    }

    @Test
    public void photoSavesTheLatestFrame() throws Exception {
        open();
        view(R.id.iv_Main_TakePhoto).performClick();
        assertEquals(View.VISIBLE, view(R.id.main_iamge2).getVisibility());
        // The saved photo must decode at 640 pixels wide, the default frame width that
        // CameraDevice.stream draws.
        assertEquals(640, BitmapFactory.decodeFile(media(".jpg")[0].getPath()).getWidth());
        Device.idle();
        Device.idle();
        Device.idle();
        Device.idle();
        assertEquals(View.GONE, view(R.id.main_iamge2).getVisibility());
    }

    @Test
    public void recordingWritesTheFramesAndCountsTheSeconds() throws Exception {
        open();
        Apps.mLowPower10 = false;
        view(R.id.iv_Main_TakeVideo).performClick();
        Thread.sleep(300);
        Device.idle();
        assertEquals("no recording while the battery is low", 0, media(".mjpeg").length);

        Apps.mLowPower10 = true;
        view(R.id.iv_Main_TakeVideo).performClick();
        TextView time = (TextView) view(R.id.txt_Record_Time);
        Device.waitFor(() -> time.getVisibility() == View.VISIBLE);
        // The counter must reach 00:00:01 after one second; the next click stops the recording and
        // must hide the counter again.
        Device.waitFor(() -> "00:00:01".equals(time.getText().toString()));
        view(R.id.iv_Main_TakeVideo).performClick();
        Device.waitFor(() -> time.getVisibility() == View.INVISIBLE);
        byte[] video = Files.readAllBytes(media(".mjpeg")[0].toPath());
        int frames = 0;
        // Every JPEG starts with the bytes FF D8, so counting those pairs counts the frames
        // written; the stream sends one about every 100 ms, so a recording over a second should
        // hold more than five.
        for (int i = 0; i + 1 < video.length; i++) {
            if ((video[i] & 0xFF) == 0xFF && (video[i + 1] & 0xFF) == 0xD8) {
                frames++;
            }
        }
        assertTrue(frames > 5);
    }

    @Test
    public void recordingThatCannotBeWrittenSaysStorageIsFull() throws Exception {
        open();
        File dir = StreamSelf.mediaDir(activity);
        // delete() removes only an empty folder, and createNewFile must then succeed, leaving a
        // plain file where the media folder should be, so the recording cannot create its file and
        // the storage-full toast must appear.
        dir.delete();
        assertTrue(dir.createNewFile());
        view(R.id.iv_Main_TakeVideo).performClick();
        Device.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.SD_card_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceKeysTakeAPhotoAndStartARecording() throws Exception {
        open();
        // Each command sets the key byte of the device's next status answer: photo must save
        // exactly one .jpg, and record must show the counter.
        device.command("photo");
        Device.waitFor(() -> media(".jpg").length == 1);
        device.command("record");
        Device.waitFor(() -> view(R.id.txt_Record_Time).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordKeyIsRefusedForAPictureWiderThan1280() throws Exception {
        // The frames are 1600 by 1200 here, since the stream's height is three quarters of the
        // width; the record key must be refused with the toast and no .mjpeg file.
        open("--width", "1600");
        device.command("record");
        Device.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your video resolution is to big to record.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, media(".mjpeg").length);
    }

    @Test
    public void playbackAndSettingsStopTheRecordingAndOpenWithToplay() throws Exception {
        int[] buttons = {R.id.iv_Main_Playback, R.id.iv_Main_Setting};
        Class<?>[] screens = {PlaybackActivity.class, SetActivity.class};
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                // The @After tearDown runs only once, after the loop, so the first round's
                // activity and device are closed here; otherwise the second open() could not bind
                // the fixed ports still held by the first device.
                tearDown();
            }
            open();
            view(R.id.iv_Main_TakeVideo).performClick();
            Device.waitFor(() -> view(R.id.txt_Record_Time).getVisibility() == View.VISIBLE);
            view(buttons[i]).performClick();
            Device.waitFor(() -> view(R.id.txt_Record_Time).getVisibility() == View.INVISIBLE);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // getIntExtra returns the default 0 when the extra is missing, so 1 proves the screen
            // was opened with toplay set.
            assertEquals(1, next.getIntExtra("toplay", 0));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void rotateTurnsTheScreenAndTheNextStartKeepsIt() throws Exception {
        open();
        view(R.id.iv_Main_Rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(activity.getString(R.string.str_Vertical), word(R.id.iv_Main_Rotate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(MainActivity.class).setup().get().getRequestedOrientation());

        new SwitchConfig(activity).writeTurnLeftRight(true);
        // With the turn setting on and the landscape qualifier, the configuration change must lay
        // the left menu bar out vertically against the left edge, and the photo button
        // horizontally.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(R.id.layout_Left_Menubar)).getOrientation());
        assertTrue("menu on the side that the settings chose", ((RelativeLayout.LayoutParams)
                view(R.id.layout_Left_Menubar).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(R.id.iv_Main_TakePhoto)).getOrientation());
    }

    @Test
    public void focusingWideAngleAndSideSwapTheirIconsAndFlags() throws Exception {
        open();
        // Focusing and wide angle are two sides of Apps.mSwitch: each click sets the flag and
        // swaps both icons to the matching pair.
        view(R.id.iv_focusing).performClick();
        assertTrue(Apps.mSwitch);
        assertEquals(R.drawable.main_focusing1, drawable(R.id.iv_focusing));
        assertEquals(R.drawable.main_wideangle1, drawable(R.id.iv_wideangle));
        view(R.id.iv_wideangle).performClick();
        assertFalse(Apps.mSwitch);
        assertEquals(R.drawable.main_focusing, drawable(R.id.iv_focusing));
        assertEquals(R.drawable.main_wideangle, drawable(R.id.iv_wideangle));

        view(R.id.iv_image).performClick();
        assertTrue(MainActivity.angle);
        assertEquals(activity.getString(R.string.str_Left), word(R.id.iv_image));
        view(R.id.iv_image).performClick();
        assertFalse(MainActivity.angle);
        assertEquals(activity.getString(R.string.str_Right), word(R.id.iv_image));
    }

    @Test
    public void firstLaunchShowsTheGuideThenTapsShowAndHideTheControlsUnlessLocked() throws Exception {
        open();
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        // The guide adds one view to the decor view when the window gains focus, so its index is
        // the child count taken before; two taps on it must remove it again.
        int views = window.getChildCount();
        controller.windowFocusChanged(true);
        assertEquals(View.VISIBLE, view(R.id.main_guide).getVisibility());
        window.getChildAt(views).performClick();
        window.getChildAt(views).performClick();
        assertEquals(views, window.getChildCount());
        assertEquals(View.VISIBLE, view(R.id.tips_layout).getVisibility());
        view(R.id.iv_main_know).performClick();
        assertEquals(View.GONE, view(R.id.tips_layout).getVisibility());

        View surface = view(R.id.surfaceView);
        View menu = view(R.id.layout_Left_Menubar);
        surface.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The lock disables the controls, hides the menu and makes surface taps do nothing;
        // unlocking restores the controls and shows the menu, after which taps toggle it again.
        view(R.id.iv_main_lock).performClick();
        assertFalse(view(R.id.iv_Main_TakePhoto).isEnabled());
        assertEquals(View.GONE, menu.getVisibility());
        surface.performClick();
        assertEquals("taps do nothing while locked", View.GONE, menu.getVisibility());
        view(R.id.iv_main_lock).performClick();
        assertTrue(view(R.id.iv_Main_TakePhoto).isEnabled());
        assertEquals(View.VISIBLE, menu.getVisibility());
        surface.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // A second activity built after the guide was shown once must keep it hidden, so the shown
        // state outlives the first instance.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        assertEquals("the guide shows once", View.GONE, second.findViewById(R.id.main_guide).getVisibility());
    }

    @Test
    public void returnGoesToTheHomeScreen() throws Exception {
        open();
        view(R.id.iv_main_return).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainInterfaceActivity.class.getName(), nextScreen());
    }

    @Test
    public void statusPollsKeepTheBatteryAndAMissingAnswerCounts() throws Exception {
        open();
        // The minutes expected below, 60 at level 55, hold for logo 1; StatusRulesTest shows that
        // logo 5 gives fewer minutes for the same level.
        HomepageActivity.logo = 1;
        device.command("battery 55");
        Device.waitFor(() -> HomepageActivity.tvBattery == 55);
        // A device that answers with five bytes sets newEquipment; the --old device below answers
        // with three bytes and must clear it.
        assertTrue(CmdSocket.newEquipment);
        assertEquals(60, HomepageActivity.tvMin);
        device.close();
        Device.waitFor(() -> Apps.mReturnHome > 0);

        device = Device.start("--old");
        device.command("battery 44");
        Device.waitFor(() -> HomepageActivity.tvBattery == 44);
        assertFalse(CmdSocket.newEquipment);
    }

    @Test
    public void stopEndsTheRecordingAndThePolls() throws Exception {
        open();
        view(R.id.iv_Main_TakeVideo).performClick();
        Device.waitFor(() -> view(R.id.txt_Record_Time).getVisibility() == View.VISIBLE);
        // Stopping the activity must end the recording and stop the polls, so the battery of 33
        // set afterwards must not arrive within 1.6 s.
        controller.pause().stop();
        Device.waitFor(() -> view(R.id.txt_Record_Time).getVisibility() == View.INVISIBLE);
        device.command("battery 33");
        Thread.sleep(1600);
        Device.idle();
        assertTrue(HomepageActivity.tvBattery != 33);
        // Brought back to resumed so that tearDown's pause, stop and destroy start from a resumed
        // activity.
        controller.start().resume();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringShowsTheBatteryLevelAndBrightnessTheDeviceType() throws Exception {
        open();
        assertEquals(160 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        RoundProgressBar1 ring = (RoundProgressBar1) view(R.id.main_Battery);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ring.layout(0, 0, 100, 100);
        HomepageActivity.tvBattery = 50;
        ring.draw(new Canvas(bitmap));
        // At level 50 the ring's right side, pixel (92, 50), must be drawn green and its left
        // side, pixel (8, 50), left transparent; a level of -2 must leave the right side empty
        // too.
        assertEquals(Color.GREEN, bitmap.getPixel(92, 50));
        assertEquals(0, bitmap.getPixel(8, 50));
        HomepageActivity.tvBattery = -2;
        bitmap.eraseColor(0);
        ring.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(92, 50));
    }
}
