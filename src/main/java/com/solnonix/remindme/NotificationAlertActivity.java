/*
 * Shows a reminder alert over the lock screen with its stored sound and vibration, and lets the
 * user dismiss it, open the history screen, or reschedule it with a date picker followed by a time
 * picker. onCreate loads the reminder JSON saved in preferences under the intent's "id" extra and
 * marks that row completed. Without a "pos" extra it opens the alert dialog and starts the sound;
 * with one it goes straight to the date picker. A chosen time is checked against existing rows and
 * the clock before the row is updated and set back to pending. onStop cancels the alarms of all
 * pending reminders and re-arms only the nearest one, while the isBack and forceOn fields carry
 * the user's choices from the dialog handlers into onStop.
 */
package com.solnonix.remindme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnonix.remindme.Class.AlarmReceiver;
import com.solnonix.remindme.Class.Const;
import com.solnonix.remindme.Class.Pref;
import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen alert activity whose dialogs, listeners and onStop share the fields below.
 */
public class NotificationAlertActivity extends Activity {

    /**
     * Date picker built once in onCreate and shown either from the Continue button or directly
     * when the intent has "pos".
     */
    DatePickerDialog dt;
    Button btnContinue, btnDismiss;
    PowerManager pm;
    TextView tvTime, tvTitle, tvDescription;
    Vibrator vibe;
    Ringtone ringg;
    /**
     * Preference key of the stored reminder JSON, also parsed as the row id that is marked
     * completed.
     */
    String id = "";
    /**
     * Stored reminder; the code reads its TaskID, Title, Description and Sound fields.
     */
    JSONObject map;
    Uri ringtone;
    ImageView imgEnter;
    boolean forceOn = false;
    /**
     * Set to true when the user cancels a picker or closes a warning, so onStop leaves the
     * notification in place.
     */
    boolean isBack = false;
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_alert_activity);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Remembers whether the screen was already on; onStop silences the ringtone only when this
        // is true or the screen is closing, so the stop caused by waking the screen and passing
        // the keyguard does not cut the alarm short.
        if (pm.isScreenOn()) {
            forceOn = true;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        db = new DBHelper(this);
        id = getIntent().getStringExtra("id");
        try {
            map = new JSONObject(Pref.getStringValue(NotificationAlertActivity.this, id, ""));
            ringtone = Uri.parse(map.optString("Sound"));
            // The row is marked completed as soon as the alert opens; only a successful reschedule
            // sets it back to pending.
            db.updateReminderByStatus(Integer.valueOf(id), "completed");
        } catch (JSONException e) {
            // The stored reminder is gone, as after Dismiss, so there is nothing to show.
            e.printStackTrace();
            finishAndRemoveTask();
            return;
        }
        // Shared by both pickers: onDateSet writes the date into it and onTimeSet formats it.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Produces a two-digit day, a short month name and a four-digit year, joined by
                // dashes.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // The time picker opens on the current time in 24-hour mode, and its result is
                // converted to 12-hour text below.
                TimePickerDialog dialog = new TimePickerDialog(NotificationAlertActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String ampm = "";
                        // Converts the 24-hour value: 0 becomes 12 AM, 9 stays 9 AM, 12 stays 12
                        // PM, and 15 becomes 3 PM.
                        if (selectedHour > 12) {
                            ampm = "PM";
                            selectedHour = selectedHour - 12;
                        } else if (selectedHour == 0) {
                            ampm = "AM";
                            selectedHour = selectedHour + 12;
                        } else if (selectedHour == 12) {
                            ampm = "PM";
                        } else {
                            ampm = "AM";
                        }
                        // Pads minutes to two digits, so 15:07 becomes "3:07 PM".
                        String strMin = selectedMinute < 10 ? "0" + selectedMinute : String.valueOf(selectedMinute);
                        String time = selectedHour + ":" + strMin + " " + ampm;
                        // This combined string is both the duplicate check key and the value
                        // written to the row.
                        String dateTime = sdf.format(myCalendar.getTime()) + " " + time;

                        // Any row that already holds the same date-time string blocks the change,
                        // and the warning's OK button backs out with isBack set.
                        if (db.isExist(dateTime) > 0) {
                            openAlertDialog(map.optInt("TaskID"), "Warning", "You can not set two same time Reminder !!", 2, NotificationAlertActivity.this);
                        } else {
                            String df = utils.dateFormateChange(dateTime);
                            Log.d("history", dateTime);
                            // Expects dateFormateChange to return slash-separated day, month and
                            // year followed by a colon-separated time, which the splits below rely
                            // on.
                            String[] datespl = df.split("/");
                            String[] timespl = datespl[3].split(":");
                            // A count of "0" means the chosen day is today, so the time must be
                            // checked against the clock; the date picker's minimum date rules out
                            // earlier days.
                            if (getCountOfDays(datespl[0] + "/" + datespl[1] + "/" + datespl[2]).equalsIgnoreCase("0")) {
                                // checktimings requires a strictly later time, so choosing the
                                // current minute gives "Time over!!".
                                if (checktimings(timespl[0] + ":" + timespl[1])) {
                                    // If the update reports failure, no dialog is shown and the
                                    // status stays completed.
                                    if (db.updateReminderByDateTime(map.optInt("TaskID"), dateTime)) {
                                        isBack = false;
                                        db.updateReminderByStatus(map.optInt("TaskID"), "pending");
                                        openAlertDialog(map.optInt("TaskID"), "Success", "Reminder updated successfully !!", 1, NotificationAlertActivity.this);
                                    }
                                } else {
                                    openAlertDialog(map.optInt("TaskID"), "Warning", "Time over!!", 2, NotificationAlertActivity.this);
                                }
                            } else {
                                if (db.updateReminderByDateTime(map.optInt("TaskID"), dateTime)) {
                                    isBack = false;
                                    db.updateReminderByStatus(map.optInt("TaskID"), "pending");
                                    openAlertDialog(map.optInt("TaskID"), "Success", "Reminder updated successfully !!", 1, NotificationAlertActivity.this);
                                }
                            }


                        }
                    }
                }, hour, minute, true);
                // Not cancelable, so the user leaves only through a chosen time or the Cancel
                // button below.
                dialog.setCancelable(false);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                                    isBack = true;
                                    onBackPressed();
                                }
                            }
                        });
                dialog.show();
            }
        };
        // The date picker starts on today's date.
        dt = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        dt.setCancelable(false);
        // Subtracting one second keeps today selectable while blocking earlier days.
        dt.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        dt.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                            isBack = true;
                            onBackPressed();
                        }
                    }
                });

        // The "pos" extra picks the path: without it the alert plays; with it the reschedule
        // pickers open at once.
        if (!getIntent().hasExtra("pos")) {
            openRemindDialog();
            try {
                // Playback and vibration share one try block, so if getting or playing the
                // ringtone throws, vibration is skipped too.
                ringg = RingtoneManager.getRingtone(NotificationAlertActivity.this, ringtone);
                ringg.play();
                vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // A single 4000 ms vibration.
                vibe.vibrate(4000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dt.show();
        }
    }

    /**
     * Builds the non-cancelable alert dialog with Continue, Dismiss and a history button, filled
     * from the stored reminder.
     */
    private void openRemindDialog() {
        final Dialog dialog = new Dialog(NotificationAlertActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(Const.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialog.setContentView(R.layout.layout_remind_alert);
        dialog.setCancelable(false);
        btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        btnDismiss = (Button) dialog.findViewById(R.id.btnDismiss);
        tvTime = (TextView) dialog.findViewById(R.id.tvTime);
        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        imgEnter = (ImageView) dialog.findViewById(R.id.imgEnter);
        // Shows the moment the alert appeared, not the reminder's scheduled time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        tvTime.setText(sdf.format(new Date()));
        tvTitle.setText(map.optString("Title") + " Reminder");
        tvDescription.setText(map.optString("Description"));
        imgEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored JSON, so a later launch with this id finds nothing and
                // finishes at once; finishAffinity then closes this task's activities under the
                // history screen.
                Pref.removeValue(NotificationAlertActivity.this, id);
                startActivity(new Intent(NotificationAlertActivity.this, HistoryActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finishAffinity();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions are swallowed in case the ringtone or vibrator was never set up
                // because playback failed.
                try {
                    ringg.stop();
                    vibe.cancel();
                } catch (Exception e) {
                }
                // The alert dialog stays open behind the date picker.
                dt.show();
            }
        });
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the stored JSON and then calling onUserLeaveHint directly stops the
                // sound and removes the task.
                Pref.removeValue(NotificationAlertActivity.this, id);
                dialog.dismiss();
                onUserLeaveHint();
            }
        });
        dialog.show();
    }

    /**
     * Returns, as text, the signed number of whole days from today to a "dd/MM/yyyy" date parsed
     * in the default locale.
     */
    public String getCountOfDays(String createdDateString) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.getDefault());

        Date todayDate = null, createdConvertedDate = null, currentDate = null;
        try {
            // Formatting and reparsing the current date drops the time of day, so todayDate and
            // currentDate are both today at midnight.
            todayDate = dateFormat.parse(new SimpleDateFormat(
                    "dd/MM/yyyy", Locale.getDefault()).format(new Date()));
            createdConvertedDate = dateFormat.parse(createdDateString);

            String testDateString = dateFormat.format(new Date());

            currentDate = dateFormat.parse(testDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date startDate, endDate;

        // Days are counted from today to the given date, so past dates give a negative count
        if (todayDate.after(currentDate)) {
            startDate = todayDate;
        } else {
            startDate = currentDate;
        }
        endDate = createdConvertedDate;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() resets all fields, so each calendar holds only midnight of its date in the
        // default time zone.
        date1.clear();
        date1.set(startYear, startMonth, startDay);
        date2.clear();
        date2.set(endYear, endMonth, endDay);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // Divides by 86,400,000 ms per day; a date two days ahead gives 172,800,000 / 86,400,000 =
        // 2.0.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        // Rounds to whole days, so a day that daylight saving makes 23 or 25 hours long still
        // counts as one: tomorrow gives "1", yesterday gives "-1".
        return ("" + Math.round(dayCount));
    }

    /**
     * Compares only hours and minutes: both strings are parsed with "HH:mm" onto the same base
     * day, and the result is true only when the given time is strictly later than now.
     */
    public boolean checktimings(String checkthistime) {
        String variabletime1 = "", variabletime2 = "";
        boolean check = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

        Date date = new Date();
        variabletime1 = sdf1.format(date);
        variabletime2 = checkthistime;
        try {
            Date currentDate = sdf.parse(variabletime1);
            Date checkDate = sdf.parse(variabletime2);
            // With the clock at 14:30, "14:31" gives true, while "14:30" and "09:00" give false.
            check = checkDate.compareTo(currentDate) > 0;

        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Shows a one-button message dialog; res 1 marks success and any other value marks a warning,
     * and this decides what OK does.
     */
    private void openAlertDialog(final int aid, String title, String message, final int res, final Context context) {

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.setContentView(R.layout.layout_alert);
        d.setCancelable(false);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        View view1 = d.findViewById(R.id.view1);
        TextView mesg = (TextView) d.findViewById(R.id.mesg);
        tvTitle.setText(title);
        mesg.setText(message);
        Button btnYes = (Button) d.findViewById(R.id.btnYes);
        Button btnNo = (Button) d.findViewById(R.id.btnNo);
        btnNo.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, Color.GRAY, 0));
        btnYes.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, context.getResources().getColor(R.color.colorPrimary), 0));
        // The second button and its divider are hidden, leaving OK as the only way out.
        btnNo.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        btnYes.setText("OK");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (res == 1) {
                    isBack = false;
                    d.dismiss();
                    // After a reschedule from the "pos" path, no sound is playing, so the task is
                    // just removed; otherwise onUserLeaveHint also stops the sound.
                    if (getIntent().hasExtra("pos")) {
                        finishAndRemoveTask();
                    } else {
                        onUserLeaveHint();
                    }
                } else {
                    // Warnings set isBack so that the stop caused by onBackPressed keeps the
                    // notification.
                    isBack = true;
                    d.dismiss();
                    onBackPressed();
                }
            }
        });
        d.show();

    }


    /**
     * Runs on every stop, including the one caused by waking the screen, so rescheduling happens
     * each time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (getIntent().hasExtra("pos")) {
            if (!isBack)
                ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(Integer.parseInt(getIntent().getStringExtra("pos")));
        }
        String currentDateandTime = new SimpleDateFormat("dd-MMM-yyyy h:mm a").format(new Date());
        List<Integer> intervalTime = new ArrayList<Integer>();
        List<JSONObject> intervalObj = new ArrayList<JSONObject>();
        JSONArray js = db.getAllReminder("pending");
        if (js.length() != 0) {
            for (int j = 0; j < js.length(); j++) {
                JSONObject obj = js.optJSONObject(j);
                AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent alarmIntent1 = new Intent(getApplicationContext(), AlarmReceiver.class);
                // Cancels each pending reminder's alarm by using its TaskID as the request code
                // with the same receiver intent, so only the alarm set below remains.
                am1.cancel(PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(obj.optString("TaskID")), alarmIntent1, 0));
                // Const.compareTime scores each reminder against now; the smallest score picks the
                // reminder to schedule, and indexOf takes the first on ties.
                intervalTime.add(Const.compareTime(currentDateandTime, obj.optString("DateTime")));
                intervalObj.add(obj);
            }

            // Schedule only the nearest pending reminder
            JSONObject mainObj = intervalObj.get(intervalTime.indexOf((Collections.min(intervalTime))));
            String[] datespl = utils.dateFormateChange(mainObj.optString("DateTime")).split("/");
            String[] timespl = datespl[3].split(":");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.clear();
            // Calendar months are zero-based, hence the minus one; seconds are set to 1.
            calendar.set(Integer.parseInt(datespl[2]), Integer.parseInt(datespl[1]) - 1, Integer.parseInt(datespl[0]), Integer.parseInt(timespl[0]), Integer.parseInt(timespl[1]), 1);

            Intent alarmIntent = new Intent(NotificationAlertActivity.this, AlarmReceiver.class);
            alarmIntent.putExtra("id", mainObj.optString("TaskID"));
            // The JSON is stored under the TaskID that travels as the "id" extra, the key onCreate
            // reads back.
            Pref.setStringValue(NotificationAlertActivity.this, mainObj.optString("TaskID"), mainObj.toString());
            // FLAG_UPDATE_CURRENT makes a pending intent that already exists for this TaskID take
            // the new "id" extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(NotificationAlertActivity.this, Integer.parseInt(mainObj.optString("TaskID")), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        if (!getIntent().hasExtra("pos")) {
            if (forceOn || isFinishing()) {
                try {
                    ringg.stop();
                    vibe.cancel();
                } catch (Exception e) {
                    Log.e("<>>>", e.getMessage());
                }
            }
            // After the first stop every later stop silences the alert, whatever the screen state
            // was at launch.
            forceOn = true;
        }
    }

    /**
     * Called by the system when the user leaves the activity, and directly by Dismiss and by a
     * successful reschedule; it stops the sound and vibration and removes the whole task.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            ringg.stop();
            vibe.cancel();
        } catch (Exception e) {
            Log.e("<>>>", e.getMessage());
        }
        finishAndRemoveTask();
    }
}
