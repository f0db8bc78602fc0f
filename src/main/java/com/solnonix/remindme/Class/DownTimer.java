/*
 * Counts down to an end time on a Handler and writes the remaining hours, minutes and seconds into
 * a TextView once a second. start posts the first run, and cancel removes any run still queued.
 */
package com.solnonix.remindme.Class;

import android.os.Handler;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DownTimer implements Runnable {
    private DateFormat formatter;

    private long endTime;
    private TextView yourTextView;
    private Handler handler;

    public DownTimer(long endtime, TextView yourTextView) {
        formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // The no-argument Handler binds to the Looper of the constructing thread, so the timer
        // must be built on a thread that has one, normally the UI thread.
        handler = new Handler();
        endTime = endtime;
        this.yourTextView = yourTextView;
        // Formatting in UTC turns a millisecond difference into a plain duration: 3,725,000 ms
        // shows as "01:01:05".
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setEndTime(long endtime) {
        endTime = endtime;
    }

    public void start() {
        if (handler != null)
            handler.postDelayed(this, 0);
    }

    public void cancel() {
        if (handler != null)
            handler.removeCallbacks(this);
    }

    @Override
    public void run() {

        if (handler == null) return;
        // The run ends early only when the view is null and endTime is 0 at the same time.
        if (yourTextView == null && endTime == 0) return;
        long timeLeft = endTime - System.currentTimeMillis();
        try {
            Date result = new Date(timeLeft);
            yourTextView.setText(formatter.format(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reposting stops once no time is left.
        if (timeLeft > 0)
            handler.postDelayed(this, 1000);
    }
}
