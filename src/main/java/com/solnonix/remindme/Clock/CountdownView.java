/*
 * Draws a filled circle with one hand pointing at the current second of the system clock. run()
 * reads the clock, redraws and posts itself again a second later. Ticks continue until pause()
 * removes the pending callback.
 */
package com.solnonix.remindme.Clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A round clock face whose second hand moves once a second between resume() and pause().
 */
public class CountdownView extends View implements Runnable {
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int second;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        facePaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        handPaint.setColor(Color.WHITE);
        handPaint.setStrokeWidth(4);
    }

    public void resume() {
        // Removing any pending tick first keeps repeated resume calls from running two tick
        // chains.
        removeCallbacks(this);
        run();
    }

    public void pause() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        second = Calendar.getInstance().get(Calendar.SECOND);
        invalidate();
        postDelayed(this, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, facePaint);
        // Six degrees per second, shifted by -90 so that second 0 points up; second 15 gives 0
        // radians and points right.
        double angle = Math.toRadians(second * 6 - 90);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * r * 0.8), cy + (float) (Math.sin(angle) * r * 0.8), handPaint);
    }
}
