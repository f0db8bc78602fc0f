/*
 * Handles a dismiss broadcast. It clears the notification whose id arrives in the "pos" extra.
 * When an "id" extra is present, it also drops that reminder's stored preference entry and stops
 * the ringtone and pending callbacks that AlarmReceiver holds statically. It then loads every
 * reminder with status "pending", cancels each one's alarm, and sets one exact alarm for the
 * reminder with the smallest Const.compareTime value against now. The TaskID links the pieces: it
 * is the preference key, the PendingIntent request code and the "id" extra.
 */
package com.solnonix.remindme.Class;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DismissReceiver extends BroadcastReceiver {
    DBHelper db;
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // "pos" must hold an integer string, because parseInt throws on a missing or non-numeric
        // value.
        nManager.cancel(Integer.parseInt(intent.getStringExtra("pos")));
        if(intent.hasExtra("id")){
            try {
                Pref.removeValue(context,intent.getStringExtra("id"));
            }catch (Exception ignored){

            }
            // Each try block fails on its own, so an error removing the preference does not keep
            // the ringtone from being stopped.
            try {
                AlarmReceiver.ringg.stop();
                AlarmReceiver.handler.removeCallbacksAndMessages(null);
            }catch (Exception ignored){

            }

        }

        db = new DBHelper(context);

        // Const.compareTime receives the current time in this pattern as the first value, next to
        // each stored DateTime.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
        String currentDateandTime = sdf.format(new Date());
        ArrayList<Integer> intervalTime=new ArrayList<>();
        ArrayList<JSONObject> jsonarray=new ArrayList<>();

        JSONArray jsonA = db.getAllReminder("pending");


         // With no pending reminders, nothing is cancelled or scheduled.
         if (jsonA.length()!=0) {

            for (int i = 0; i < jsonA.length(); i++) {
                JSONObject obj = jsonA.optJSONObject(i);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(context.getApplicationContext(), AlarmReceiver.class);
                // Cancelling matches on request code and target class, not on extras, so this bare
                // intent clears an alarm that was set with an "id" extra under the same TaskID.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.parseInt(obj.optString(db.TASK_ID)), intent1, 0);
                alarmManager.cancel(pendingIntent);

                // intervalTime and jsonarray are filled in step, so an index found in one picks the
                // matching reminder in the other.
                intervalTime.add(Const.compareTime(currentDateandTime, obj.optString(db.TASK_DATETIME)));
                jsonarray.add(obj);
            }

            // reschedule the nearest pending reminder
            JSONObject obj=jsonarray.get(intervalTime.indexOf(Collections.min(intervalTime)));

            // The dateFormateChange output is read as day/month/year/hour:minute, so index 3 holds
            // the time and is split again on ":".
            String[] time1 = utils.dateFormateChange(obj.optString(db.TASK_DATETIME)).split("/");
            String[] time2 = time1[3].split(":");

             Calendar dd = Calendar.getInstance();
            dd.setTimeInMillis(System.currentTimeMillis());
            // clear() zeroes every field, including milliseconds, so the trigger lands at second 1
            // of the minute. The month is 1-based in the text and 0-based in Calendar, so "3"
            // becomes index 2.
            dd.clear();
            dd.set(Integer.parseInt(time1[2]), Integer.parseInt(time1[1]) - 1,
                    Integer.parseInt(time1[0]), Integer.parseInt(time2[0]),
                    Integer.parseInt(time2[1]), 1);

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("id", obj.optString(db.TASK_ID));
            // The reminder's JSON is stored under its TaskID, the same key that a dismiss removes
            // above.
            Pref.setStringValue(context, obj.optString(db.TASK_ID), obj.toString());
            // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with this
            // TaskID.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, Integer.parseInt(obj.optString(db.TASK_ID)), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, dd.getTimeInMillis(), broadcast);


        }

    }
}
