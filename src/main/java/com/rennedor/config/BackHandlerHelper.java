/*
 * A static check that a FragmentActivity calls from its own Back handling before the default
 * behaviour runs.
 */
package com.rennedor.config;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rennedor.activity.FragmentBackHandler;
import com.wdp.careu.R;

/**
 * Offers Back to the fragment shown in main_framelayout before the activity handles it.
 */
public class BackHandlerHelper {

    /**
     * Returns true when the shown fragment is a FragmentBackHandler and used Back.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
        // With no fragment in the container, instanceof is false, and the cast after it is reached
        // only for a handler; a hidden fragment never takes Back.
        return fragment instanceof FragmentBackHandler && fragment.isVisible()
                && ((FragmentBackHandler) fragment).onBackPressed();
    }
}
