/*
 * An ImageView that adds no behaviour; the layout's attributes go straight to ImageView.
 */
package com.rennedor.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of the live view's lock button.
 */
public class BrightImageView extends ImageView {

    public BrightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
