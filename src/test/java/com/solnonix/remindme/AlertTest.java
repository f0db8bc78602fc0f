/*
 * Robolectric tests that follow a reminder from its alarm to the screen or notification it raises,
 * and back to a new schedule. fireNextAlarm lets Home set the alarm and sends its PendingIntent;
 * deliver calls AlarmReceiver directly after storing the row in Pref under its id. Notification
 * reminders post a notification with Continue and Dismiss, Alarm reminders open
 * NotificationAlertActivity, and Calling reminders open a call screen in
 * ReminderDetailByIDActivity. The tests check ringing, vibration, status changes between pending
 * and completed, and the trigger time of the next alarm.
 */
package com.solnonix.remindme;

import static com.solnonix.remindme.Fixtures.at;
import static com.solnonix.remindme.Fixtures.idle;
import static com.solnonix.remindme.Fixtures.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.TextView;

import com.solnonix.remindme.Class.AlarmReceiver;
import com.solnonix.remindme.Class.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * Application context shared by the system services and Pref calls below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void sounds() {
        // The device's alarm and ringtone sounds, which the host has no files for, at a volume.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Every stream up to STREAM_ACCESSIBILITY gets volume 5, so none is muted.
        for (int stream = 0; stream <= AudioManager.STREAM_ACCESSIBILITY; stream++) {
            audio.setStreamVolume(stream, 5, 0);
        }
        for (Uri sound : new Uri[]{Uri.parse("content://settings/system/alarm_alert"), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)}) {
            // Each sound gets a 3000 ms duration and no preparation delay, so a player using it
            // can prepare and play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Home sets the alarm of the soonest reminder; it then fires as Android delivers it. */
    private void fireNextAlarm() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // Sending the PendingIntent runs AlarmReceiver, and idle then lets the work it posts run.
        alarm.operation.send();
        idle();
    }

    @Test
    public void notificationFiresThenContinueReschedules() throws Exception {
        // The assertions below show that the stored description is the title plus " notes".
        int id = insert("Pay rent", at(1, 9, 0), "pending", "Notification");
        fireNextAlarm();
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Pay rent", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pay rent notes", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Continue is the first action and Dismiss the second, and the tests pick them by index.
        assertEquals("Continue", posted.actions[0].title);
        assertEquals("Dismiss", posted.actions[1].title);
        assertTrue(AlarmReceiver.ringg.isPlaying());
        // Firing marks the row completed before any answer is given.
        assertEquals("completed", Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).getString("Status"));

        // Continue stops the sound and starts NotificationAlertActivity to pick a new time.
        posted.actions[0].actionIntent.send();
        idle();
        assertTrue(!AlarmReceiver.ringg.isPlaying());
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationAlertActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<NotificationAlertActivity> screen = Robolectric.buildActivity(NotificationAlertActivity.class, alert).setup();
        // A new date and time picked on the alert screen produces the success dialog.
        Fixtures.pick(2, 10, 0);
        assertEquals("Reminder updated successfully !!", ((TextView) Fixtures.latest().findViewById(R.id.mesg)).getText().toString());
        Fixtures.latest().findViewById(R.id.btnYes).performClick();
        assertTrue(screen.get().isFinishing());
        // Pausing and stopping the screen ends its lifecycle before the stored state is checked.
        screen.pause().stop();
        assertEquals("pending", Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).getString("Status"));
        assertEquals(0, shadowOf(notifications()).size());
        // The new alarm is set 1000 ms after the picked time.
        assertEquals(Fixtures.day(2, 10, 0).getTimeInMillis() + 1000, shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the reminder's alarm again, as Home arms it, and returns the screen it starts. */
    private Intent deliver(int id) throws Exception {
        // Stores the row in Pref under its id before the receiver runs. The last test shows that
        // an id with neither a row nor an entry raises nothing.
        Pref.setStringValue(app, String.valueOf(id), Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).toString());
        // The intent names the receiver and carries the id as a String extra, like the alarm
        // intent checked in the dismiss test.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("id", String.valueOf(id)));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationDismissClearsItAndArmsTheNextReminder() throws Exception {
        int id = insert("Call mum", at(1, 9, 0), "pending", "Notification");
        int next = insert("Water plants", at(3, 9, 0), "pending", "Notification");
        fireNextAlarm();
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        // Dismiss is the second action.
        posted.actions[1].actionIntent.send();
        idle();
        assertEquals(0, shadowOf(notifications()).size());
        // Dismiss clears the reminder's Pref entry to an empty string.
        assertEquals("", Pref.getStringValue(app, String.valueOf(id), ""));
        assertTrue(!AlarmReceiver.ringg.isPlaying());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // With the first reminder done, the next pending one is armed, one second after its time.
        assertEquals(Fixtures.day(3, 9, 0).getTimeInMillis() + 1000, alarm.getTriggerAtMs());
        // The alarm's intent carries that reminder's id.
        assertEquals(String.valueOf(next), shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void alarmShowsTheRemindDialogWithContinueDismissAndHistory() throws Exception {
        int id = insert("Meds", at(1, 21, 0), "pending", "Alarm");
        fireNextAlarm();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NotificationAlertActivity> screen = Robolectric.buildActivity(NotificationAlertActivity.class, started).setup();
        // The remind dialog is the latest one the alert screen shows.
        Dialog remind = Fixtures.latest();
        assertEquals("Meds Reminder", ((TextView) remind.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Meds notes", ((TextView) remind.findViewById(R.id.tvDescription)).getText().toString());
        // The alarm both rings and vibrates until it is answered.
        assertTrue(screen.get().ringg.isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Continue silences the ringtone. The pick and OK that follow set a new time and close the
        // screen.
        remind.findViewById(R.id.btnContinue).performClick();
        assertTrue(!screen.get().ringg.isPlaying());
        Fixtures.pick(2, 21, 0);
        Fixtures.latest().findViewById(R.id.btnYes).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals("pending", Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).getString("Status"));

        // A second delivery of the same id, where Dismiss only closes the screen.
        NotificationAlertActivity dismissed = Robolectric.buildActivity(NotificationAlertActivity.class, deliver(id)).setup().get();
        Fixtures.latest().findViewById(R.id.btnDismiss).performClick();
        assertTrue(dismissed.isFinishing());

        // A third delivery, where imgEnter leads to HistoryActivity.
        NotificationAlertActivity entered = Robolectric.buildActivity(NotificationAlertActivity.class, deliver(id)).setup().get();
        Fixtures.latest().findViewById(R.id.imgEnter).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(entered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callingRingsAnswersWithTheVoiceNoteAndReschedulesFromTheProfile() throws Exception {
        // An empty file, so the row has a real voice-note path. ShadowMediaPlayer supplies its
        // 5000 ms length.
        File voice = new File(app.getFilesDir(), "voice_1.3gp");
        new FileOutputStream(voice).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // No image or signature. The voice path goes in the AudioRecord position, and "Calling" is
        // the alert type.
        int id = (int) Fixtures.db().insertReminder("Boss", "Quarterly call", null, "", null, "9876543210", "Boss", "",
                voice.getPath(), "pending", "Calling", at(1, 11, 0), "content://settings/system/alarm_alert", "Alarm");
        fireNextAlarm();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReminderDetailByIDActivity call = Robolectric.buildActivity(ReminderDetailByIDActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.callScreen).getVisibility());
        assertEquals("Boss", ((TextView) call.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals(" +91 9876543210", ((TextView) call.findViewById(R.id.tvCall)).getText().toString());
        assertTrue(call.ringg.isPlaying());
        // Answering stops the ringtone and plays the voice note, showing its elapsed time.
        call.findViewById(R.id.tvAnswer).performClick();
        assertTrue(!call.ringg.isPlaying());
        assertTrue(call.player.isPlaying());
        TextView duration = call.findViewById(R.id.tvAudioDuration);
        assertEquals(View.VISIBLE, duration.getVisibility());
        idle();
        // The label reads "00:SS", so the text from index 3 is the seconds. Two seconds of
        // main-looper time must add 2, for example taking 00:01 to 00:03.
        int seconds = Integer.parseInt(duration.getText().toString().substring(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.format("00:%02d", seconds + 2), duration.getText().toString());
        call.findViewById(R.id.tvDecline).performClick();
        assertTrue(call.isFinishing());

        // With the file gone, answering shows a toast instead of playing.
        voice.delete();
        ReminderDetailByIDActivity silent = Robolectric.buildActivity(ReminderDetailByIDActivity.class, deliver(id)).setup().get();
        silent.findViewById(R.id.tvAnswer).performClick();
        assertEquals("Audio file not found.", ShadowToast.getTextOfLatestToast());

        // Delivery itself marks the row completed, as the next line checks.
        ActivityController<ReminderDetailByIDActivity> again = Robolectric.buildActivity(ReminderDetailByIDActivity.class, deliver(id)).setup();
        assertEquals("completed", Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).getString("Status"));
        again.get().findViewById(R.id.profile).performClick();
        AlertDialog options = (AlertDialog) Fixtures.latest();
        // The first option in the profile menu leads, after the pick and OK below, to a
        // rescheduled pending reminder.
        options.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(!again.get().ringg.isPlaying());
        Fixtures.pick(2, 11, 0);
        Fixtures.latest().findViewById(R.id.btnYes).performClick();
        assertTrue(again.get().isFinishing());
        again.pause().stop();
        assertEquals("pending", Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).getString("Status"));
        // The new alarm is again set one second after the picked time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(Fixtures.day(2, 11, 0).getTimeInMillis() + 1000, alarm.getTriggerAtMs());
    }

    @Test
    public void alertsClosedAfterWakingADarkScreenStopRinging() throws Exception {
        // The power manager reports the screen as off before each alert is shown.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        int call = insert("Dentist", at(1, 8, 0), "pending", "Calling");
        ActivityController<ReminderDetailByIDActivity> ringing = Robolectric.buildActivity(ReminderDetailByIDActivity.class, deliver(call)).setup();
        assertTrue(ringing.get().ringg.isPlaying());
        ringing.get().findViewById(R.id.tvDecline).performClick();
        // After Decline, then pause and stop, the ringtone must be stopped.
        ringing.pause().stop();
        assertTrue(!ringing.get().ringg.isPlaying());

        int alarm = insert("Gym", at(1, 7, 0), "pending", "Alarm");
        ActivityController<NotificationAlertActivity> alert = Robolectric.buildActivity(NotificationAlertActivity.class, deliver(alarm)).setup();
        assertTrue(alert.get().ringg.isPlaying());
        // imgEnter leaves the alarm screen for History, and after pause and stop nothing rings.
        Fixtures.latest().findViewById(R.id.imgEnter).performClick();
        alert.pause().stop();
        assertTrue(!alert.get().ringg.isPlaying());
    }

    @Test
    public void aReminderGoneRaisesNoAlert() throws Exception {
        // Id 41 was never inserted or stored in Pref.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("id", "41"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications()).size());
        // Opened directly for the same id, the alert screen finishes itself at once.
        Intent gone = new Intent(app, NotificationAlertActivity.class).putExtra("id", "41");
        assertTrue(Robolectric.buildActivity(NotificationAlertActivity.class, gone).setup().get().isFinishing());
    }
}
