/*
 * Walks the app screen by screen with Robolectric, starting where the launcher would. Each
 * activity is built, resumed and given window focus, and its threads get two seconds while the
 * main looper runs. Then its visible views are printed and the next activity it started is
 * followed. The walk ends when a screen starts nothing. It points the app's device address at this
 * machine.
 */
package com.rennedor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennedor.config.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone's launcher would, with Robolectric doing Android's part: LoadingActivity,
 * then each activity that the app starts, printing what each screen shows. The device is the
 * stand-in on this machine (stubs/). Not part of the test run: `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Apps.gIpAddr = "127.0.0.1";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> screen = LoadingActivity.class;
        while (intent != null) {
            // setup() runs create, start and resume. Focus is given afterwards, as on a phone, so
            // onWindowFocusChanged code runs too.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
            // 40 rounds of 50 ms give the app's threads about 2 s, with the looper's clock moving
            // at the same pace.
            for (int i = 0; i < 40; i++) {
                Device.idle();
                Thread.sleep(50);
            }
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // The system's permission dialog, which has no component of the app's, is passed over.
            do {
                // Only intents started by this activity are searched; earlier screens aren't
                // revisited.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
            if (intent != null) {
                // Follows the component's class name, so any activity of the app can be the next
                // screen.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    private static void print(View view) {
        // A view that isn't visible hides its whole subtree, so nothing below it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id give -1, and those print with an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // TextViews, buttons included, print their id and text; other leaves print only when they
        // have an id; groups print nothing themselves.
        if (view instanceof TextView) {
            System.out.println("  " + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (!name.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println("  " + name + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
