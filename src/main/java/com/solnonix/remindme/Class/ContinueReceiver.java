/*
 * Handles the Continue action of a reminder notification. It silences the ringtone and screen
 * polling that AlarmReceiver started, closes system dialogs such as the notification shade, and
 * opens NotificationAlertActivity with the reminder id and the notification id it received.
 */
package com.solnonix.remindme.Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonix.remindme.NotificationAlertActivity;

public class ContinueReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The static ringtone and handler are null if no notification alarm has run in this
        // process, so the exception is swallowed and the alert still opens.
        try {
            AlarmReceiver.ringg.stop();
            AlarmReceiver.handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent in = new Intent(context.getApplicationContext(), NotificationAlertActivity.class);
        in.putExtra("id",intent.getStringExtra("id"));
        in.putExtra("pos",intent.getStringExtra("pos"));
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
