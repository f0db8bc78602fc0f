/*
 * Tests reminder storage queries, date-string helpers, the day-count and time checks shared by
 * three reschedule screens, and a live countdown, all under Robolectric. The first test seeds rows
 * through the Fixtures helpers and reads them back through a DBHelper, while the other tests call
 * the helpers and activity methods directly on fixed or clock-relative inputs.
 */
package com.solnonix.remindme;

import static com.solnonix.remindme.Fixtures.at;
import static com.solnonix.remindme.Fixtures.insert;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solnonix.remindme.Class.Const;
import com.solnonix.remindme.Class.DownTimer;
import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void queriesSelectByStatusByDayAndByExactTime() throws Exception {
        // Two pending rows on different days and one completed row on day 1 an hour later, so the
        // status, day and exact-time queries each separate them differently.
        insert("A", at(1, 10, 0), "pending", "Notification");
        insert("B", at(2, 10, 0), "pending", "Notification");
        insert("C", at(1, 11, 0), "completed", "Notification");
        DBHelper db = Fixtures.db();

        JSONArray pending = db.getAllReminder("pending");
        assertEquals(2, pending.length());
        // Index 0 being A relies on pending rows coming back in insertion order.
        JSONObject a = pending.getJSONObject(0);
        assertEquals("A", a.getString("Title"));
        // Unset Image and Sign are expected as the string "null", while an unset File is expected
        // as an empty string.
        assertEquals("null", a.getString("Image"));
        assertEquals("null", a.getString("Sign"));
        assertEquals("", a.getString("File"));
        assertEquals("C", db.getAllReminder("completed").getJSONObject(0).getString("Title"));

        // The first 11 characters of the at() string serve as the day key; day 3 has no rows and
        // must give an empty array.
        JSONArray day = db.getReminderByDate(at(1, 0, 0).substring(0, 11));
        assertEquals(1, day.length());
        assertEquals("A", day.getJSONObject(0).getString("Title"));
        assertEquals(0, db.getReminderByDate(at(3, 0, 0).substring(0, 11)).length());

        assertEquals(1, db.isExist(at(1, 10, 0)));
        // C is completed yet still counts, so isExist matches on time alone; one second later
        // gives 0.
        assertEquals(1, db.isExist(at(1, 11, 0)));
        assertEquals(0, db.isExist(at(1, 10, 1)));
    }

    @Test
    public void dateConversions() {
        // 2:30 PM becomes 14:30 and 12:05 AM becomes 00:05, so the 12-hour clock is mapped to
        // 24-hour output.
        assertEquals("25/12/2018/14:30", utils.dateFormateChange("25-Dec-2018 2:30 PM"));
        assertEquals("01/01/2019/00:05", utils.dateFormateChange("01-Jan-2019 12:05 AM"));
        // Input that does not fit the expected pattern yields an empty string rather than an
        // exception.
        assertEquals("", utils.dateFormateChange("25/12/2018"));
        // An unpadded day and month are padded, and month 3 becomes Mar.
        assertEquals("07-Mar-2019", utils.dateFormateChangeForRimnder("7-3-2019"));
        assertEquals("25-Dec-2018", utils.dateFormateChangeForRimnder("25-12-2018"));
        assertEquals("", utils.dateFormateChangeForRimnder("Mar 7"));
        assertEquals(true, Const.compareDate("16-12-2026", "17-12-2026"));
        // An empty first date gives false.
        assertEquals(false, Const.compareDate("", "17-12-2026"));
    }

    @Test
    public void dayCountsAndTimeChecksOfTheThreeRescheduleScreens() {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String today = day.format(new Date());
        String tomorrow = day.format(Fixtures.day(1, 0, 0).getTime());
        String lastWeek = day.format(Fixtures.day(-7, 0, 0).getTime());
        Calendar now = Calendar.getInstance();
        // At 23:59 the "23:59" check is no longer in the future, so its expected value flips.
        boolean lastMinute = now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59;

        HistoryActivity history = new HistoryActivity();
        NotificationAlertActivity alert = new NotificationAlertActivity();
        ReminderDetailByIDActivity detail = new ReminderDetailByIDActivity();
        // The three activities must agree, so each gets the same today, tomorrow and last-week
        // inputs.
        for (String[] counts : new String[][]{
                {history.getCountOfDays(today), history.getCountOfDays(tomorrow), history.getCountOfDays(lastWeek)},
                {alert.getCountOfDays(today), alert.getCountOfDays(tomorrow), alert.getCountOfDays(lastWeek)},
                {detail.getCountOfDays(today), detail.getCountOfDays(tomorrow), detail.getCountOfDays(lastWeek)}}) {
            assertEquals("0", counts[0]);
            assertEquals("1", counts[1]);
            // Counts are signed day differences from today, returned as strings.
            assertEquals("-7", counts[2]);
        }
        for (boolean[] checks : new boolean[][]{
                {history.checktimings("00:00"), history.checktimings("23:59"), history.checktimings("soon")},
                {alert.checktimings("00:00"), alert.checktimings("23:59"), alert.checktimings("soon")},
                {detail.checktimings("00:00"), detail.checktimings("23:59"), detail.checktimings("soon")}}) {
            // Midnight today has already passed and "soon" cannot be parsed, so both are false.
            assertEquals(false, checks[0]);
            assertEquals(!lastMinute, checks[1]);
            assertEquals(false, checks[2]);
        }
    }

    @Test
    public void aLiveCountdownRedrawsEverySecond() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // 3723000 ms is 1 h 2 min 3 s, so the text starts "01:02:".
        DownTimer timer = new DownTimer(System.currentTimeMillis() + 3723000, text);
        timer.start();
        // Only the first six characters are compared, because seconds may tick while the looper
        // idles.
        Fixtures.idle();
        assertEquals("01:02:", text.getText().toString().substring(0, 6));
        // 7230000 ms is 2 h 0 min 30 s, so the running timer must redraw as "02:00:".
        timer.setEndTime(System.currentTimeMillis() + 7230000);
        Fixtures.idle();
        assertEquals("02:00:", text.getText().toString().substring(0, 6));
    }
}
