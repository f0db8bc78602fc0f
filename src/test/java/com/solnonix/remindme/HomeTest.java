/*
 * Robolectric tests that drive the home screen, MainActivity, from its launcher intent. They cover
 * the icons and countdown shown at launch, the pending list ordered by time and the AlarmManager
 * alarm set for the soonest reminder. Other tests cover passed reminders being completed, the
 * calendar filter, deleting from a row's action panel, opening details, and navigation from the
 * bottom bar. Reminders come from Fixtures.insert, and the main looper is idled after launch and
 * clicks so that posted work runs before each assertion.
 */
package com.solnonix.remindme;

import static com.solnonix.remindme.Fixtures.at;
import static com.solnonix.remindme.Fixtures.idle;
import static com.solnonix.remindme.Fixtures.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.remindme.Class.AlarmReceiver;
import com.solnonix.remindme.Class.Pref;
import com.solnonix.remindme.Clock.CountdownView;
import com.solnonix.remindme.FlipView.TabDigit;
import com.solnonix.remindme.Utils.utils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The assert confirms the manifest makes MainActivity the launcher. The activity is built with
     * that intent, and the looper then runs work posted up to one second ahead.
     */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return home;
    }

    private static RecyclerView list(MainActivity home) {
        return Fixtures.laidOut(home, R.id.rcvForReminders);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensHome() {
        MainActivity home = launch();
        // The filled home icon and the unfilled history icon mark home as the current tab.
        assertEquals(R.drawable.ic_fillhome, shadowOf(((ImageView) home.findViewById(R.id.imgHome)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_unfillhistory, shadowOf(((ImageView) home.findViewById(R.id.imgHistory)).getDrawable()).getCreatedFromResId());
        assertTrue(home.findViewById(R.id.imgAdd).isShown());
        assertTrue(home.findViewById(R.id.imglogo).isShown());
        assertTrue(home.findViewById(R.id.imgcalender).isShown());
        // With no pending reminders the countdown shows zero.
        assertEquals("0:00:00", ((TextView) home.findViewById(R.id.tv_timer)).getText().toString());
        assertTrue(home.findViewById(R.id.charView1) instanceof TabDigit);
        assertTrue(home.findViewById(R.id.clock) instanceof CountdownView);
    }

    @Test
    public void listsPendingSoonestFirstAndSetsTheNextAlarm() throws Exception {
        // "Later" is inserted before "Soon" and "Done" is completed. The list is expected to hold
        // two rows, with "Soon" first, so it is ordered by time rather than insertion and leaves
        // out completed reminders.
        insert("Later", at(3, 9, 0), "pending", "Notification");
        int soon = insert("Soon", at(1, 14, 30), "pending", "Notification");
        insert("Done", at(2, 9, 0), "completed", "Notification");
        MainActivity home = launch();

        RecyclerView list = list(home);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Soon", text(first, R.id.txtremindertitle));
        assertEquals("Soon notes", text(first, R.id.txtreminderdescription));
        // The first six characters of at() are "dd-MMM", the day and month shown on the row.
        assertEquals(at(1, 14, 30).substring(0, 6), text(first, R.id.txtreminderdate));
        assertEquals("2:30 PM", text(first, R.id.txtremindertime));
        // The remaining time depends on the clock, so only its shape is checked: any hour count, a
        // colon and two minute digits.
        assertTrue(text(first, R.id.tvRemain).matches("\\d+:\\d\\d - remaining"));
        assertEquals("Later", text(list.getChildAt(1), R.id.txtremindertitle));
        assertNotEquals("0:00:00", ((TextView) home.findViewById(R.id.tv_timer)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm fires one second after the reminder's time; for "Soon", tomorrow at
        // 14:30:00.000, it triggers at 14:30:01.000.
        assertEquals(Fixtures.day(1, 14, 30).getTimeInMillis() + 1000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(String.valueOf(soon), fired.getStringExtra("id"));
        // The reminder's JSON is also stored in Pref under its id, so the stored string contains
        // the quoted title.
        assertTrue(Pref.getStringValue(app, String.valueOf(soon), "").contains("\"Soon\""));

        // A separately built activity taken through pause, stop and destroy must have no pending
        // runnable left on its handler.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertTrue(!closed.get().mHandler.hasCallbacks(closed.get().runnable));
    }

    @Test
    public void aPassedReminderIsCompletedAndHomeReloads() throws Exception {
        // A pending reminder from yesterday is already past at launch, so home marks it completed
        // and starts itself again.
        int past = insert("Past", at(-1, 9, 0), "pending", "Notification");
        MainActivity home = launch();
        assertEquals("completed", Fixtures.db().getReminderByID(String.valueOf(past)).getJSONObject(0).getString("Status"));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Fixtures.db().getAllReminder("pending").length());
    }

    @Test
    public void calendarShowsOnlyThePickedDay() {
        insert("Tomorrow", at(1, 10, 0), "pending", "Notification");
        insert("Later", at(4, 10, 0), "pending", "Notification");
        MainActivity home = launch();
        RecyclerView list = home.findViewById(R.id.rcvForReminders);

        // Only the year, month and day of this calendar are used for the picker.
        Calendar tomorrow = Fixtures.day(1, 0, 0);
        home.findViewById(R.id.imgcalender).performClick();
        DatePickerDialog picker = (DatePickerDialog) Fixtures.latest();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        home.findViewById(R.id.imgcalender).performClick();
        picker = (DatePickerDialog) Fixtures.latest();
        Calendar empty = Fixtures.day(2, 0, 0);
        picker.updateDate(empty.get(Calendar.YEAR), empty.get(Calendar.MONTH), empty.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A day with no reminders hides the list instead of showing it empty.
        assertEquals(View.GONE, list.getVisibility());

        home.findViewById(R.id.imgcalender).performClick();
        ((DatePickerDialog) Fixtures.latest()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteFromTheRowActionsRemovesRowJsonAndAlarm() {
        int id = insert("Gone", at(1, 10, 0), "pending", "Notification");
        MainActivity home = launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One pending reminder means exactly one alarm after launch, so the final check shows that
        // deleting cancels it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        View row = list(home).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.llAction).getVisibility());
        row.findViewById(R.id.imgAction).performClick();
        row = list(home).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llAction).getVisibility());
        // Cancel hides the panel on the same row view without fetching it again.
        row.findViewById(R.id.tvCancel).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.llAction).getVisibility());

        row.findViewById(R.id.tvDelete).performClick();
        Dialog ask = Fixtures.latest();
        assertEquals("Are you sure you want to delete this reminder ?", ((TextView) ask.findViewById(R.id.mesg)).getText().toString());
        ask.findViewById(R.id.btnYes).performClick();
        assertEquals(0, Fixtures.db().getReminderByID(String.valueOf(id)).length());
        // Pref returns the "" default once the reminder's stored JSON is removed.
        assertEquals("", Pref.getStringValue(app, String.valueOf(id), ""));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aTapOnARowOpensItsDetails() {
        insert("Open me", at(1, 10, 0), "pending", "Notification");
        MainActivity home = launch();
        list(home).getChildAt(0).findViewById(R.id.lldisplaytask).performClick();
        assertEquals(ReminderDetailByIDActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The tap hands the row's JSON to the detail screen through the static utils.jsonString.
        assertTrue(utils.jsonString.contains("\"Open me\""));
    }

    @Test
    public void bottomBarOpensScreensAfterThePressAnimation() {
        MainActivity home = launch();
        home.findViewById(R.id.llHistory).performClick();
        // Nothing starts at the click itself; the next screen opens only after the looper runs the
        // delayed step.
        assertNull(shadowOf(home).getNextStartedActivity());
        idle();
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A fresh home is launched because the previous one is finishing.
        home = launch();
        home.findViewById(R.id.imgAdd).performClick();
        idle();
        assertEquals(AddReminderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = launch();
        home.findViewById(R.id.llHome).performClick();
        idle();
        // Home started from home relaunches MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = launch();
        home.findViewById(R.id.imglogo).performClick();
        assertTrue(Fixtures.latest().findViewById(R.id.imgClearsign).isShown());
    }
}
