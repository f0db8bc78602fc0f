/*
 * Shows reminders whose status is completed, and lets the user open one, reschedule it back to
 * pending, or delete it. onCreate loads the rows from DBHelper once and hands them to
 * ReminderAdapter, whose row listeners drive every action. Rescheduling chains a date picker into
 * a time picker and formats the choice into the reminder's date-time text. It then rejects
 * duplicates and past times through getCountOfDays and checktimings, and writes the new time and
 * the pending status before moving to MainActivity. Deleting asks for confirmation in a dialog and
 * restarts this screen so the list reloads.
 */
package com.solnonix.remindme;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends BaseBNVActivity {

    /**
     * Database helper used by onCreate and by the adapter's reschedule and delete paths; it is
     * created in onCreate, so it is null before then.
     */
    DBHelper db;
    RecyclerView recyclerView;
    ReminderAdapter reminderAdapter;
    JSONArray jsonData;
    /**
     * Both are set in the time picker callback: reminderTime is the text written to the database
     * and checked for duplicates, and reminderDateTime is its converted form that gets split on
     * slashes.
     */
    String reminderTime, reminderDateTime;
    int[] fcolor, scolor;
    /**
     * Result of the last date-time write; rescheduling only goes on to the status change when this
     * is true.
     */
    Boolean updated = false;
    /**
     * Twelve-hour time text built in onTimeSet, for example 1:05 PM.
     */
    String aTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the base layout, so frameLayout exists and this screen's
        // content is added inside it.
        getLayoutInflater().inflate(R.layout.activity_history, frameLayout);
        // Swaps the History bar icon for its filled variant to mark this tab as the current one.
        imgHistory.setImageResource(R.drawable.ic_fillhistory);
        db = new DBHelper(this);
        // Rows are read only once here, so the list reflects later changes only when the activity
        // is recreated; this is why the delete path restarts this screen.
        jsonData = db.getAllReminder("completed");
        recyclerView = (RecyclerView) findViewById(R.id.rcvForRemindersHistory);
        fcolor = getResources().getIntArray(R.array.firstcolor);
        scolor = getResources().getIntArray(R.array.secondcolor);
        reminderAdapter = new ReminderAdapter(this, jsonData, fcolor, scolor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(reminderAdapter);

        recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
    }


    // Number of days from today to the given dd/MM/yyyy date
    public String getCountOfDays(String strDate) {
        // If strDate does not parse, selectedDate stays null and calendar2.setTime below throws.
        Date date1 = null, date2 = null, selectedDate = null;
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String formattedDate = dateFormat.format(new Date());
            date1 = dates.parse(formattedDate);
            selectedDate = dates.parse(strDate);
            date2 = dates.parse(dates.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = 0;
        int year, month, day;
        Calendar calendar1 = null;
        // date1 and date2 are both parsed from today's date, so whichever branch runs, calendar1
        // ends up holding today's year, month and day.
        if (date1.after(date2)) {
            calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);
            year = calendar1.get(Calendar.YEAR);
            month = calendar1.get(Calendar.MONTH);
            day = calendar1.get(Calendar.DAY_OF_MONTH);
        } else {
            calendar1 = Calendar.getInstance();
            calendar1.setTime(date2);
            year = calendar1.get(Calendar.YEAR);
            month = calendar1.get(Calendar.MONTH);
            day = calendar1.get(Calendar.DAY_OF_MONTH);
        }

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(selectedDate);

        Calendar clnd1 = Calendar.getInstance();
        Calendar clnd2 = Calendar.getInstance();

        // clear() drops the hour, minute and milliseconds before set(), so both calendars sit at
        // midnight of their day and the difference is a whole number of days, apart from
        // daylight-saving shifts.
        clnd1.clear();
        clnd1.set(year, month, day);
        clnd2.clear();
        clnd2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));

        // Example: if today is a Monday and strDate is the following Wednesday, the difference is
        // 172,800,000 ms, which gives 2.0 days and the string 2. A date in the past gives a
        // negative count.
        difference = clnd2.getTimeInMillis() - clnd1.getTimeInMillis();
        float dayCount = (float) difference / (24 * 60 * 60 * 1000);

        // Callers compare this result with "0" to mean "today". Rounding keeps a day that
        // daylight saving makes 23 or 25 hours long a whole day.
        return "" + Math.round(dayCount) + "";
    }

    /**
     * Returns true only when selectedtime, read as HH:mm, is strictly later than the current clock
     * minute. Both values are parsed onto the same default day, so only the hour and minute count.
     * Example: at 14:05, 14:30 gives true, while 14:05 and 09:00 give false. Text that does not
     * parse also gives false.
     */
    public boolean checktimings(String selectedtime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dates = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(new Date());
        int selectedTime = 0;
        try {
            selectedTime = sdf.parse(selectedtime).compareTo(dates.parse(formattedDate));

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (selectedTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows a one-button message in the shared alert layout. The No button and its divider are
     * hidden, and setCancelable(false) stops back presses and outside taps, so OK is the only way
     * out. Flag 1 sends the user to MainActivity and closes this screen; any other flag only
     * closes the dialog.
     */
    private void openAlertDialog(final int reminderID, String title, String message, final int flag) {

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.setContentView(R.layout.layout_alert);
        d.setCancelable(false);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        View view1 = d.findViewById(R.id.view1);
        TextView tvMessage = (TextView) d.findViewById(R.id.mesg);

        tvTitle.setText(title);
        tvMessage.setText(message);
        Button btnOk = (Button) d.findViewById(R.id.btnYes);
        Button btnNo = (Button) d.findViewById(R.id.btnNo);

        btnNo.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, Color.GRAY, 0));
        btnOk.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, getResources().getColor(R.color.colorPrimary), 0));
        btnNo.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        btnOk.setText("OK");
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (flag == 1) {
                    d.dismiss();
                    Intent i = new Intent(HistoryActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {

                    d.dismiss();
                }
            }
        });

        d.show();
    }

    /**
     * The toolbar's up arrow behaves the same as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Binds each JSON reminder row to a history card and owns every per-row action: showing the
     * action bar, opening details, rescheduling and deleting.
     */
    private class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {
        JSONArray jsonArray;
        Activity activity;
        int[] fcolor, scolor;
        /**
         * Position whose action bar is open, or -1 when none is open; at most one row shows its
         * actions at a time.
         */
        int selectedPosition = -1;

        public ReminderAdapter(Activity activity, JSONArray jsonArray, int[] fcolor, int[] scolor) {
            this.activity = activity;
            this.jsonArray = jsonArray;
            this.fcolor = fcolor;
            this.scolor = scolor;
        }

        @NonNull
        @Override
        public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_history, viewGroup, false);
            return new ReminderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ReminderViewHolder reminderViewHolder, final int i) {
            final JSONObject map = jsonArray.optJSONObject(i);
            // For a value shaped like dd-MMM-yyyy h:mm AM, which is what this screen writes back,
            // splitting on dashes gives day, month and the rest, and splitting on spaces gives
            // date, time and the AM/PM marker. The two labels below rely on those index positions.
            String datearray[] = map.optString("DateTime").split("-");
            String timearray[] = map.optString("DateTime").split(" ");


            // Re-applied on every bind because holders are recycled. The open row also disables
            // its card tap, so it can't open the details screen while its actions are showing.
            if (selectedPosition == i) {
                reminderViewHolder.llAction.setVisibility(View.VISIBLE);
                reminderViewHolder.lldisplaytask.setEnabled(false);
            } else {
                reminderViewHolder.llAction.setVisibility(View.GONE);
                reminderViewHolder.lldisplaytask.setEnabled(true);
            }

            reminderViewHolder.txtDate.setText(datearray[0] + "-" + datearray[1]);
            reminderViewHolder.txtTime.setText(timearray[1] + " " + timearray[2]);
            reminderViewHolder.txtTitle.setText(map.optString("Title"));
            reminderViewHolder.txtDescription.setText(map.optString("Description"));
            reminderViewHolder.imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds every row, which closes the action bar of any
                    // row opened earlier.
                    selectedPosition = i;
                    notifyDataSetChanged();
                }
            });

            reminderViewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this holder directly, without a rebind; resetting selectedPosition
                    // keeps the next bind from reopening it.
                    selectedPosition = -1;
                    reminderViewHolder.llAction.setVisibility(View.GONE);
                    reminderViewHolder.lldisplaytask.setEnabled(true);
                }
            });
            // Carries the picked date from the date dialog to the time dialog; it starts at the
            // current time, so the date picker opens on today.
            final Calendar myCalendar = Calendar.getInstance();

            reminderViewHolder.lldisplaytask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row reaches the detail screen through the shared static utils.jsonString
                    // rather than an Intent extra, so it must be set before startActivity.
                    utils.jsonString = map.toString();
                    Intent i = new Intent(HistoryActivity.this, ReminderDetailByIDActivity.class);
                    startActivity(i);
                }
            });

            reminderViewHolder.flgradient.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_back));


            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                    // Produces the date part of the stored reminder text: day, short month name
                    // and year joined by dashes.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");


                    TimePickerDialog mTimePicker;
                    final Calendar c = Calendar.getInstance();
                    // The time picker opens at the current hour and minute in 24-hour mode.
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    mTimePicker = new TimePickerDialog(HistoryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            String ampm;


                            // Converts the picker's 0 to 23 hour to twelve-hour form: 13 becomes 1
                            // PM, 0 becomes 12 AM, 12 stays 12 PM and 9 stays 9 AM.
                            if (selectedHour > 12) {
                                selectedHour = selectedHour - 12;
                                ampm = "PM";
                            } else if (selectedHour == 0) {
                                selectedHour = selectedHour + 12;
                                ampm = "AM";
                            } else if (selectedHour == 12)
                                ampm = "PM";
                            else
                                ampm = "AM";


                            // Pads single-digit minutes, so 5 becomes 05 and a pick of 13:05
                            // yields 1:05 PM.
                            String strMin = (selectedMinute < 10) ? "0" + selectedMinute : String.valueOf(selectedMinute);
                            aTime = selectedHour + ":" + strMin + " " + ampm;


                            String formattedDate = sdf.format(myCalendar.getTime());

                            reminderTime = formattedDate + " " + aTime;
                            // The code below expects at least four slash-separated parts in the
                            // converted text. The first three are day, month and year, passed to
                            // getCountOfDays, and the fourth holds the hour and minute separated
                            // by a colon.
                            reminderDateTime = utils.dateFormateChange(reminderTime);

                            Log.d("history", reminderTime);
                            String[] rdateandtime = reminderDateTime.split("/");

                            String[] stime = rdateandtime[3].split(":");


                            // Another reminder with exactly this text counts as a clash; flag 2
                            // only closes the warning, and nothing is written.
                            if (db.isExist(reminderTime) > 0) {
                                openAlertDialog(0, "Warning", "You can not set two same time Reminder !!", 2);
                                return;
                            }

                            // A count of 0 means the chosen day is today, so the time must also be
                            // later than now. Any other count is a future day, because the date
                            // picker blocks earlier days.
                            if (getCountOfDays(rdateandtime[0] + "/" + rdateandtime[1] + "/" + rdateandtime[2]).equalsIgnoreCase("0")) {

                                if (checktimings(stime[0] + ":" + stime[1])) {

                                    // Writes the new time first, then sets the status back to
                                    // pending so the reminder leaves this completed list. The
                                    // success toast and the move to MainActivity happen only when
                                    // both writes return true.
                                    updated = db.updateReminderByDateTime(map.optInt("TaskID"), reminderTime);
                                    if (updated) {
                                        if (db.updateReminderByStatus(map.optInt("TaskID"), "pending")) {
                                            Toast.makeText(HistoryActivity.this, "Reminder updated successfully !!", Toast.LENGTH_LONG).show();
                                            Intent i = new Intent(HistoryActivity.this, MainActivity.class);
                                            startActivity(i);
                                            finish();
                                        }

                                    }
                                } else {

                                    // The chosen day is today but the time is not later than the
                                    // current minute, so nothing is written.
                                    openAlertDialog(map.optInt("TaskID"), "Warning", "Time over!!", 2);
                                }
                            } else {
                                updated = db.updateReminderByDateTime(map.optInt("TaskID"), reminderTime);
                                if (updated) {
                                    if (db.updateReminderByStatus(map.optInt("TaskID"), "pending")) {
                                        Toast.makeText(HistoryActivity.this, "Reminder updated successfully !!", Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(HistoryActivity.this, MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            }
                        }
                    }, hour, minute, true);
                    mTimePicker.show();
                }
            };


            reminderViewHolder.tvContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dialog = new DatePickerDialog(HistoryActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Days before today can't be picked, so a date chosen here is today or later.
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    dialog.show();
                }
            });


            reminderViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TaskID is read as a string and parsed, so a missing or non-numeric value
                    // throws NumberFormatException here.
                    openDeleteDialog(Integer.parseInt(map.optString("TaskID")));
                }
            });

        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle, txtDate, txtTime, txtDescription, tvCancel, tvDelete, tvContinue;
            LinearLayout llAction, lldisplaytask;
            FrameLayout flgradient;
            ImageView imgAction;

            public ReminderViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txtremindertitlehistory);
                txtDate = (TextView) itemView.findViewById(R.id.txtreminderdatehistory);
                txtTime = (TextView) itemView.findViewById(R.id.txtremindertimehistory);
                txtDescription = (TextView) itemView.findViewById(R.id.txtreminderdescriptionhistory);
                tvCancel = (TextView) itemView.findViewById(R.id.tvCancelhistory);
                tvDelete = (TextView) itemView.findViewById(R.id.tvDeletehistory);
                tvContinue = (TextView) itemView.findViewById(R.id.tvContinue);
                imgAction = (ImageView) itemView.findViewById(R.id.imgActionhistory);
                llAction = (LinearLayout) itemView.findViewById(R.id.llActionHistory);
                lldisplaytask = (LinearLayout) itemView.findViewById(R.id.lldisplaytaskhistory);
                flgradient = (FrameLayout) itemView.findViewById(R.id.flgradienthistory);
            }
        }

        /**
         * Confirmation dialog in the same alert layout with both buttons shown; No only closes it.
         */
        private void openDeleteDialog(final int taskid) {
            final Dialog d = new Dialog(HistoryActivity.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            d.setContentView(R.layout.layout_alert);
            TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) d.findViewById(R.id.mesg);
            tvTitle.setText("Warning");
            tvMessage.setText("Are you sure you want to delete this reminder ?");
            Button btnOk = (Button) d.findViewById(R.id.btnYes);
            Button btnNo = (Button) d.findViewById(R.id.btnNo);

            btnNo.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, Color.GRAY, 0));
            btnOk.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, getResources().getColor(R.color.colorPrimary), 0));
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Calls deleteReminder and then marks the same task as deleted. It then
                    // restarts this activity without a transition, so onCreate reloads the
                    // completed rows.
                    db.deleteReminder(taskid);
                    db.updateReminderByStatus(taskid, "deleted");
                    d.dismiss();
                    Intent i = new Intent(HistoryActivity.this, HistoryActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            d.show();
        }
    }

    /**
     * Left-to-right linear gradient between two colours, with rounded corners of the given radius;
     * exceptions from the shape setters are only printed.
     */
    public class DrawableGradient extends GradientDrawable {
        DrawableGradient(int mGradientColor1, int mGradientColor2, int mCornerRadius) {
            super(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mGradientColor1, mGradientColor2});
            try {
                this.setShape(RECTANGLE);
                this.setGradientType(LINEAR_GRADIENT);
                this.setCornerRadius(mCornerRadius);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
