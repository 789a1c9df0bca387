/*
 * Runs one background thread per setHandler call. The thread sends a status request, turns the
 * answer into handler messages, sleeps a second and repeats. keyThread is the token that keeps a
 * loop alive: stopRunKeyThread or a later setHandler replaces it, and the old loop ends at its
 * next check. The messages go to the Handler's thread, so the receiver can touch the UI.
 */
package com.rennedor.nativelibs;

import android.os.Handler;

import com.rennedor.config.Apps;

/**
 * Polls the device's status once a second. The device answers 0x88 0x02, its battery level,
 * its status bits and a pressed key (1 photo, 2 record); an older device answers the level alone.
 * Each answer goes to the handler as message 39 (obj: the level, arg1: the status bits), a key as
 * 21 (photo) or 22 (record), and each poll without an answer as 40.
 */
public class CmdSocket {
    /** False when the last answer carried the battery level alone. */
    public static boolean newEquipment = true;

    /**
     * Volatile so that the polling thread sees a stop or a replacement made on another thread.
     */
    private volatile Thread keyThread;

    /**
     * Hands the device's messages to handler from now on, and starts polling.
     */
    public void setHandler(final Handler handler) {
        // A second call replaces keyThread, which ends the earlier loop, so only the newest thread
        // keeps polling.
        keyThread = new Thread() {
            public void run() {
                runKey(this, handler);
            }
        };
        keyThread.start();
    }

    public void stopRunKeyThread() {
        // The loop ends at its next check, up to about 1.5 s later: a 500 ms request timeout plus
        // the 1 s sleep.
        keyThread = null;
    }

    private void runKey(Thread thread, Handler handler) {
        while (keyThread == thread) {
            byte[] answer = NativeLibs.request(Apps.gIpAddr, NativeLibs.CMD_STATUS);
            // Checked again after the blocking request, so no message is sent once polling has
            // been stopped.
            if (keyThread != thread) {
                break;
            }
            if (answer == null) {
                handler.sendEmptyMessage(40);
            } else {
                // Example: an answer of 0x88 0x02 75 5 1 sends 39 with obj 75 (boxed) and arg1 5,
                // then 21. An answer of three bytes, 0x88 0x02 60, sends 39 with obj 60 and arg1
                // 0.
                newEquipment = answer.length > 4;
                // The mask reads the byte as unsigned 0 to 255.
                int battery = answer[2] & 0xFF;
                handler.obtainMessage(39, newEquipment ? answer[3] & 0xFF : 0, 0, battery).sendToTarget();
                if (newEquipment && answer[4] == 1) {
                    handler.sendEmptyMessage(21);
                } else if (newEquipment && answer[4] == 2) {
                    handler.sendEmptyMessage(22);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, whatever keyThread holds.
                return;
            }
        }
    }
}
