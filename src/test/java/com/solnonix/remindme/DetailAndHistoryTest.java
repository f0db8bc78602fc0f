/*
 * Robolectric tests that check the reminder detail screen and the history list against rows
 * written to the database through Fixtures. The detail screen reads its reminder from the static
 * utils.jsonString, so each detail test loads a row from the database, adds fields to it, and
 * stores it there before building the activity. The history tests insert completed and pending
 * rows and lay out the list so its rows are bound. They then tap row controls and answer the
 * dialogs that open, and check the database, the latest toast and the next started activity.
 */
package com.solnonix.remindme;

import static com.solnonix.remindme.Fixtures.at;
import static com.solnonix.remindme.Fixtures.idle;
import static com.solnonix.remindme.Fixtures.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.solnonix.remindme.Utils.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailAndHistoryTest {

    /**
     * Dialog and Activity share no findViewById type, so the screen is checked and cast; a view
     * that is not a TextView throws ClassCastException.
     */
    private static String text(Object screen, int id) {
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * A blank 20 by 10 bitmap, Base64-encoded with NO_WRAP so the string has no line breaks,
     * serves as both the Image and the Sign field value.
     */
    static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void detailsShowEveryFieldAndOpenDialerMailAndFile() throws Exception {
        // An empty file is created so the File field points at a path that exists.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.pdf");
        new FileOutputStream(file).close();
        // Tomorrow at 16:07, which the screen is expected to show as "4:07 PM".
        int id = insert("Dentist", at(1, 16, 7), "pending", "Calling");
        JSONObject row = Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0);
        // The File value is the path, two spaces, then the MIME type; the asserts below expect the
        // screen to show the path as a file URI and the open intent to carry the type.
        row.put("ContactName", "Dr Rao").put("ContactNo", "9876543210").put("EmailID", "rao@example.com")
                .put("File", file.getPath() + "  application/pdf").put("Image", png()).put("Sign", png());
        // Must be set before the activity is built because the screen reads it during setup; being
        // static, it keeps its value across tests, so every detail test sets it first.
        utils.jsonString = row.toString();
        ReminderDetailByIDActivity detail = Robolectric.buildActivity(ReminderDetailByIDActivity.class).setup().get();

        assertEquals("Dentist", text(detail, R.id.tvdetailTitle));
        // at() yields "dd-MMM-yyyy h:mm a", so characters 0 to 2 are the day digits and 3 to 6 are
        // the month abbreviation.
        assertEquals(at(1, 0, 0).substring(0, 2), text(detail, R.id.tvdetailDate));
        assertEquals(at(1, 0, 0).substring(3, 6), text(detail, R.id.tvdetailmonth));
        assertEquals("4:07 PM", text(detail, R.id.tvdetailtime));
        // Fixtures.insert stores the title plus " notes" as the description.
        assertEquals("Dentist notes", text(detail, R.id.tvdetailDescription));
        assertEquals("Dr Rao", text(detail, R.id.tvdetailcontactname));
        assertEquals("9876543210", text(detail, R.id.tvdetailcontactno));
        assertEquals("rao@example.com", text(detail, R.id.tvdetailemailid));
        assertEquals("file://" + file.getPath(), text(detail, R.id.tvdetailfile));
        assertEquals("Calling", text(detail, R.id.tvAlertType));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvdetailimg).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvdetailsign).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.callScreen).getVisibility());

        detail.findViewById(R.id.imgcall).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        detail.findViewById(R.id.imgmail).performClick();
        // The mail intent arrives wrapped in a chooser; the real intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("rao@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        detail.findViewById(R.id.imgFile).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void emptyFieldsShowADash() throws Exception {
        // Fixtures.insert leaves contact, email, file, image and sign empty, so every optional
        // field falls back to a dash and its action icon is hidden.
        int id = insert("Plain", at(1, 9, 0), "completed", "Alarm");
        utils.jsonString = Fixtures.db().getReminderByID(String.valueOf(id)).getJSONObject(0).toString();
        ReminderDetailByIDActivity detail = Robolectric.buildActivity(ReminderDetailByIDActivity.class).setup().get();
        assertEquals("-", text(detail, R.id.tvdetailcontactno));
        assertEquals("-", text(detail, R.id.tvdetailemailid));
        assertEquals("-", text(detail, R.id.tvdetailfile));
        assertEquals(View.GONE, detail.findViewById(R.id.imgcall).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imgmail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imgFile).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvdetailimg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvdetailsign).getVisibility());
    }

    private static HistoryActivity history() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    /**
     * Rows exist as children only after the list is measured and laid out, which laidOut does.
     */
    private static View row(HistoryActivity history, int index) {
        return Fixtures.laidOut(history, R.id.rcvForRemindersHistory).getChildAt(index);
    }

    @Test
    public void historyListsCompletedAndContinueMakesThemPendingAgain() throws Exception {
        // Only the completed row should appear; the pending one is there to collide with in the
        // first Continue attempt.
        int done = insert("Done", at(-1, 9, 0), "completed", "Notification");
        insert("Waiting", at(1, 9, 0), "pending", "Notification");
        HistoryActivity history = history();
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rcvForRemindersHistory)).getAdapter().getItemCount());
        View row = row(history, 0);
        assertEquals("Done", ((TextView) row.findViewById(R.id.txtremindertitlehistory)).getText().toString());
        assertEquals("9:00 AM", ((TextView) row.findViewById(R.id.txtremindertimehistory)).getText().toString());
        row.findViewById(R.id.lldisplaytaskhistory).performClick();
        assertEquals(ReminderDetailByIDActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.tvContinue).performClick();
        // Tomorrow at 9:00 matches the pending "Waiting" reminder, so the duplicate-time message
        // appears instead of an update.
        Fixtures.pick(1, 9, 0);
        assertEquals("You can not set two same time Reminder !!", text(Fixtures.latest(), R.id.mesg));
        Fixtures.latest().findViewById(R.id.btnYes).performClick();

        row.findViewById(R.id.tvContinue).performClick();
        // Today at 0:00 is already past, giving "Time over!!".
        Fixtures.pick(0, 0, 0);
        assertEquals("Time over!!", text(Fixtures.latest(), R.id.mesg));
        Fixtures.latest().findViewById(R.id.btnYes).performClick();

        row.findViewById(R.id.tvContinue).performClick();
        // A free future slot moves the completed reminder back to pending with the picked
        // date-time, then home is started.
        Fixtures.pick(2, 18, 45);
        JSONObject moved = Fixtures.db().getReminderByID(String.valueOf(done)).getJSONObject(0);
        assertEquals("pending", moved.getString("Status"));
        assertEquals(at(2, 18, 45), moved.getString("DateTime"));
        assertEquals("Reminder updated successfully !!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyDeleteAsksThenRemoves() {
        int done = insert("Old", at(-2, 9, 0), "completed", "Notification");
        HistoryActivity history = history();
        View row = row(history, 0);
        // The row is fetched again after the tap so the check reads the view the list now shows at
        // position 0.
        row.findViewById(R.id.imgActionhistory).performClick();
        row = row(history, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llActionHistory).getVisibility());
        row.findViewById(R.id.tvDeletehistory).performClick();
        // Answering No must leave the row in the database.
        Fixtures.latest().findViewById(R.id.btnNo).performClick();
        assertEquals(1, Fixtures.db().getReminderByID(String.valueOf(done)).length());
        row.findViewById(R.id.tvDeletehistory).performClick();
        Fixtures.latest().findViewById(R.id.btnYes).performClick();
        assertEquals(0, Fixtures.db().getReminderByID(String.valueOf(done)).length());
        // After deletion the history screen finishes and starts itself again to show the shorter
        // list.
        assertTrue(history.isFinishing());
        assertEquals(HistoryActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
