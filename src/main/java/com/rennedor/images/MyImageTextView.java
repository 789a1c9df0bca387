/*
 * A LinearLayout that builds its own ImageView and TextView in the constructor, fills them from
 * the layout's attributes, and starts centred. The setters change the image, the text, the
 * orientation or the alignment later. Orientation starts as the layout's android:orientation, or
 * horizontal when it isn't set.
 */
package com.rennedor.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the live view: an image with a word under it (vertical) or beside it (horizontal).
 * The first image and word are the layout's android:src and android:text.
 */
public class MyImageTextView extends LinearLayout {
    private final ImageView image;
    private final TextView text;

    public MyImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        text = new TextView(context);
        // Indexes 0 and 1 below follow this array's order, src then text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        // An attribute the layout leaves out gives null, so the image or text simply stays empty.
        image.setImageDrawable(a.getDrawable(0));
        text.setText(a.getText(1));
        // The TypedArray must be recycled once it has been read.
        a.recycle();
        text.setGravity(Gravity.CENTER);
        addView(image);
        addView(text);
        // Centring is the starting state that setInit restores after setLeft.
        setInit();
    }

    public void setImgResource(int resId) {
        image.setImageResource(resId);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setOrientation1(int orientation) {
        // Takes LinearLayout.VERTICAL for the word under the image, or HORIZONTAL for the word
        // beside it.
        setOrientation(orientation);
    }

    /** Lines the image and word up to the left, for landscape. */
    public void setLeft() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /** Centres the image and word again. */
    public void setInit() {
        setGravity(Gravity.CENTER);
    }
}
