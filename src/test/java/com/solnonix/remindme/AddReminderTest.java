/*
 * Robolectric tests that drive the reminder form as a user does: opening it from Home's + tab or
 * from a row's Edit, typing, answering pickers with canned results, and saving. Each test then
 * reads the stored row through Fixtures. The first test also reopens Home and the detail screen to
 * see the reminder listed. The third checks that each save warning appears in the order
 * saveReminder tests them and that nothing is written.
 */
package com.solnonix.remindme;

import static com.solnonix.remindme.Fixtures.at;
import static com.solnonix.remindme.Fixtures.idle;
import static com.solnonix.remindme.Fixtures.insert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make Bitmap and Canvas really draw, so the rendered signature PNG has content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddReminderTest {

    /**
     * Runs create, start and resume with the given intent, then calls idle before returning the
     * screen.
     */
    private static AddReminderActivity open(Intent intent) {
        AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
        idle();
        return add;
    }

    /** The + tab of Home, as a user reaches the form. */
    private static AddReminderActivity fromPlusTab() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgAdd).performClick();
        idle();
        // The form is built from the intent Home started, so it gets the same extras as a real
        // launch.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps the button, then hands RESULT_OK and the given intent back for the activity that tap
     * started. That reaches onActivityResult with the matching request code.
     */
    private static void answer(Activity screen, int button, Intent result) {
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** Taps Save and reads the warning it shows. */
    private static String saveWarning(AddReminderActivity add) {
        add.findViewById(R.id.btnSave).performClick();
        // The warning is the mesg view of the latest dialog, the one openAlertDialog fills.
        return ((TextView) Fixtures.latest().findViewById(R.id.mesg)).getText().toString();
    }

    @Test
    public void aReminderWithEveryFieldIsListedOnHomeAndInItsDetails() throws Exception {
        AddReminderActivity add = fromPlusTab();
        type(add, R.id.edtTitle, "Dentist");
        type(add, R.id.edtDescription, "Bring the card");
        type(add, R.id.edtContactName, "Dr Rao");
        type(add, R.id.edtContactNo, "9876543210");
        type(add, R.id.edtEmail, "rao@example.com");
        add.findViewById(R.id.tvDateTime).performClick();
        Fixtures.pick(2, 16, 7);
        assertEquals(at(2, 16, 7), text(add, R.id.tvDateTime));
        // The radio's label becomes the stored Radio value, here "Calling".
        add.findViewById(R.id.rbCalling).performClick();

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        add.findViewById(R.id.tvSound).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picked URI is stored as Sound unchanged, whatever title setSound finds for it.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        byte[] png = Base64.decode(DetailAndHistoryTest.png(), 0);
        Uri picture = Uri.parse("content://media/external/images/5");
        // Registering a stream makes openInputStream for this URI return these bytes.
        shadowOf(add.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
        answer(add, R.id.btnImage, new Intent().setData(picture));
        Uri document = Uri.parse("content://documents/plan.pdf");
        // Four bytes, so the copy checked below has length 4.
        shadowOf(add.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("plan".getBytes()));
        answer(add, R.id.btnFile, new Intent().setData(document));

        View pad = add.findViewById(R.id.signPad);
        long t = SystemClock.uptimeMillis();
        // A down followed by a move marks the pad as signed, so saving renders it to a non-empty
        // PNG.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));

        // Without the permission, the first tap only requests it.
        add.findViewById(R.id.btnRecord).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(add).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Code 4 is REQUEST_AUDIO. The granted result starts recording, which the Stop label
        // shows.
        add.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Stop", text(add, R.id.btnRecord));
        // With a recorder running, this tap stops it without a permission check.
        add.findViewById(R.id.btnRecord).performClick();

        add.findViewById(R.id.btnSave).performClick();
        Intent home = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        JSONObject row = Fixtures.db().getAllReminder("pending").getJSONObject(0);
        assertEquals("Calling", row.getString("Radio"));
        assertEquals(tone.toString(), row.getString("Sound"));
        File copied = new File(add.getFilesDir(), "plan.pdf");
        assertEquals(copied.getPath() + "  */*", row.getString("File"));
        assertEquals(4, copied.length());
        // The recording file sits in the files directory under the voice_ prefix.
        assertTrue(row.getString("AudioRecord").startsWith(add.getFilesDir() + "/voice_"));
        assertTrue(Base64.decode(row.getString("Sign"), 0).length > 0);

        // Home is built from the intent the form started, so it lists the saved row.
        MainActivity listed = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        RecyclerView list = Fixtures.laidOut(listed, R.id.rcvForReminders);
        assertEquals("Dentist", ((TextView) list.getChildAt(0).findViewById(R.id.txtremindertitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.lldisplaytask).performClick();
        ReminderDetailByIDActivity detail = Robolectric.buildActivity(ReminderDetailByIDActivity.class, shadowOf(listed).getNextStartedActivity()).setup().get();
        assertEquals("Bring the card", text(detail, R.id.tvdetailDescription));
        assertEquals("Dr Rao", text(detail, R.id.tvdetailcontactname));
        assertEquals("rao@example.com", text(detail, R.id.tvdetailemailid));
        // The 16:07 pick shows as "4:07 PM" on the detail screen.
        assertEquals("4:07 PM", text(detail, R.id.tvdetailtime));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvdetailimg).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvdetailsign).getVisibility());
    }

    @Test
    public void editFromHomeKeepsWhatIsNotChanged() throws Exception {
        String png = DetailAndHistoryTest.png();
        byte[] bytes = Base64.decode(png, 0);
        // Image and Sign get the same PNG, so both round trips can be checked against one string.
        int id = (int) Fixtures.db().insertReminder("Gym", "Gym notes", bytes, "", bytes, "", "", "", "", "pending",
                "Alarm", at(1, 7, 30), "content://settings/system/alarm_alert", "Alarm");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping Edit on the first listed row opens the form with the flag, as a user reaches it.
        Fixtures.laidOut(home, R.id.rcvForReminders).getChildAt(0).findViewById(R.id.tvEdit).performClick();
        AddReminderActivity edit = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Gym", text(edit, R.id.edtTitle));
        assertEquals(at(1, 7, 30), text(edit, R.id.tvDateTime));
        // The stored "Alarm" matched rbAlarm's label in fillForm.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rbAlarm)).isChecked());

        // Only the title changes, and everything else must survive the save.
        type(edit, R.id.edtTitle, "Gym and swim");
        edit.findViewById(R.id.btnSave).performClick();
        JSONObject row = Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0);
        assertEquals("Gym and swim", row.getString("Title"));
        assertEquals("Gym notes", row.getString("Description"));
        // The unchanged time equals originalDateTime, so the clash check lets it through.
        assertEquals(at(1, 7, 30), row.getString("DateTime"));
        assertEquals("Alarm", row.getString("Radio"));
        // The pad was never touched, so the stored signature bytes are written back as they came,
        // and so is the image.
        assertEquals(png, row.getString("Image"));
        assertEquals(png, row.getString("Sign"));
        assertEquals("pending", row.getString("Status"));
        // A single pending row shows that the save updated the reminder rather than inserting a
        // new one.
        assertEquals(1, Fixtures.db().getAllReminder("pending").length());
    }

    @Test
    public void saveRefusesMissingOrInvalidFieldsATakenTimeAndAPastTime() {
        // A completed reminder still takes its time slot, as the clash warning below shows.
        insert("Taken", at(3, 8, 0), "completed", "Notification");
        AddReminderActivity add = fromPlusTab();
        assertEquals("Please enter a title.", saveWarning(add));
        type(add, R.id.edtTitle, "Walk");
        assertEquals("Please select date and time.", saveWarning(add));

        add.findViewById(R.id.tvDateTime).performClick();
        Fixtures.pick(3, 8, 0);
        type(add, R.id.edtContactNo, "12345");
        assertEquals("Please enter a valid contact number.", saveWarning(add));
        // Clearing the field makes saveReminder skip its check, so the next warning is reached.
        type(add, R.id.edtContactNo, "");
        type(add, R.id.edtEmail, "walk@");
        assertEquals("Please enter a valid email.", saveWarning(add));
        type(add, R.id.edtEmail, "");
        assertEquals("You can not set two same time Reminder !!", saveWarning(add));

        add.findViewById(R.id.tvDateTime).performClick();
        // Save answers this pick with the time-over warning.
        Fixtures.pick(0, 0, 0);
        assertEquals("Time over!!", saveWarning(add));
        // Every refusal left the table as it was, so only the completed row exists.
        assertEquals(1, Fixtures.db().isExist(at(3, 8, 0)));
        assertEquals(0, Fixtures.db().getAllReminder("pending").length());
    }
}
