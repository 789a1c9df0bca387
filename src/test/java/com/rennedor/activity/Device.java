/*
 * Helpers that a Robolectric test calls from its own thread. start points the app at this machine
 * and runs a CameraDevice. idle and waitFor drive the main looper so that messages which the app's
 * background threads post there are handled.
 */
package com.rennedor.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennedor.config.Apps;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.CameraDevice;

/** Starts the device stand-in for a test, and runs the main looper while the app's threads work. */
final class Device {

    static CameraDevice start(String... options) throws IOException {
        Apps.gIpAddr = "127.0.0.1";
        // The options go to CameraDevice unchanged.
        CameraDevice device = new CameraDevice(options);
        device.start();
        return device;
    }

    /** Runs what the main looper holds, its clock moved on by 50 ms. */
    static void idle() {
        // Moves the looper's clock on by 50 ms and runs everything that falls due, delayed
        // messages included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper, its clock keeping pace, until condition holds; fails after 6 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 120 rounds of about 50 ms give roughly 6 s. The condition is checked after each idle, so
        // messages that have just been posted are handled before the check.
        for (int i = 0; i < 120; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
