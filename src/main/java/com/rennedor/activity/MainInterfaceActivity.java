/*
 * Runs the main menu screen: four buttons open the shop, playback and help activities or a
 * full-screen version popup, and the home fragment is added to the frame layout on create. On each
 * resume a background thread identifies the connected device. It starts a UDP model request,
 * queries the native remote version, and uses the version's first two digits to set the static
 * Apps.ML_DEVICE_TYPE_* flags and store a logo number through SwitchConfig. For prefix 71 the
 * choice waits on the UDP reply and is made on the UI thread through handler. The model field is
 * the state shared between the UDP thread and that delayed check.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wdp.careu.R;
import com.rennedor.config.Apps;
import com.rennedor.config.BackHandlerHelper;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.NativeLibs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class MainInterfaceActivity extends CheckPermissonActivity {

    //主界面
    private RadioGroup radioGroup;
    /**
     * All four buttons act through clickListener; a change of selection in radioGroup triggers
     * nothing, because the listener set in initLintener has an empty body.
     */
    private RadioButton btn_home, btn_gallery, btn_help, btn_personal;


    //弹窗管理
    private PopupWindow pWindow;
    /**
     * A fresh, unattached inflation of the main layout, used only as the parent argument to
     * showAtLocation.
     */
    private View rootview;

    private ImageView iv_home_logo;
    private int screenWidth;
    private int screenHeight;
    DatagramPacket dp;
    DatagramSocket ds;
    /**
     * Written by the receiveMessage thread and read by the delayed check in distinguishDevice;
     * null until a reply arrives.
     */
    private String model;


    //fragment管理
    /*  FragmentManager类就是用来管理这些Fragment的，
        通过调用getSupportFragmentManager()，即可拿到一个FragmentManager实例。  */
    public FragmentManager fragmentManager;
    //主界面
    private Fragment home_fragment;//主页 主界面
    //gallery
    private Fragment gallery_fragment;
    //help
    private Fragment help_fragment;
    //Personal
    private Fragment personal_fragment;//个人界面

    /**
     * Indexes for showFragment; only FRAGMENT_ONE has a case there, so any other value just hides
     * the fragments that exist.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_Three = 2;
    public static final int FRAGMENT_Four = 3;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_interface);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        btn_home = (RadioButton) findViewById(R.id.btn_home);
        btn_gallery = (RadioButton) findViewById(R.id.btn_gallery);
        btn_help = (RadioButton) findViewById(R.id.btn_help);
        btn_personal = (RadioButton) findViewById(R.id.btn_personal);
        iv_home_logo = (ImageView) findViewById(R.id.iv_home_logo);
        btn_personal.setOnClickListener(clickListener);
        btn_gallery.setOnClickListener(clickListener);
        btn_home.setOnClickListener(clickListener);
        btn_help.setOnClickListener(clickListener);

        // 获取FragmentManager，在活动中可以直接通过调用getSupportFragmentManager()方法得到。
        fragmentManager = getSupportFragmentManager();


        initLintener();


        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The first call creates and adds the home fragment; any later call only shows it again.
        showFragment(FRAGMENT_ONE);//进入界面默认显示
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams((screenWidth/4),(int)(screenHeight*0.9));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_home_logo.setLayoutParams(layoutParams);


    }


    private void initLintener() {
//设置监听器
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

    }


    private void startIntent(Activity activity, Class<?> intentClass) {
//跳转intent

        Intent intent = new Intent(activity, intentClass);
        startActivity(intent);

    }

    /**
     * One listener serves the four buttons and the popup's close icon, dispatched by view id. The
     * personal button runs initVsPopup before showVsPopup because showVsPopup uses pWindow without
     * a null check.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_personal:
                    initVsPopup();
                    showVsPopup();
                    break;
                case R.id.btn_home:
                    startIntent(MainInterfaceActivity.this,ShoppingAvtivity.class);
                    break;
                case R.id.btn_gallery:
                    startIntent(MainInterfaceActivity.this,PlaybackActivity.class);
                    break;
                case R.id.iv_home_clos:
                    pWindowGone();
                    break;
                case R.id.btn_help:
                    startIntent(MainInterfaceActivity.this,HelpActivity.class);
                    break;
            }
        }
    };


    /**
     * Builds a new screen-sized popup on every call and replaces pWindow. Its close icon shares
     * clickListener, so a tap reaches pWindowGone, and its text shows the version name from
     * SwitchConfig.
     */
    private void initVsPopup() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = mLayoutInflater.inflate(R.layout.activity_vs, null); // 参数需是布局

        pWindow = new PopupWindow(popupWindow, screenWidth, screenHeight);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_main_interface, null);

        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        ImageView iv_home_clos = (ImageView) popupWindow.findViewById(R.id.iv_home_clos);
        iv_home_clos.setOnClickListener(clickListener);
        TextView tv_vs = (TextView) popupWindow.findViewById(R.id.tv_vs);
        tv_vs.setText("Version:" + SwitchConfig.getVersionName(this));
    }


    private void showVsPopup() {
        // 设置背景
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        /**
         * 设置不获取焦点模式
         */
        pWindow.setFocusable(false);

        /**
         * 设置点击弹窗外部可以消失
         */
        pWindow.setOutsideTouchable(true);

        // 设置弹窗位置
        pWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        // 刷新弹窗
        pWindow.update();
        // Empty body: closing the popup resets nothing, and pWindow keeps the dismissed window
        // until the next initVsPopup.
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

    }


    /**
     * 关闭PopupWindow弹窗
     **/
    private void pWindowGone() {
        // Checks both null and showing, so a close before any popup was built, or a second close,
        // does nothing.
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
        }
    }


    /**
     * Cleared on the first focus change, so only that change is forwarded to the home fragment,
     * and only if the fragment implements FragmentBackHandler.
     */
    private boolean flag = true;
    /**
     * Created in a field initializer on the UI thread, so runnables posted to it from the
     * detection thread run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (flag) {
            flag = false;
            if (home_fragment instanceof FragmentBackHandler) {
                ((FragmentBackHandler) home_fragment).onWindowFocusChanged(hasFocus);
            }
        }
    }


    /*  fragment监听返回键
     *  在返回事件时，让fragment优先处理，fragment未处理时再交给activity处理。*/
    @Override
    public void onBackPressed() {
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
            Log.e("handleBackPress", "handleBackPress");
        }

    }


    /**
     * fragment隐藏和显示
     */
    public void showFragment(int index) {
        /*显示指定项，对其他项进行隐藏*/
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();//开始fragment事务
        // Hiding every existing fragment first leaves only the requested one visible after commit.
        hideFragment(fragmentTransaction);//隐藏
        switch (index) {
            case FRAGMENT_ONE:
                if (home_fragment == null) {
                    home_fragment = HomepageActivity.newInstance();
                    fragmentTransaction.add(R.id.main_framelayout, home_fragment);
                } else {
                    fragmentTransaction.show(home_fragment);
                }
                break;
        }
        fragmentTransaction.commit();//提交事务
    }


    /**
     * Detection repeats on every resume, so the device flags and the stored logo number follow
     * whichever device answers at that time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // distinguishDevice waits on the network, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                distinguishDevice();
            }
        }).start();
    }

    /*区分设备用于判断*/
    private void distinguishDevice() {
        // Started first so that the UDP reply can arrive during the native query and the 300 ms
        // wait below.
        receiveMessage();
        int mulGetVersion = NativeLibs.nativeCmdGetRemoteVersion(Apps.gIpAddr);
        // A result of 0 gets one retry; if it is 0 again, no branch runs and the flags keep their
        // previous values.
        if (mulGetVersion == 0) {
            mulGetVersion = NativeLibs.nativeCmdGetRemoteVersion(Apps.gIpAddr);
        }
        Log.e("VERSION", "" + mulGetVersion);
        if (mulGetVersion != 0) {
            // Takes the first two characters of the decimal form, e.g. 7123 gives "71"; the value
            // needs at least two characters for substring to succeed.
            String preFix = String.valueOf(mulGetVersion).substring(0, 2);
            // Prefix 71 is settled by model on the UI thread; 70, 73 and 72 set the flags at once
            // on this worker thread; any other prefix changes nothing. Each branch that sets flags
            // makes exactly one of the four true.
            if ("71".equals(preFix) || "71" == preFix) {
                // Reading model waits 300 ms so the UDP reply requested by receiveMessage can
                // arrive first. If model is still unset or matches no case, the else branch
                // applies.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // model has the form "byte8-byte10", e.g. reply bytes 9 and 15 give
                        // "9-15".
                        if ("9-15".equals(model) || "9-15" == model) {
                            Apps.ML_DEVICE_TYPE_B2 = false;
                            Apps.ML_DEVICE_TYPE_M9 = true;
                            Apps.ML_DEVICE_TYPE_T5 = false;
                            Apps.ML_DEVICE_TYPE_X7 = false;
                            Log.e("VERSION", "m9");
                            SwitchConfig.writeBebird_logo(MainInterfaceActivity.this, 1);
                        } else if ("1-1".equals(model) || "1-1" == model) {
                            Apps.ML_DEVICE_TYPE_B2 = false;
                            Apps.ML_DEVICE_TYPE_M9 = false;
                            Apps.ML_DEVICE_TYPE_T5 = false;
                            Apps.ML_DEVICE_TYPE_X7 = true;
                            Log.e("VERSION", "x7");
                            SwitchConfig.writeBebird_logo(MainInterfaceActivity.this, 5);
                        } else {
                            Apps.ML_DEVICE_TYPE_B2 = false;
                            Apps.ML_DEVICE_TYPE_M9 = true;
                            Apps.ML_DEVICE_TYPE_T5 = false;
                            Apps.ML_DEVICE_TYPE_X7 = false;
                            SwitchConfig.writeBebird_logo(MainInterfaceActivity.this, 1);
                        }

                    }
                }, 300);

            } else if ("70".equals(preFix) || "70" == preFix) {
                // Same flags and logo number 5 as the "1-1" model case above.
                Apps.ML_DEVICE_TYPE_B2 = false;
                Apps.ML_DEVICE_TYPE_M9 = false;
                Apps.ML_DEVICE_TYPE_T5 = false;
                Apps.ML_DEVICE_TYPE_X7 = true;
                SwitchConfig.writeBebird_logo(this, 5);
            } else if ("73".equals(preFix) || "73" == preFix) {
                // Selects T5 with logo number 4.
                Apps.ML_DEVICE_TYPE_B2 = false;
                Apps.ML_DEVICE_TYPE_M9 = false;
                Apps.ML_DEVICE_TYPE_T5 = true;
                Apps.ML_DEVICE_TYPE_X7 = false;
                Log.e("VERSION", "x3");
                SwitchConfig.writeBebird_logo(this, 4);
            } else if ("72".equals(preFix) || "72" == preFix) {
                // Selects B2 with logo number 2.
                Apps.ML_DEVICE_TYPE_B2 = true;
                Apps.ML_DEVICE_TYPE_M9 = false;
                Apps.ML_DEVICE_TYPE_T5 = false;
                Apps.ML_DEVICE_TYPE_X7 = false;
                SwitchConfig.writeBebird_logo(this, 2);
            }
        }


    }

    /**
     * Same exchange as in LoadingActivity. The reply is written to model from this background
     * thread, and distinguishDevice reads it after its delay.
     */
    private void receiveMessage() {

        new Thread() {
            public void run() {
                byte[] data = new byte[12];
                data[0] = (byte) 0x88;
                data[1] = (byte) 0x08;
                InetAddress address;
                try {
                    address = InetAddress.getByName(Apps.gIpAddr);

                    dp = new DatagramPacket(data, data.length, address, NativeLibs.PORT);
                    // A new socket on a system-chosen port; with no timeout set, receive blocks
                    // this thread until a datagram comes back.
                    ds = new DatagramSocket();
                    ds.send(dp);
                    ds.receive(dp);
                    // The buffer is the 12-byte request, so indexes 8 and 10 exist; a reply of 8
                    // bytes or fewer leaves both at the request's zeros, making model "0-0", which
                    // falls to the else case in distinguishDevice.
                    if (dp.getData().length > 11) {
                        model = byteToInt(dp.getData()[8]) + "-" + byteToInt(dp.getData()[10]);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*fragment隐藏*/
    public void hideFragment(FragmentTransaction ft) {
        //如果不为空，就先隐藏起来
        if (home_fragment != null) {
            ft.hide(home_fragment);
        }
        if (gallery_fragment != null) {
            ft.hide(gallery_fragment);
        }
        if (help_fragment != null) {
            ft.hide(help_fragment);
        }
        if (personal_fragment != null) {
            ft.hide(personal_fragment);
        }

    }


    /**
     * Unsigned reading of a byte, the same as b & 0xFF: -1 gives 255, -128 gives 128 and 10 stays
     * 10.
     */
    public static int byteToInt(byte b) {
        int i = b;
        if (i < 0) {
            i = b + 256;
        }
        return i;
    }

}
