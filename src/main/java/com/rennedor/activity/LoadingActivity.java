/*
 * Shows a splash screen whose layout is sized from the display height, then moves on to
 * MainInterfaceActivity. onCreate starts a worker thread that sleeps 1.5 seconds. If the activity
 * has not been stopped by then, the thread sends a message to a UI-thread handler, which finishes
 * this screen and starts the main one. isFlag is the state shared between onStop and that thread.
 * A UDP model request and an unsigned byte converter are also defined here.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennedor.config.Apps;
import com.rennedor.nativelibs.NativeLibs;
import com.wdp.careu.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class LoadingActivity extends Activity {
    public static final String TAG = "LoadingActivity";

    private RelativeLayout relativeLayout;
    private ImageView image;

    private int screenWidth;
    private int screenHeight;
    /**
     * Cleared by onStop and read by the jump thread after its sleep; true means the splash is
     * still in front and may open the main screen.
     */
    private boolean isFlag = true;
    private static final int JUMP_MAIN = 0;

    /**
     * Holds reply bytes 8 and 10 as "a-b" once receiveMessage gets a reply; null until then.
     */
    private String model;
    /**
     * Assigned from the receiveMessage thread, not the UI thread.
     */
    DatagramPacket dp;
    DatagramSocket ds;


    int logo = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        image = (ImageView) findViewById(R.id.image);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the logo group down by the screen height divided by 3.3, truncated; e.g. 1920 px
        // gives a 581 px top margin.
        params.topMargin = (int) (screenHeight / 3.3);
        relativeLayout.setLayoutParams(params);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        image.setLayoutParams(layoutParams);
        Log.e("mmmm", "loading now");


        isFlag = true;
        startJumpThread();
    }

    private void startJumpThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep sets the splash duration; if onStop runs during it, the thread
                    // calls finish() instead of jumping.
                    Thread.sleep(1500);
                    if(isFlag){
                        // Sent to the handler so that the activity switch runs on the UI thread,
                        // not on this worker.
                        handler.sendEmptyMessage(JUMP_MAIN);
                    }else{
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there; finish() removes the
     * splash from the back stack, so Back from the main screen does not return here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == JUMP_MAIN) {
                finish();
                Intent intent=new Intent(LoadingActivity.this,MainInterfaceActivity.class);
                startActivity(intent);

            }
            return true;
        }
    });

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG,"Loading...onStop");
        isFlag =false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Loading...onDestroy");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the splash at once and the key still goes on to default handling; other
        // keys pass through unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 按下的如果是BACK
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Sends a 12-byte request over UDP and waits for one reply, which is received into the same
     * buffer. This runs on its own thread because receive blocks until a packet arrives. Bytes 8
     * and 10 of the reply are stored in model as "a-b".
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
                    ds = new DatagramSocket();
                    ds.send(dp);
                    ds.receive(dp);
                    // dp's buffer is the 12-byte request array, so indexes 8 and 10 exist; a reply
                    // of 8 bytes or fewer leaves both at the request's zero bytes, giving "0-0".
                    if (dp.getData().length > 11) {
                        model = byteToInt(dp.getData()[8]) + "-" + byteToInt(dp.getData()[10]);
                        Log.e("VERSION", "" + model);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Reads a byte as unsigned: negative values gain 256, so -1 gives 255, -16 gives 240 and 15
     * stays 15.
     */
    private static int byteToInt(byte b) {
        int i = b;
        if (i < 0) {
            i = b + 256;
        }
        return i;
    }
}
