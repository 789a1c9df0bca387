/*
 * Builds a full-window overlay through Builder, which fills the fields that show() later reads:
 * the target, the custom view, the paint colour and the tap callback. show() measures where the
 * target sits in the window and turns that into a circular hole in a path and a position for the
 * custom view. It then attaches itself to the decor view, and onDraw only paints that path. The
 * target must be laid out before show() runs, or its width and height are zero and the hole
 * vanishes.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A step of the first-launch guide. show() covers the window with the colour, leaves a circle
 * clear over the target view and puts the custom view at the target's right top; a tap calls the
 * OnClickCallback; hide() takes it away.
 */
public class GuideView extends RelativeLayout {

    public enum Direction {
        RIGHT_TOP
    }

    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private View targetView;
    private View customGuideView;
    private OnClickCallback onClickCallback;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // ViewGroups skip onDraw by default, so without this the mask would never be painted.
        setWillNotDraw(false);
        // The overlay takes every tap in the window, so nothing under it, the target included,
        // gets them while it is shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCallback.onClickedGuideView();
            }
        });
    }

    public void show() {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        path.reset();
        // Example: a 100x60 target at (40, 200) gives a circle centred at (90, 230) with radius
        // 50, half the longer side.
        path.addCircle(location[0] + width / 2f, location[1] + height / 2f, Math.max(width, height) / 2f, Path.Direction.CW);
        // Inverse filling paints everything outside the circle, so the target shows through the
        // hole.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // The custom view must already carry RelativeLayout.LayoutParams, or this cast throws.
        LayoutParams params = (LayoutParams) customGuideView.getLayoutParams();
        params.leftMargin = location[0] + width;
        // With the same target, the custom view goes to left 140 and top 140, the target's height
        // above it; the top is held at 0 near the window's top edge.
        params.topMargin = Math.max(0, location[1] - height);
        // The custom view stays this overlay's child after hide(), so a GuideView is shown once.
        addView(customGuideView, params);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            // The context must be an Activity, since show() needs its window.
            guideView = new GuideView((Activity) context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        /** The one direction: the custom view sits at the target's right top. */
        public Builder setDirction(Direction direction) {
            return this;
        }

        /** The one shape: a circle. */
        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setBgColor(int color) {
            // The colour's alpha sets how much of the screen shows through; without this call the
            // paint's default colour is used.
            guideView.paint.setColor(color);
            return this;
        }

        public Builder setOnclickListener(OnClickCallback onClickCallback) {
            guideView.onClickCallback = onClickCallback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
