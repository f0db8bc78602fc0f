/*
 * Draws one digit on a dark rounded card with a line across its middle. The digit starts at 0 and
 * changes only through start().
 */
package com.solnonix.remindme.FlipView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A card showing one digit; start() turns it to the next, and 9 wraps to 0.
 */
public class TabDigit extends View {
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int digit;

    public TabDigit(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        digitPaint.setColor(Color.WHITE);
        digitPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void start() {
        // Steps the digit by one, modulo 10.
        digit = (digit + 1) % 10;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 8, 8, cardPaint);
        // The divider uses digitPaint, so it is white.
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, digitPaint);
        digitPaint.setTextSize(getHeight() * 0.7f);
        // The text is 70% of the view height, with its baseline at 75% of the height, centred
        // across the width.
        canvas.drawText(String.valueOf(digit), getWidth() / 2f, getHeight() * 0.75f, digitPaint);
    }
}
