/*
 * Shows a live stream in mSurfaceView and lets the user take photos, start and stop recordings,
 * rotate the screen, lock the controls, and leave for playback, settings or MainInterfaceActivity.
 * The chosen orientation is kept in SharedPreferences and applied again in onCreate and onResume.
 * Every layout size comes from the screen size read once in onCreate. One Handler takes messages
 * from StreamSelf, the shared command socket and the repeating timer task. Those messages drive
 * the recording clock, and they turn device status into the shared flags in Apps and the battery
 * values in HomepageActivity. The stream starts in onResume, stops in onStop and is released in
 * onDestroy.
 */
package com.rennedor.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wdp.careu.R;
import com.rennedor.config.Apps;
import com.rennedor.config.BrightnessUtils;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.BrightImageView;
import com.rennedor.images.ConnectHUD;
import com.rennedor.images.ConnectHUD1;
import com.rennedor.images.ConnectHUD2;
import com.rennedor.images.MyImageTextView;
import com.rennedor.images.MySurfaceView;
import com.rennedor.images.RoundProgressBar1;
import com.rennedor.images.ZProgressHUD;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    private MySurfaceView mSurfaceView;
    private StreamSelf mStreamSelf;
    private NativeLibs mNativeLibs;

    private ImageView iv_Main_Setting;
    /**
     * True while a recording is thought to be running. Each takeRecord call toggles the recording,
     * so every call site flips this flag at the same time to keep the two in step.
     */
    private boolean isvideo = false;
    private TextView txt_Main_RecordTime;
    private TextView txt_Main_RecordTime1;
    private TextView txt_Main_FPS;
    /**
     * Seconds counted in the current recording. initTime and message 17 set it to zero, and
     * setTime or setRecTime add one per tick.
     */
    private int recTime;
    private boolean isScreen = false;

    /**
     * Static, so it outlives recreation when the orientation changes. It decides which image and
     * label iamge shows in both layouts, and onDestroy sets it back to false.
     */
    public static boolean angle = false;
    public static boolean isPhotograph;
    private boolean mLowPower = true;
    private List<Integer> batVals = new ArrayList<Integer>();
    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    List<Integer> list2 = new ArrayList<Integer>();
    private int count = 0;
    /**
     * Created in onCreate and used by startShowTimer. stopTimer cancels it and sets it to null in
     * onDestroy.
     */
    private Timer showTimer;
    private ShowTimerTask showTimerTask;
    private ImageView iv_main_guide;
    private boolean hasGerResolution = false;
    private RelativeLayout rec_relativelayout;
    private RelativeLayout rec1_relativelayout;
    private boolean isDisplay = true;
    private ZProgressHUD progressHUD = null;
    private ConnectHUD connectHUD = null;
    private ConnectHUD1 connectHUD1 = null;
    private ConnectHUD2 connectHUD2 = null;
    private Timer timer = null;
    private int mReturn = 0;
    private boolean isRunning = true;
    private ImageView iv_main_return;
    private GuideView guideView;
    private GuideView guideView2;

    private RelativeLayout btn_relativelayout;
    private ValueAnimator valueAnimator = null;
    /**
     * True while the controls are enabled and visible. widgetInit sets it to true, and the lock
     * button toggles it.
     */
    private boolean mLock = false;
    private RelativeLayout tips_layout;
    private MyImageTextView iamge;
    private ImageView iv_Main_Background;
    private TextView text_rec;
    private TextView oval;
    private TextView oval1;
    private TextView text_rec1;
    private long mKeyTime;
    private ImageView iv_main_know;
    private ImageView iv_switch_h;
    private ImageView iv_switch_r;
    private ImageView main_iamge2;
    private ImageView iv_focusing;
    private ImageView iv_wideangle;
    private BrightImageView iv_main_lock;
    private MyImageTextView iv_Main_Playback;
    private MyImageTextView iv_Main_Rotate;
    private MyImageTextView iv_Main_TakePhoto;
    private MyImageTextView iv_Main_TakeVideo;
    final Handler mViewHandler = new Handler();
    private LinearLayout layout_Left_Menubar;
    private ImageView iv_show_view;
    private RoundProgressBar1 roundProgressBar1;
    private SwitchConfig mSwitchConfig;
    private ImageView iv_Main_iamge;
    private ImageView iv_Main_iamge1;
    private ImageView iv_Main_iamge2;
    private int mSecond = 10000;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            gone();

        }
    };

    /**
     * One listener serves every view registered in widgetInit and picks its action from the view
     * id. Ids with no case fall through to the default and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_Main_Playback:
                    // If a recording is running, it is stopped here before startIntent finishes
                    // this activity. Otherwise onStop would be the first place to end it.
                    if (isvideo) {
                        mStreamSelf.takeRecord();
                        isvideo = false;
                    }
                    startIntent(MainActivity.this, PlaybackActivity.class);
                    break;
                case R.id.iv_Main_Rotate:
                    // Reads the current orientation and requests the other one. It then relabels
                    // the button and stores the new choice, so onCreate and onResume bring it
                    // back. Example: in portrait it requests landscape, sets str_Vertical and
                    // stores true.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        iv_Main_Rotate.setText(R.string.str_Horizontal);
                        setDirection(false);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        iv_Main_Rotate.setText(R.string.str_Vertical);
                        setDirection(true);
                    }
                    break;
                case R.id.iv_Main_Setting:
                    if (isvideo) {
                        mStreamSelf.takeRecord();
                        isvideo = false;
                    }
                    startIntent(MainActivity.this, SetActivity.class);
                    break;
                case R.id.iv_Main_TakePhoto:
                    // After asking the stream for a photo, main_iamge2 is shown for 200 ms as
                    // visual feedback and then hidden again by the posted runnable.
                    mStreamSelf.takePhoto();
                    main_iamge2.setVisibility(View.VISIBLE);
                    iv_Main_TakePhoto.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_iamge2.setVisibility(View.GONE);
                        }
                    }, 200);
                    break;
                case R.id.iv_Main_TakeVideo:
                    // Recording can only be toggled while Apps.mLowPower10 is true. The status
                    // handling below clears that flag at low battery or on a trigger while
                    // charging, and sets it again above 30 percent.
                    if (Apps.mLowPower10) {
                        // Both branches call takeRecord because it toggles. Only the value stored
                        // in isvideo differs.
                        if (isvideo) {
                            mStreamSelf.takeRecord();
                            isvideo = false;
                        } else {
                            mStreamSelf.takeRecord();
                            isvideo = true;
                        }
                    }
                    break;
                case R.id.iv_focusing:
                    Locale locale = getResources().getConfiguration().locale;
                    // Sets Apps.mSwitch to true and swaps both mode images to their alternate
                    // drawables. The iv_wideangle case below does the reverse.
                    Apps.mSwitch = true;
                    iv_wideangle.setImageResource(R.drawable.main_wideangle1);
                    iv_focusing.setImageResource(R.drawable.main_focusing1);
                    locale.getLanguage();
                    break;
                case R.id.iv_image:
                    // Toggles the static angle flag and updates iamge to match.
                    // onConfigurationChanged reads the same flag to restore the image and label
                    // after rotation.
                    if (!angle) {
                        angle = true;
                        iamge.setImgResource(R.drawable.main_iamge2);
                        iamge.setText(R.string.str_Left);
                    } else {
                        angle = false;
                        iamge.setImgResource(R.drawable.main_iamge);
                        iamge.setText(R.string.str_Right);
                    }
                    break;
                case R.id.iv_main_know:
                    // Closes the guide image and the tips layout shown at the end of setGuideView,
                    // then passes the menu bar, button bar and return button to the surface view.
                    iv_main_guide.setVisibility(View.GONE);
                    tips_layout.setVisibility(View.GONE);
                    mSurfaceView.setLayout(layout_Left_Menubar, btn_relativelayout, iv_main_return);
                    break;
                case R.id.iv_main_lock:
                    // When mLock is true (unlocked), a click disables and hides the controls and
                    // calls setStatus1(3). Otherwise it enables and shows them and calls
                    // setStatus1(0). iv_main_lock itself is never disabled here, so the controls
                    // can always be unlocked again.
                    if (mLock) {
                        mLock = false;
                        iv_main_lock.setImageResource(R.drawable.play_lock);
                        iv_main_return.setEnabled(false);
                        iv_wideangle.setEnabled(false);
                        iv_focusing.setEnabled(false);
                        iv_Main_Rotate.setEnabled(false);
                        iamge.setEnabled(false);
                        iv_Main_TakePhoto.setEnabled(false);
                        iv_Main_TakeVideo.setEnabled(false);
                        iv_Main_Playback.setEnabled(false);
                        btn_relativelayout.setVisibility(View.GONE);
                        layout_Left_Menubar.setVisibility(View.GONE);
                        iv_main_return.setVisibility(View.GONE);
                        gone();
                        mSurfaceView.setStatus1(3);
                    } else {
                        iv_main_lock.setImageResource(R.drawable.play_unlock);
                        mLock = true;
                        iv_main_return.setEnabled(true);
                        iv_wideangle.setEnabled(true);
                        iv_focusing.setEnabled(true);
                        iv_Main_Rotate.setEnabled(true);
                        iamge.setEnabled(true);
                        iv_Main_TakePhoto.setEnabled(true);
                        iv_Main_TakeVideo.setEnabled(true);
                        iv_Main_Playback.setEnabled(true);
                        btn_relativelayout.setVisibility(View.VISIBLE);
                        layout_Left_Menubar.setVisibility(View.VISIBLE);
                        iv_main_return.setVisibility(View.VISIBLE);
                        visible();
                        mSurfaceView.setStatus1(0);
                    }
                    break;
                case R.id.iv_main_return:
                    // The return button goes through onBackPressed, which also clears isRunning
                    // and opens MainInterfaceActivity.
                    onBackPressed();
                    break;
                case R.id.iv_wideangle:
                    getResources().getConfiguration().locale.getLanguage();
                    Apps.mSwitch = false;
                    iv_wideangle.setImageResource(R.drawable.main_wideangle);
                    iv_focusing.setImageResource(R.drawable.main_focusing);
                    Apps.mSwitch = false;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Static counters for the flag bits in status message 39. Their values survive from one
     * instance of this activity to the next.
     */
    private static int screenTriggerCount = 0;
    private static int keyTriggerCount = 0;
    private static int screenTriggerMisses = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored orientation before the layout is inflated. With no stored value,
        // getDirection returns false and portrait is used.
        if (getDirection()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

        // Keeps the display on while this window is shown, so the screen does not turn off during
        // a stream or recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

//  手机屏幕的宽
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once, in the orientation the activity was created in. onConfigurationChanged reuses
        // these values instead of reading them again. Example: created in portrait at 1080x1920,
        // the landscape branch makes btn_relativelayout 576 px wide, which is 0.30 of 1920.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The brightness value passed depends on the Apps.ML_DEVICE_TYPE_M9 flag: 180 when it is
        // set, 160 otherwise.
        BrightnessUtils.setBrightness(this, Apps.ML_DEVICE_TYPE_M9 ? 180 : 160);
        mSwitchConfig = new SwitchConfig(this);
        mSurfaceView = (MySurfaceView) findViewById(R.id.surfaceView);
        mNativeLibs = new NativeLibs();
        // StreamSelf posts its events to handler, so they reach handleMessage below.
        // mSwitchConfig, mSurfaceView and the screen size must all be set before widgetInit,
        // because it reads each of them.
        mStreamSelf = new StreamSelf(getApplicationContext(), mSurfaceView, handler);
        widgetInit();

        showTimer = new Timer();

        // The shared command socket sends its messages to the same handler, including the status
        // messages 39 and 40.
        Apps.cmdSocket.setHandler(handler);
    }

    private int screenWidth;
    private int screenHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams params1;
        RelativeLayout.LayoutParams params2;
        RelativeLayout.LayoutParams params3;
        RelativeLayout.LayoutParams params4;
        RelativeLayout.LayoutParams params5;
        RelativeLayout.LayoutParams params6;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example with screenHeight 1920 and screenWidth 1080: the width is 576 and the height
            // is (int)(192/1.8)=106. The left margin is 96 and the top margin is (int)(108/5)=21.
            params = new RelativeLayout.LayoutParams((int) (screenHeight * 0.30), (int) (screenHeight * 0.10 / 1.8));
            params.addRule(RelativeLayout.ALIGN_TOP);
            params.leftMargin = (int) (screenHeight * 0.10 / 2);
            params.topMargin = (int) (screenWidth * 0.10 / 5);
            btn_relativelayout.setLayoutParams(params);
            params1 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.12), (int) (screenHeight * 0.10));
            iv_wideangle.setLayoutParams(params1);
            params2 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.12), (int) (screenHeight * 0.10));
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_wideangle);
            iv_focusing.setLayoutParams(params2);
            params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.topMargin = (int) (screenWidth * 0.10 / 3);
            params3.leftMargin = (int) (screenHeight * 0.10 / 2);
            params3.addRule(RelativeLayout.BELOW, R.id.btn_relativelayout);
            rec1_relativelayout.setLayoutParams(params3);
            params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.LEFT_OF);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            iv_main_lock.setLayoutParams(params4);
            params5 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params5.addRule(RelativeLayout.CENTER_IN_PARENT);
            roundProgressBar1.setLayoutParams(params5);
            layout_Left_Menubar.setOrientation(LinearLayout.VERTICAL);
            params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // readTurnLeftRight chooses the side for the vertical menu bar: true pins it to the
            // left edge, false to the right.
            if (mSwitchConfig.readTurnLeftRight()) {
                params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            layout_Left_Menubar.setLayoutParams(params6);
            iamge.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_Rotate.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_Playback.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_TakeVideo.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_TakePhoto.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_TakeVideo.setOrientation1(LinearLayout.HORIZONTAL);
            iv_Main_Rotate.setLeft();
            iv_Main_TakePhoto.setLeft();
            iamge.setLeft();
            iv_Main_Playback.setLeft();
            iv_Main_TakeVideo.setLeft();
            iv_Main_Rotate.setText(R.string.str_Vertical);
            // The image and label come from the static angle flag, so the current choice survives
            // the relayout.
            if (angle) {
                iamge.setText(R.string.str_Left);
                iamge.setImgResource(R.drawable.main_iamge2);
            } else {
                iamge.setText(R.string.str_Right);
                iamge.setImgResource(R.drawable.main_iamge);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example with screenWidth 1080: the button bar is 1080x270 with a top margin of
            // (int)118.8=118.
            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 4);
            params.addRule(RelativeLayout.ALIGN_TOP);
            params.topMargin = (int) (screenWidth * 0.11);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btn_relativelayout.setLayoutParams(params);
            // screenWidth / 4 is integer division, done before the multiply. For 1080 this gives
            // 270, and (int)(270*0.8)=216 px tall.
            params1 = new RelativeLayout.LayoutParams(screenWidth / 4, (int) (screenWidth / 4 * 0.8));
            iv_wideangle.setLayoutParams(params1);
            params2 = new RelativeLayout.LayoutParams(screenWidth / 4, (int) (screenWidth / 4 * 0.8));
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_wideangle);

            iv_focusing.setLayoutParams(params2);
            params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.topMargin = (int) (screenWidth * 0.12);
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);

            rec1_relativelayout.setLayoutParams(params3);
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_rotate);
            params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iv_main_lock.setLayoutParams(params4);
            params5 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params5.addRule(RelativeLayout.CENTER_IN_PARENT);
            roundProgressBar1.setLayoutParams(params5);
            layout_Left_Menubar.setOrientation(LinearLayout.HORIZONTAL);
            layout_Left_Menubar.setGravity(Gravity.CENTER_VERTICAL);
            params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_Left_Menubar.setLayoutParams(params6);
            iamge.setOrientation1(LinearLayout.VERTICAL);
            iv_Main_Rotate.setOrientation1(LinearLayout.VERTICAL);
            iv_Main_Playback.setOrientation1(LinearLayout.VERTICAL);
            iv_Main_TakeVideo.setOrientation1(LinearLayout.VERTICAL);
            iv_Main_TakePhoto.setOrientation1(LinearLayout.VERTICAL);
            // The second setText below replaces this one, so in portrait the rotate button ends up
            // showing str_Horizontal.
            iv_Main_Rotate.setText(R.string.str_Vertical);
            iv_Main_Rotate.setInit();
            iv_Main_TakeVideo.setInit();
            iv_Main_TakePhoto.setInit();
            iamge.setInit();
            iv_Main_Playback.setInit();
            iv_Main_Rotate.setImgResource(R.drawable.main_rotate);
            iv_Main_Rotate.setText(R.string.str_Horizontal);
            if (angle) {
                iamge.setText(R.string.str_Left);
                iamge.setImgResource(R.drawable.main_iamge2);
            } else {
                iamge.setText(R.string.str_Right);
                iamge.setImgResource(R.drawable.main_iamge);
            }
        }
    }


    /**
     * A cancelled Timer cannot schedule again, so the reference is dropped. The only call is from
     * onDestroy.
     */
    private void stopTimer() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
    }

    /**
     * Binds the views and registers clickListener on them. It then sets the starting layout from
     * the stored orientation and enables the controls. It needs screenWidth, mSurfaceView and
     * mSwitchConfig to be set first.
     */
    private void widgetInit() {
        iv_Main_Background = (ImageView) findViewById(R.id.iv_main_background);
        iv_Main_TakePhoto = (MyImageTextView) findViewById(R.id.iv_Main_TakePhoto);
        iv_Main_TakePhoto.setOnClickListener(clickListener);
        iv_Main_TakeVideo = (MyImageTextView) findViewById(R.id.iv_Main_TakeVideo);
        iv_Main_TakeVideo.setOnClickListener(clickListener);
        iv_Main_Playback = (MyImageTextView) findViewById(R.id.iv_Main_Playback);
        iv_Main_Playback.setOnClickListener(clickListener);
        iv_Main_Rotate = (MyImageTextView) findViewById(R.id.iv_Main_Rotate);
        iv_Main_Rotate.setOnClickListener(clickListener);
        iv_Main_Setting = (ImageView) findViewById(R.id.iv_Main_Setting);
        iv_Main_Setting.setOnClickListener(clickListener);
        txt_Main_RecordTime = (TextView) findViewById(R.id.txt_Record_Time);
        iv_main_lock = (BrightImageView) findViewById(R.id.iv_main_lock);
        iv_main_lock.setOnClickListener(clickListener);
        txt_Main_FPS = (TextView) findViewById(R.id.txt_FPS);
        iv_main_return = (ImageView) findViewById(R.id.iv_main_return);
        text_rec = (TextView) findViewById(R.id.text_rec);
        oval = (TextView) findViewById(R.id.oval);
        text_rec = (TextView) findViewById(R.id.text_rec);

        oval1 = (TextView) findViewById(R.id.oval1);
        text_rec1 = (TextView) findViewById(R.id.text_rec1);
        txt_Main_RecordTime1 = (TextView) findViewById(R.id.txt_Record_Time1);

        iamge = (MyImageTextView) findViewById(R.id.iv_image);
        main_iamge2 = (ImageView) findViewById(R.id.main_iamge2);
        iv_main_guide = (ImageView) findViewById(R.id.main_guide);
        iv_wideangle = (ImageView) findViewById(R.id.iv_wideangle);
        iv_focusing = (ImageView) findViewById(R.id.iv_focusing);
        iv_main_know = (ImageView) findViewById(R.id.iv_main_know);
        iv_focusing.setOnClickListener(clickListener);
        iv_wideangle.setOnClickListener(clickListener);
        iv_main_know.setOnClickListener(clickListener);
        iamge.setOnClickListener(clickListener);
        iv_main_return.setOnClickListener(clickListener);
        layout_Left_Menubar = (LinearLayout) findViewById(R.id.layout_Left_Menubar);
        rec_relativelayout = (RelativeLayout) findViewById(R.id.rec_relativelayout);
        tips_layout = (RelativeLayout) findViewById(R.id.tips_layout);
        rec1_relativelayout = (RelativeLayout) findViewById(R.id.rec1_relativelayout);
        btn_relativelayout = (RelativeLayout) findViewById(R.id.btn_relativelayout);
        iv_show_view = (ImageView) findViewById(R.id.iv_show_view);
        iv_show_view.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example with screenWidth 1080: the left margin is (int)(1080/2.8)=385. The top margin
        // uses the integer 1080/2=540, giving (int)(540*0.23)=124.
        params.leftMargin = (int) (screenWidth / 2.8);
        params.topMargin = (int) (screenWidth / 2 * 0.23);
        rec_relativelayout.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.topMargin = (int) (screenWidth * 0.12);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rec1_relativelayout.setLayoutParams(params1);


        roundProgressBar1 = (RoundProgressBar1) findViewById(R.id.main_Battery);
        RelativeLayout.LayoutParams params2;
        // In both orientations the surface view is a square, screenWidth on each side, centred in
        // its parent.
        if (!getDirection()) {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_rotate);
            iv_Main_Rotate.setText(R.string.str_Horizontal);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params3);
        } else {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_rotate1);
            iv_Main_Rotate.setText(R.string.str_Vertical);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params3);
        }
        RelativeLayout.LayoutParams params3;
        RelativeLayout.LayoutParams params5;
        // Only a portrait start resizes these views here. In a landscape start they keep their
        // inflated layout until onConfigurationChanged runs.
        if (!getDirection()) {
            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 4);
            params.addRule(RelativeLayout.ALIGN_TOP);
            params.topMargin = (int) (screenWidth * 0.11);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btn_relativelayout.setLayoutParams(params);
            params1 = new RelativeLayout.LayoutParams(screenWidth / 4, (int) (screenWidth / 4 * 0.8));
            iv_wideangle.setLayoutParams(params1);
            params2 = new RelativeLayout.LayoutParams(screenWidth / 4, (int) (screenWidth / 4 * 0.8));
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_wideangle);

            iv_focusing.setLayoutParams(params2);
            params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.topMargin = (int) (screenWidth * 0.12);
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rec1_relativelayout.setLayoutParams(params3);
            params5 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params5.addRule(RelativeLayout.CENTER_IN_PARENT);
            roundProgressBar1.setLayoutParams(params5);
        }

        params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        if (mSwitchConfig.readTurnLeftRight()) {
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // mLock is an instance field that starts false, and widgetInit is only called from
        // onCreate. So the else branch runs here, which enables every control and sets mLock to
        // true.
        if (mLock) {
            mLock = false;
            iv_main_lock.setImageResource(R.drawable.play_lock);
            iv_main_return.setEnabled(false);
            iv_wideangle.setEnabled(false);
            iv_focusing.setEnabled(false);
            iv_Main_Rotate.setEnabled(false);
            iamge.setEnabled(false);
            iv_Main_TakePhoto.setEnabled(false);
            iv_Main_TakeVideo.setEnabled(false);
            iv_Main_Playback.setEnabled(false);
        } else {
            iv_main_lock.setImageResource(R.drawable.play_unlock);
            mLock = true;
            iv_main_return.setEnabled(true);
            iv_wideangle.setEnabled(true);
            iv_focusing.setEnabled(true);
            iv_Main_Rotate.setEnabled(true);
            iamge.setEnabled(true);
            iv_Main_TakePhoto.setEnabled(true);
            iv_Main_TakeVideo.setEnabled(true);
            iv_Main_Playback.setEnabled(true);
        }
    }

    //    根据屏幕大小 和 摄像头引导按钮位置显示操作引导

    private void setGuideView() {

        // Builds two guide overlays that run one after the other. The first points at the rotate
        // button. Clicking it shows the second, which points at iamge. Clicking that one shows
        // tips_layout, and its iv_main_know button then closes the tips.
        ImageView iv_right = new ImageView(this);
        iv_right.setImageResource(R.drawable.iv_switch_h);
        iv_right.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView iv_left = new ImageView(this);
        iv_left.setImageResource(R.drawable.iv_switch_r);
        iv_left.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        iv_main_guide.setVisibility(View.VISIBLE);

        guideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(iv_Main_Rotate)
                .setCustomGuideView(iv_right)
                .setDirction(GuideView.Direction.RIGHT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.transparent2))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                        iv_Main_Rotate.setVisibility(View.VISIBLE);
                        iamge.setVisibility(View.INVISIBLE);
                    }
                })
                .build();

        guideView2 = GuideView.Builder
                .newInstance(this)
                .setTargetView(iamge)
                .setCustomGuideView(iv_left)
                .setDirction(GuideView.Direction.RIGHT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.transparent2))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        iamge.setVisibility(View.VISIBLE);
                        tips_layout.setVisibility(View.VISIBLE);

                    }
                })
                .build();

        // The rotate button is hidden while its own guide is showing. The first guide's callback
        // makes it visible again.
        iv_Main_Rotate.setVisibility(View.INVISIBLE);
        guideView.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide shows on the first launch only, once the buttons have their places.
        if (hasFocus && getFirst()) {
            setFirst(false);
            setGuideView();
        }
    }

    //    收起按钮
    private void gone() {
        // Hides the main action buttons and the return button. iamge and iv_main_lock are not in
        // this list, so they stay visible.
        iv_Main_Rotate.setVisibility(View.GONE);
        iv_Main_TakePhoto.setVisibility(View.GONE);
        iv_Main_TakeVideo.setVisibility(View.GONE);
        iv_Main_Playback.setVisibility(View.GONE);
        iv_wideangle.setVisibility(View.GONE);
        iv_focusing.setVisibility(View.GONE);
        iv_main_return.setVisibility(View.GONE);

    }

    //    显示按钮
    private void visible() {
        iv_Main_Rotate.setVisibility(View.VISIBLE);
        iv_Main_TakePhoto.setVisibility(View.VISIBLE);
        iv_Main_TakeVideo.setVisibility(View.VISIBLE);
        iv_Main_Playback.setVisibility(View.VISIBLE);
        iv_wideangle.setVisibility(View.VISIBLE);
        iv_focusing.setVisibility(View.VISIBLE);
        iv_main_return.setVisibility(View.VISIBLE);
    }

    //保持横竖屏切换后一直处于相同方向
    @Override
    protected void onResume() {
        // Starts the stream each time the activity returns to the foreground, matching stopStream
        // in onStop. It then requests the stored orientation again.
        super.onResume();
        Log.e(TAG, "onResume");
        mStreamSelf.startStream();
        if (getDirection()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void mRemoveCallbacks() {
        mViewHandler.removeCallbacks(runnable);
        mViewHandler.postDelayed(runnable, mSecond);
    }

    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isRunning = false;
        finish();
        startActivity(new Intent(this, MainInterfaceActivity.class));
    }


    /**
     * The wall-clock second seen at the last tick. setTime compares against it to detect that a
     * real second has passed.
     */
    private int second;

    /**
     * Adds one second per message 38 and formats the total as hh:mm:ss. Example: recTime 3725
     * shows 01:02:05.
     */
    private void setRecTime() {
        recTime++;
        Log.e(TAG, "recTime" + recTime);
        int hour = recTime / 3600;
        int min = (recTime % 3600) / 60;
        int second = recTime % 60;
        txt_Main_RecordTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", second));
    }

    /**
     * The timer ticks every 500 ms, but recTime only grows when the clock second differs from the
     * stored one. That gives about one step per real second. Example: start at 12.3 s stores 12;
     * the tick at 12.8 s sees 12 and skips; the tick at 13.3 s sees 13 and makes recTime 1.
     */
    private void setTime() {

        Time mTime = new Time();
        mTime.setToNow();
        int mSecond = mTime.second;
        if (second != mSecond) {
            second = mSecond;
            recTime++;
            Log.e(TAG, "recTime" + recTime);
            int hour = recTime / 3600;
            int min = (recTime % 3600) / 60;
            int second = recTime % 60;
            txt_Main_RecordTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", second));

        }
    }

    /**
     * Resets the counter and stores the current clock second, so the first tick in the same second
     * is not counted.
     */
    private void initTime() {
        recTime = 0;
        Time t = new Time();
        t.setToNow();
        second = t.second;
    }

    /**
     * Called when a recording stops. It sets the stored second to zero.
     */
    private void clearTime() {
        second = 0;
    }

    /**
     * 开始计时器，每隔500ms刷新界面
     */
    private void startShowTimer() {
        // Cancels any earlier task so that only one task posts ticks. The new task first runs
        // after 500 ms and then every 500 ms.
        if (showTimer != null) {
            if (showTimerTask != null) {
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 500, 500);
    }

    /**
     * Finishes this activity before opening the target. The extra "toplay" is set to 1.
     */
    private void startIntent(Activity mActivity, Class<?> mClass) {
        finish();
        Intent mIntent = new Intent(mActivity, mClass);
        mIntent.putExtra("toplay", 1);
        startActivity(mIntent);
    }

    /**
     * 计时器
     */
    private class ShowTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread. Sending message 19 moves the display update onto the
            // thread of handler, which is the thread that built the activity.
            handler.sendEmptyMessage(19);
        }
    }

    /**
     * Stores true for landscape and false for portrait under "ORIENTATION2". commit writes the
     * value before returning.
     */
    private void setDirection(boolean landscape) {
        SharedPreferences sp = getSharedPreferences("ORIENTATION2", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ORIENTATION2", landscape);
        editor.commit();
    }

    private boolean getDirection() {
        SharedPreferences prefs = getSharedPreferences("ORIENTATION2", MODE_PRIVATE);
        return prefs.getBoolean("ORIENTATION2", false);    // 读取boolish的值
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        if (isvideo) {
            mStreamSelf.takeRecord();
            isvideo = false;
        }

        // mLowPower10 is set back to true, so recording is allowed again the next time this screen
        // opens.
        Apps.mReturnHome = 0;
        Apps.mLowPower10 = true;
        mStreamSelf.stopStream();
        Apps.cmdSocket.stopRunKeyThread();
        if (getDirection()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the stream and stops showTimer. It also resets the static angle and
        // Apps.mSwitch, so the next instance starts from their defaults.
        super.onDestroy();

        mStreamSelf.destroy();

        Apps.mIsNeedAccelerator = true;

        angle = false;
        stopTimer();
        Apps.mSwitch = false;
        super.onDestroy();
    }

    /**
     * Stores the first-launch flag under "first3". onWindowFocusChanged sets it to false once the
     * guide has been shown.
     */
    private void setFirst(boolean status) {
        SharedPreferences sp = getSharedPreferences("first3", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first3", status);
        editor.commit();
    }

    //    获取是否为第一次启动app
    private boolean getFirst() {
        SharedPreferences prefs = getSharedPreferences("first3", MODE_PRIVATE);
        return prefs.getBoolean("first3", true);    // 读取boolish的值
    }

    /**
     * Receives messages from StreamSelf, from Apps.cmdSocket and from ShowTimerTask. Each what
     * code is handled in the switch below.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    onBackPressed();
                    break;
                case 16:
                    Log.e(TAG, "录像开始");
                    // Recording has started. The counter is reset, the indicator shows 00:00:00,
                    // and the 500 ms timer starts.
                    initTime();
                    getResources().getConfiguration();
                    txt_Main_RecordTime.setVisibility(View.VISIBLE);
                    text_rec.setVisibility(View.VISIBLE);
                    oval.setVisibility(View.VISIBLE);
                    txt_Main_RecordTime.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":" + String.format("%02d", 0));

                    startShowTimer();
                    break;
                case 17:
                    Log.e(TAG, "录像暂停");
                    // Recording has stopped. This case expects an earlier message 16 to have
                    // created showTimerTask. It cancels that task, resets the count and hides both
                    // sets of recording indicators.
                    Apps.mIsShowFPS = true;
                    recTime = 0;
                    showTimerTask.cancel();

                    clearTime();
                    text_rec.setVisibility(View.INVISIBLE);
                    oval.setVisibility(View.INVISIBLE);
                    txt_Main_RecordTime.setVisibility(View.INVISIBLE);
                    text_rec1.setVisibility(View.INVISIBLE);
                    oval1.setVisibility(View.INVISIBLE);
                    txt_Main_RecordTime1.setVisibility(View.INVISIBLE);
                    break;
                case 18:
                    Toast.makeText(MainActivity.this, R.string.SD_card_full, Toast.LENGTH_LONG).show();
                    break;
                case 19: // 当前更新界面的消息码
                    setTime();
                    break;
                case 20:
                    // Hides the background image.
                    iv_Main_Background.setVisibility(View.GONE);
                    break;
                case 21:
                    mStreamSelf.takePhoto();
                    break;
                case 22:
                    // A stream wider than 1280 px gets a toast, and nothing is toggled. Example: a
                    // width of 1920 shows the toast and leaves isvideo unchanged. Otherwise
                    // recording is toggled and isvideo flips with it.
                    if (mStreamSelf.getVideoWidth() > 1280) {
                        Toast.makeText(MainActivity.this, "Your video resolution is to big to record.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mStreamSelf.takeRecord();
                    isvideo = !isvideo;
                    break;
                case 38:
                    setRecTime();
                    break;
                case 39:
                    Apps.mReturnHome = 0;
                    // msg.obj is unboxed as the battery percent, and msg.arg1 carries the status
                    // bits. Any message 39 also resets the failure count that message 40 builds
                    // up.
                    int battery = (int) msg.obj;
                    if (CmdSocket.newEquipment) {
                        int msgState = msg.arg1;
                        String strState = HomepageActivity.binaryToDecimal(msgState);
                        // Pads the bit string with leading zeros to eight characters, so each flag
                        // is at a fixed position counted from the end. Example: "101" becomes
                        // "00000101".
                        if (strState.length() < 8) {
                            String temp = "";
                            for (int i = 0; i < (8 - strState.length()); i++) {
                                temp += "0";
                            }
                            strState = temp + strState;
                        }
                        Log.e(TAG, "strState" + strState + "**" + strState.substring(strState.length() - 3));
                        Log.e(TAG, "strState---" + msgState);
                        // Flags are read by position in the padded string. Example "00010101": the
                        // key flag at index 3 is 1, the screen flag at index 4 is 0, index 5 is 1,
                        // index 6 is 0, and battery_state at index 7 is 1.
                        String wifi_open = strState.substring(strState.length() - 8, strState.length() - 7);
                        if ("1".equals(wifi_open)) {
                        }
                        String key_trigger = strState.substring(strState.length() - 5, strState.length() - 4);
                        // The key flag must arrive in three consecutive messages before
                        // mFivePercent is set and the dialog may open. Any message without the
                        // flag resets the count to zero. keyTriggerCount is static, so a partial
                        // count carries over into the next instance of this activity.
                        if ("1".equals(key_trigger)) {
                            keyTriggerCount++;
                            if (keyTriggerCount == 3) {
                                // On the third flagged message, the dialog is shown only if
                                // recording is still allowed and mCharging is true. In that case
                                // all three low-power flags are cleared, any recording is stopped,
                                // and a cancelable ConnectHUD opens.
                                Apps.mFivePercent = true;
                                Apps.mTenPercent = false;
                                keyTriggerCount = 0;
                                if (Apps.mLowPower10 && Apps.mCharging) {
                                    Apps.mLowPower2 = false;
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                    if (isvideo) {
                                        mStreamSelf.takeRecord();
                                        isvideo = false;
                                    }
                                    connectHUD = new ConnectHUD(MainActivity.this);
                                    connectHUD.show();
                                    connectHUD.setCancelable(true);
                                }
                            }

                        } else {
                            Apps.mFivePercent = false;
                            keyTriggerCount = 0;
                        }
                        String screen_trigger = strState.substring(strState.length() - 4, strState.length() - 3);
                        // The screen flag follows the same three-message rule, this time for
                        // mTenPercent. A message without the flag resets screenTriggerCount and
                        // counts one into screenTriggerMisses. After three such misses mTenPercent
                        // is cleared. screenTriggerMisses is not reset when the flag is present, so
                        // those misses need not be consecutive.
                        if ("1".equals(screen_trigger)) {
                            screenTriggerCount++;
                            if (screenTriggerCount == 3) {
                                Apps.mTenPercent = true;
                                Apps.mFivePercent = false;
                                screenTriggerCount = 0;
                                // Unlike the key path, this path leaves Apps.mLowPower2 as it is.
                                // It clears only mLowPower10 and mLowPower, and then stops
                                // recording and shows the dialog in the same way.
                                if (Apps.mLowPower10 && Apps.mCharging) {
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                    if (isvideo) {
                                        mStreamSelf.takeRecord();
                                        isvideo = false;
                                    }
                                    connectHUD = new ConnectHUD(MainActivity.this);
                                    connectHUD.show();
                                    connectHUD.setCancelable(true);
                                }

                            }
                        } else {
                            screenTriggerCount = 0;
                            screenTriggerMisses++;
                            if (screenTriggerMisses == 3) {
                                Apps.mTenPercent = false;
                                screenTriggerMisses = 0;
                            }
                        }
                        String home = strState.substring(strState.length() - 3, strState.length() - 2);
                        if ("1".equals(home)) {
                        }
                        String returnHome = strState.substring(strState.length() - 2, strState.length() - 1);
                        if ("1".equals(returnHome)) {
                        }
//                    电池充电状态
                        String battery_state = strState.substring(strState.length() - 1);
                        // A 1 in the last position clears mCharging and both percent flags and
                        // resets screenTriggerCount. keyTriggerCount is left alone. With battery
                        // above 30, all three low-power flags are set again.
                        if ("1".equals(battery_state)) {
                            screenTriggerCount = 0;
                            Apps.mTenPercent = false;
                            Apps.mFivePercent = false;
                            Apps.mCharging = false;
                            if (battery > 30) {
                                Apps.mLowPower = true;
                                Apps.mLowPower2 = true;
                                Apps.mLowPower10 = true;
                            }
                        } else {
                            Apps.mCharging = true;
                            // At 100 percent or more, tvMin is fixed at 90 for logo 1 or 2 and at
                            // 68 otherwise. tvBattery is not updated in this case.
                            if (battery >= 100) {
                                if (HomepageActivity.logo == 1 || HomepageActivity.logo == 2) {
                                    HomepageActivity.tvMin = 90;
                                } else {
                                    HomepageActivity.tvMin = 68;
                                }
                            } else {
                                // Below 100, tvMin is piecewise linear. For logo 1 or 2: battery
                                // 10 gives 370/20=18, and 60 gives (int)(37+26.6)=63. For other
                                // logos: 10 gives 7, and 60 gives 41. At 99 the results are 89 and
                                // 67, just under the fixed values for 100.
                                int tvMin;
                                if (HomepageActivity.logo == 1 || HomepageActivity.logo == 2) {
                                    if (battery < 20) {
                                        tvMin = battery * 37 / 20;
                                    } else {
                                        tvMin = (int) (37 + (battery - 20) * 0.665);
                                    }
                                    HomepageActivity.tvBattery = battery;
                                    HomepageActivity.tvMin = tvMin;
                                } else {
                                    if (battery < 20) {
                                        tvMin = battery * 15 / 20;
                                    } else {
                                        tvMin = (int) (15 + (battery - 20) * 0.665);
                                    }
                                    HomepageActivity.tvBattery = battery;
                                    HomepageActivity.tvMin = tvMin;
                                }
                                // Only above 30 percent are the low-power flags set again. Lower
                                // levels leave them as the earlier messages set them.
                                if (battery > 30) {
                                    Apps.mLowPower = true;
                                    Apps.mLowPower2 = true;
                                    Apps.mLowPower10 = true;
                                }
                            }

                        }
                    } else {
                        // This branch handles status without the flag bits. It computes the same
                        // tvMin values, then applies the low-battery thresholds itself.
                        if (battery >= 100) {
                            if (HomepageActivity.logo == 1 || HomepageActivity.logo == 2) {
                                HomepageActivity.tvMin = 90;
                            } else {
                                HomepageActivity.tvMin = 68;
                            }

                        } else {
                            if (HomepageActivity.logo != 1 && HomepageActivity.logo != 2) {
                                int tvMin;
                                if (battery < 20) {
                                    tvMin = battery * 15 / 20;
                                } else {
                                    tvMin = (int) (15 + (battery - 20) * 0.665);
                                }
                                HomepageActivity.tvBattery = battery;
                                HomepageActivity.tvMin = tvMin;

                            } else {
                                int tvMin;
                                if (battery < 20) {
                                    tvMin = battery * 37 / 20;
                                } else {
                                    tvMin = (int) (37 + (battery - 20) * 0.665);
                                }
                                HomepageActivity.tvBattery = battery;
                                HomepageActivity.tvMin = tvMin;
                            }
                            // There is a gap between the thresholds. At 2 or below, all three
                            // flags are cleared; at 10 or below, mLowPower10 and mLowPower are
                            // cleared. From 21 to 30 nothing changes. Example: a drop to 10 blocks
                            // recording, 25 keeps it blocked, and 31 allows it again.
                            if (battery <= 20) {
                                if (battery <= 2 && Apps.mLowPower2) {
                                    Apps.mLowPower2 = false;
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                } else if (battery <= 10 && Apps.mLowPower10) {
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                }
                            } else {
                                if (battery > 30) {
                                    Apps.mLowPower = true;
                                    Apps.mLowPower2 = true;
                                    Apps.mLowPower10 = true;
                                }
                            }
                        }

                    }
                    break;
                case 40:
                    // Counts messages 40 that arrive with no message 39 between them. On the
                    // twelfth, the battery values are set to -2 and the count starts over.
                    Apps.mReturnHome++;
                    if (Apps.mReturnHome >= 12) {
                        Apps.mReturnHome = 0;
                        HomepageActivity.tvBattery = -2;
                        HomepageActivity.tvMin = -2;
                        Log.e(TAG, "GET_BATTERY_FAIL onBackPressed");
                    }

                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes, so no
            // fallback handling runs.
            return true;
        }
    });
}
