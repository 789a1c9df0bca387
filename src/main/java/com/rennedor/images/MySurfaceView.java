/*
 * Turns a finished tap on the surface into performClick, which toggles the registered layouts
 * unless the status is 3. Both setters just store their values for the next tap.
 */
package com.rennedor.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * The SurfaceView that StreamSelf draws the live picture into. A tap shows or hides the layouts
 * handed to setLayout, but not while the status is 3 (the controls are locked).
 */
public class MySurfaceView extends SurfaceView {
    /**
     * An empty array, so a tap before setLayout toggles nothing.
     */
    private View[] layouts = new View[0];
    /**
     * Starts at 0, which doesn't lock.
     */
    private int status;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayout(View... layouts) {
        this.layouts = layouts;
    }

    public void setStatus1(int status) {
        this.status = status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true claims the whole gesture, so ACTION_UP arrives here.
        return true;
    }

    @Override
    public boolean performClick() {
        // The super call notifies any click listener and accessibility services.
        super.performClick();
        if (status != 3) {
            for (View layout : layouts) {
                // Each layout is flipped by itself, so layouts that start out of step stay out of
                // step.
                layout.setVisibility(layout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        }
        return true;
    }
}
