/*
 * Runs when a reminder alarm fires. It loads the reminder's JSON from Pref under the "id" extra
 * and acts on its "Radio" value. For "Notification" it wakes the screen, plays the reminder's
 * sound, posts a notification with Continue and Dismiss actions, and marks the reminder completed
 * in DBHelper. For "Calling" it opens ReminderDetailByIDActivity, and for any other value it opens
 * NotificationAlertActivity. The playing ringtone and the screen-polling handler live in static
 * fields so ContinueReceiver can stop them from a later broadcast. onReceive sets the id field
 * before displayCustomNotification runs, because the notification intents read it.
 */
package com.solnonix.remindme.Class;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.MainActivity;
import com.solnonix.remindme.NotificationAlertActivity;
import com.solnonix.remindme.R;
import com.solnonix.remindme.ReminderDetailByIDActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Reminder record parsed from Pref; the keys read here are Radio, Title, Description and
     * Sound.
     */
    JSONObject map = null;
    DBHelper db;
    /**
     * Static so another receiver such as ContinueReceiver can stop the sound; each notification
     * alarm in the process overwrites it with the ringtone it starts.
     */
    public static Ringtone ringg = null;
    Uri ringtone;
    /**
     * Static for the same reason; each notification alarm replaces it with a new Handler on the
     * thread running onReceive.
     */
    public static Handler handler;
    /**
     * Reminder id as text from the intent. displayCustomNotification reads it, and the status
     * update needs it to parse as an int.
     */
    String id;

    /**
     * Fetched lazily and reused, so the lookup and the channel creation below happen at most once
     * per receiver object.
     */
    private NotificationManager notifManager;
    private NotificationChannel mChannel;

    @Override
    public void onReceive(Context context, Intent intent) {

        db = new DBHelper(context);
        id = intent.getStringExtra("id");
        try {
            map = new JSONObject(Pref.getStringValue(context, id, ""));
        } catch (JSONException e) {
            // No stored reminder, as after a delete, so there is nothing to alert.
            e.printStackTrace();
            return;
        }

        // equalsIgnoreCase lets any letter case select this branch; a missing key reads as ""
        // through optString and falls through to the last branch.
        if (map.optString("Radio").equalsIgnoreCase("Notification")) {

            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // Only when the screen is off. The full wake lock with ACQUIRE_CAUSES_WAKEUP turns the
            // screen on and the partial lock keeps the CPU running. Each lock releases itself
            // after 10,000 ms, so no release call is needed.
            if (!pm.isScreenOn()) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                wl_cpu.acquire(10000);
            }

            // Keeps ringing while the screen is on; stops the ringtone once the screen turns off.
            handler = new Handler();
            // ringg is assigned a few lines below, before this first check runs 1000 ms later.
            handler.postDelayed(new Runnable() {
                public void run() {
                    boolean isScreenOn = pm.isScreenOn();
                    if (!isScreenOn) {
                        try {
                            ringg.stop();
                            handler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                        }
                    } else {
                        // Re-posting the same Runnable repeats the check once a second until the
                        // screen goes off or ContinueReceiver clears this handler's queue.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            // The notification itself is silent, through the channel or builder, so the reminder's
            // own ringtone below is the only sound.
            displayCustomNotification(context, map.optString("Title"), map.optString("Description"));
            // Sound holds a ringtone URI string. Any failure to get or play the ringtone is
            // caught, so the status update still runs.
            ringtone = Uri.parse(map.optString("Sound"));
            try {
                ringg = RingtoneManager.getRingtone(context, ringtone);
                ringg.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Integer.valueOf throws NumberFormatException for a non-numeric id, so stored
            // reminder ids must be decimal integers.
            db.updateReminderByStatus(Integer.valueOf(id), "completed");

        } else if (map.optString("Radio").equalsIgnoreCase("Calling")) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
            // which is not an Activity.
            context.startActivity(new Intent(context, ReminderDetailByIDActivity.class).putExtra("id", id)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // Asks the system to close open system dialogs, such as the notification shade, before
            // the alert activity starts.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent in = new Intent(context.getApplicationContext(), NotificationAlertActivity.class);
            in.putExtra("id", intent.getStringExtra("id"));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    /**
     * Posts a notification with the reminder text. Tapping it opens MainActivity, Continue
     * broadcasts to ContinueReceiver, and Dismiss broadcasts to DismissReceiver; each intent
     * carries the reminder id and the notification id as the "pos" extra.
     */
    private void displayCustomNotification(Context context, String title,String description) {

        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The id is the current 12-hour clock time as hhmmss digits: 2:05:09 PM gives "020509" and
        // so 20509. Values therefore run from 10000 to 125959, and the same number is the request
        // code of every PendingIntent below.
        int notifyID = Integer.parseInt(new SimpleDateFormat("hhmmss").format(new Date()));

        // From Android O every notification must name a channel, and its importance and sound come
        // from the channel rather than the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.putExtra("id", id);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent closeIntent = new Intent(context, ContinueReceiver.class);
            closeIntent.putExtra("id", id);
            closeIntent.putExtra("pos", notifyID + "");

            Intent dismissIntent = new Intent(context, DismissReceiver.class);
            dismissIntent.putExtra("id", id);
            dismissIntent.putExtra("pos", notifyID + "");


            // All three PendingIntents use notifyID as request code but target different
            // components, so the system keeps them apart. FLAG_ONE_SHOT lets the open intent be
            // used once, and FLAG_UPDATE_CURRENT replaces the extras of a matching earlier
            // broadcast intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, openIntent, PendingIntent.FLAG_ONE_SHOT);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, notifyID, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notifyID, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // This local id is the channel id and hides the reminder id field for the rest of the
            // branch; the intents above already took the reminder id.
            String id = "channel_id";
            // The channel takes its name and description from the first reminder this instance
            // shows. Its sound is null, so the system plays nothing for it.
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setSound(null, null);

                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder customNotification = new NotificationCompat.Builder(context, id);

            // setOngoing keeps the notification from being swiped away, which leaves the Continue
            // and Dismiss actions as the ways to act on it.
            customNotification.setContentTitle(title)
                    .setOngoing(true)
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(description)
                    .setSound(null)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify))
                    .setBadgeIconType(R.drawable.ic_notify)
                    .addAction(R.drawable.ic_unfillhistory, "Continue", closePendingIntent)
                    .addAction(R.drawable.ic_unfillhistory, "Dismiss", dismissPendingIntent)
                    .setContentIntent(pendingIntent);

            // BigTextStyle lets a long description expand past the single collapsed line.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title);
            bigText.bigText(description);
            customNotification.setStyle(bigText);
            Notification notification = customNotification.build();
            notifManager.notify(notifyID, notification);

        } else {

            // Before Android O there are no channels, so the builder has no channel id and
            // setPriority(PRIORITY_MAX) requests the most prominent display.
            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.putExtra("id", id);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent closeIntent = new Intent(context, ContinueReceiver.class);
            closeIntent.putExtra("id", id);
            closeIntent.putExtra("pos", notifyID + "");

            Intent dismissIntent = new Intent(context, DismissReceiver.class);
            dismissIntent.putExtra("id", id);
            dismissIntent.putExtra("pos", notifyID + "");

            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, openIntent, PendingIntent.FLAG_ONE_SHOT);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, notifyID, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notifyID, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setOngoing(true)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify))
                    .setBadgeIconType(R.drawable.ic_notify)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(0)
                    .addAction(R.drawable.ic_unfillhistory, "Continue", closePendingIntent)
                    .addAction(R.drawable.ic_unfillhistory, "Dismiss", dismissPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(description));

            // Fetches the same system notification service again rather than using notifManager.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notifyID, builder.build());
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notify : R.drawable.ic_notify;
    }

}
