/*
 * The contract that lets the hosting activity pass Back and window-focus changes on to the
 * fragment it shows.
 */
package com.rennedor.activity;

/**
 * A fragment that MainInterfaceActivity offers Back, and its first window focus, to.
 */
public interface FragmentBackHandler {

    /** Returns true when the fragment used Back. */
    boolean onBackPressed();

    /**
     * HomepageActivity uses this to re-read the stored logo.
     */
    void onWindowFocusChanged(boolean hasFocus);
}
