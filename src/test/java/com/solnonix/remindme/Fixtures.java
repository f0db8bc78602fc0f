package com.solnonix.remindme;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.solnonix.remindme.DBHelper.DBHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reminders written as the app writes them, and the pickers answered as a user answers them. */
class Fixtures {
    static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** "dd-MMM-yyyy h:mm a" for the given day from today at hour:minute. */
    static String at(int days, int hour, int minute) {
        return new SimpleDateFormat("dd-MMM-yyyy h:mm a").format(day(days, hour, minute).getTime());
    }

    static Calendar day(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static int insert(String title, String dateTime, String status, String radio) {
        return (int) db().insertReminder(title, title + " notes", null, "", null, "", "", "", "", status,
                radio, dateTime, "content://settings/system/alarm_alert", "Alarm");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Answers the open date picker, then the time picker it opens, with that day and time. */
    static void pick(int days, int hour, int minute) {
        Calendar c = day(days, hour, minute);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The list, laid out so that its rows are bound and can be read and tapped. */
    static RecyclerView laidOut(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }
}
