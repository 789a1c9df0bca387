/*
 * A view that draws a battery ring from a static value, not from a field of its own. Because
 * nothing notifies it of changes, each draw schedules the next one a second later, for as long as
 * the view is drawn.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rennedor.activity.HomepageActivity;

/**
 * A ring over the live picture whose arc is the device's battery level, as message 39 stores it
 * in HomepageActivity.tvBattery; no ring while the level is unknown (-2). It redraws each second.
 */
public class RoundProgressBar1 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The arc below is inset by 8 pixels, so this stroke, centred on the arc, stays inside the
        // view.
        paint.setStrokeWidth(8);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int battery = HomepageActivity.tvBattery;
        if (battery >= 0) {
            // The arc starts at the top (-90 degrees) and runs clockwise 3.6 degrees per percent;
            // e.g. 75 gives 270 degrees. Levels above 100 are capped at a full circle.
            canvas.drawArc(8, 8, getWidth() - 8, getHeight() - 8, -90, 3.6f * Math.min(battery, 100), false, paint);
        }
        postInvalidateDelayed(1000);
    }
}
