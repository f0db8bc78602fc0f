/*
 * Main screen that lists pending reminders nearest-first, schedules an alarm for the nearest one
 * and counts down to it. onCreate loads pending rows from DBHelper and orders them by
 * Const.compareTime against the current time. If any row is already past, it is marked completed
 * and the activity restarts itself; otherwise the sorted jsonData feeds ReminderAdapter, the
 * date-picker filter and fn_countdown. fn_countdown runs a one-second Handler loop that writes the
 * time left into tv_time. Row actions either open other screens or delete a reminder through
 * openDeleteDialog, which cancels its alarm and restarts this activity so the list reloads.
 */
package com.solnonix.remindme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.remindme.Class.AlarmReceiver;
import com.solnonix.remindme.Class.Const;
import com.solnonix.remindme.Class.Pref;
import com.solnonix.remindme.Clock.CountdownView;
import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.FlipView.TabDigit;
import com.solnonix.remindme.Utils.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own Runnable: run() flips tabDigit1 and is reposted every second through
 * postOnAnimationDelayed.
 */
public class MainActivity extends BaseBNVActivity implements Runnable {
    LinearLayout linearLayout;
    ImageView imgClearsign,imglogo;
    private TabDigit tabDigit1;
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager manager;
    ReminderAdapter reminderAdapter;
    ImageView imgcalender;
    DBHelper db;
    JSONArray jsonData;
    /**
     * Last date chosen in the picker; yearr == 0 means nothing is chosen, so the picker opens on
     * today.
     */
    int yearr, month, day;
    /**
     * Set during sorting when any pending reminder has a negative time difference; it triggers the
     * restart at the end of onCreate.
     */
    boolean isPast = false;
    private CountdownView mCountdown;
    TextView tv_time;
    Handler mHandler;
    CountDownTimer countDownTimer;
    int progress;
    int[] fcolor,scolor;
    /**
     * Once true, the countdown runnable stops reposting itself; nothing in this class sets it back
     * to false.
     */
    boolean mStopHandler = false;
    int endTime=2500;
    /**
     * DateTime of the nearest reminder after Const.timeConvertTimer converts it; each countdown
     * tick compares the current time against it.
     */
    String firstDateTime = "";
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_main, frameLayout);
        tabDigit1 = (TabDigit) findViewById(R.id.charView1);
        mCountdown = findViewById(R.id.clock);
        tv_time = findViewById(R.id.tv_timer);
        // Starts the flip loop after one second; run() keeps it going.
        ViewCompat.postOnAnimationDelayed(tabDigit1, MainActivity.this, 1000);
        linearLayout = findViewById(R.id.linearLayout1);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        linearLayout.startAnimation(animation);


        RotateAnimation rotateAntiClockwise = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAntiClockwise.setFillAfter(true);
        // Stops any ringtone and pending callbacks left by AlarmReceiver's static fields. Any
        // exception is ignored, such as a NullPointerException when no alarm has set these fields
        // yet.
        try {
            AlarmReceiver.ringg.stop();
            AlarmReceiver.handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        // When opened with an "id" extra, the saved Pref entry for that task id is dropped. This
        // is the same key that is written below when an alarm is scheduled.
        if (getIntent().hasExtra("id")) {
            try {
                Pref.removeValue(MainActivity.this, getIntent().getStringExtra("id"));
            } catch (Exception e) {
            }
        }
        imgHome.setImageResource(R.drawable.ic_fillhome);
        db = new DBHelper(MainActivity.this);
        jsonData = db.getAllReminder("pending");
        recyclerView = findViewById(R.id.rcvForReminders);
        manager = new LinearLayoutManager(MainActivity.this);
        recyclerView.setLayoutManager(manager);
        imgcalender = findViewById(R.id.imgcalender);
        imglogo = findViewById(R.id.imglogo);
      fcolor=getResources().getIntArray(R.array.firstcolor);
      scolor=getResources().getIntArray(R.array.secondcolor);
        imglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.icon_press);
                imglogo.startAnimation(animation);
                openLogoDialog();
            }
        });
        // timediff and arrayList are parallel lists, so index i in both refers to the same
        // reminder, and the sort below depends on that.
        ArrayList<Double> timediff = new ArrayList<>();
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonData.length(); i++) {
            JSONObject jo = jsonData.optJSONObject(i);
            // The current time is formatted with this pattern and passed with the stored DateTime
            // to Const.compareTime. The result is stored as a double so the minimum can be found.
            String actualdatetime = new SimpleDateFormat("dd-MMM-yyyy h:mm a").format(new Date());
            timediff.add((double) Const.compareTime(actualdatetime, jo.optString("DateTime")));
            arrayList.add(jo);

        }
        // Sort reminders by time difference, marking past ones as completed
        jsonData = new JSONArray();
        // Selection sort: each pass takes the smallest remaining difference, appends that reminder
        // to jsonData and removes it from both lists so they stay aligned. For differences [30,
        // -5, 10], the first pass picks -5 and marks that reminder completed, then 10, then 30. On
        // ties, indexOf returns the earlier entry.
        int size = timediff.size();
        for (int i = 0; i < size; i++) {

            int index = timediff.indexOf(Collections.min(timediff));

            // A negative difference means the reminder time has already passed.
            if (Collections.min(timediff) < 0) {
                isPast = true;
                db.updateReminderByStatus(Integer.parseInt(arrayList.get(index).optString("TaskID")), "completed");
            }

            jsonData.put(arrayList.get(index));
            timediff.remove(index);
            arrayList.remove(index);

        }
        // If any reminder was past, the activity relaunches without a transition, and
        // finishAffinity clears the task, so the list is rebuilt without the completed ones. The
        // adapter, alarm and countdown setup are skipped in that case.
        if (isPast) {
            startActivity(new Intent(MainActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
            finishAffinity();
        } else {
            reminderAdapter = new ReminderAdapter(MainActivity.this, jsonData,fcolor,scolor);
            recyclerView.setAdapter(reminderAdapter);
            imgcalender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar c = Calendar.getInstance();
                    // On the first open the dialog starts at today; later opens reuse the last
                    // date that was picked.
                    if (yearr == 0) {
                        yearr = c.get(Calendar.YEAR); // current year
                        month = c.get(Calendar.MONTH); // current month
                        day = c.get(Calendar.DAY_OF_MONTH); // current day
                    }

                    DatePickerDialog dialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                            yearr = year;
                            MainActivity.this.month = month;
                            MainActivity.this.day = day;
                            // DatePicker months are zero-based, so 1 is added. For example, day 5
                            // with month index 2 gives "5-3-" followed by the year before utils
                            // converts it for the database lookup.
                            String valueDate = day + "-" + (month + 1) + "-" + year;
                            String dateTime = utils.dateFormateChangeForRimnder(valueDate);
                            JSONArray jsonArray = db.getReminderByDate(dateTime);
                            // If no reminders exist on that date, the list is hidden rather than
                            // shown empty.
                            if (jsonArray.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                reminderAdapter = new ReminderAdapter(MainActivity.this, jsonArray,fcolor,scolor);
                                recyclerView.setAdapter(reminderAdapter);

                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }


                        }
                    }, yearr, month, day);

                    // Cancel clears the chosen date and rebinds the full sorted jsonData, undoing
                    // any filter.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                yearr = 0;
                                reminderAdapter = new ReminderAdapter(MainActivity.this, jsonData,fcolor,scolor);
                                recyclerView.setAdapter(reminderAdapter);
                                recyclerView.setVisibility(View.VISIBLE);

                            }

                        }
                    });
                    // The minimum is one second before now, so days before today cannot be picked.
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    dialog.show();
                }
            });
            // After sorting, index 0 is the reminder with the smallest time difference, so it is
            // the one that gets the alarm and the countdown.
            if (jsonData.length() != 0) {
                JSONObject jo = jsonData.optJSONObject(0);
                // utils.dateFormateChange must return day/month/year/hour:minute separated by "/",
                // because the set call reads str[0] as day, str[1] as month, str[2] as year and
                // str[3] as hour and minute. Each part has to parse as an int.
                String alarmDateTime = utils.dateFormateChange(jo.optString("DateTime"));
                String[] str = alarmDateTime.split("/");
                String time[] = str[3].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // clear() resets every field, including milliseconds, so only the values set on
                // the next line count; the second is fixed at 1.
                calendar.clear();
                calendar.set(Integer.parseInt(str[2]), Integer.parseInt(str[1]) - 1, Integer.parseInt(str[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]), 1);
                Intent intentAlarm = new Intent(this, AlarmReceiver.class);
                intentAlarm.putExtra("id", jo.optString("TaskID"));
                // The reminder JSON is stored in Pref under its TaskID, the key removed on delete
                // and when opened with an "id" extra.
                Pref.setStringValue(this, jo.optString("TaskID"), jo.toString());
                // The request code is the TaskID, so each reminder has its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one. openDeleteDialog
                // rebuilds the same class and request code to cancel it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(jo.optString("TaskID")), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // RTC_WAKEUP fires at the given wall-clock time even while the device sleeps.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                fn_countdown();
            } else {
                // With no pending reminders, the countdown is not started and the display shows
                // zero.
                tv_time.setText("0:00:00");
            }
        }
    }

    /**
     * Binds reminder JSON rows to cards. selectedPosition holds the one row whose action bar is
     * open, or -1 when none is open.
     */
    private class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

        Activity activity;
        JSONArray jsonArray;
        int[] fcolor,scolor;
        int selectedPosition = -1;

        public ReminderAdapter(Activity activity, JSONArray jsonArray,int[] fcolor,int[] scolor) {
            this.activity = activity;
            this.jsonArray = jsonArray;
            this.fcolor=fcolor;
            this.scolor=scolor;
        }

        @NonNull
        @Override
        public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_displaytask, parent, false);
            return new ReminderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
            final JSONObject jsonObject = jsonArray.optJSONObject(position);
            holder.lldisplaytask.setEnabled(true);
            // The DateTime string must have at least two "-" parts and three space-separated
            // parts. The date label uses the first two dash parts, and the time label uses space
            // parts 1 and 2. Fewer parts throw when indexed.
            String[] datestr = jsonObject.optString("DateTime").split("-");
            String[] timestr = jsonObject.optString("DateTime").split(" ");
            // Only the selected row shows its actions, and its card click is disabled while they
            // are open.
            if (selectedPosition == position) {
                holder.llAction.setVisibility(View.VISIBLE);
                holder.lldisplaytask.setEnabled(false);
            } else {
                holder.llAction.setVisibility(View.GONE);
                holder.lldisplaytask.setEnabled(true);
            }
            holder.txtDate.setText(datestr[0] + "-" + datestr[1]);
            holder.txtTime.setText(timestr[1] + " " + timestr[2]);
            holder.llAction.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, getResources().getColor(R.color.colorAction), getResources().getColor(R.color.colorAction)));
            holder.txtTitle.setText(jsonObject.optString("Title"));
            holder.txtDescription.setText(jsonObject.optString("Description"));

            String actualdatetime = new SimpleDateFormat("dd-MMM-yyyy h:mm a").format(new Date());
            // The remaining time is computed only when the row is bound, so it does not update
            // again until the row is rebound.
            String difference = Const.compareTimeHM(actualdatetime, jsonObject.optString("DateTime"));
            holder.tvRemain.setText(difference + " - remaining");

            holder.imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the bound position, and the full rebind closes the action bar on any
                    // other open row.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            holder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets only this holder's views without notifying, so other rows are not
                    // rebound.
                    selectedPosition = -1;
                    holder.llAction.setVisibility(View.GONE);
                    holder.lldisplaytask.setEnabled(true);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDeleteDialog(Integer.parseInt(jsonObject.optString("TaskID")));
                }
            });
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The reminder is passed through the static utils.jsonString rather than the
                    // intent, and this screen finishes.
                    utils.jsonString = jsonObject.toString();
                    Intent intent = new Intent(MainActivity.this, AddReminderActivity.class);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                    finish();
                }
            });
            holder.lldisplaytask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details screen also reads the reminder from utils.jsonString.
                    utils.jsonString = jsonObject.toString();
                    Intent in = new Intent(MainActivity.this, ReminderDetailByIDActivity.class);
                    startActivity(in);
                }
            });
            holder.flgradient.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_back));
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle, txtDate, txtTime, txtDescription, tvCancel, tvEdit, tvDelete,tvRemain;
            ImageView imgAction;
            LinearLayout llAction, lldisplaytask;
            FrameLayout flgradient;
            public ReminderViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.txtremindertitle);
                txtDate = itemView.findViewById(R.id.txtreminderdate);
                txtTime = itemView.findViewById(R.id.txtremindertime);
                txtDescription = itemView.findViewById(R.id.txtreminderdescription);
                tvCancel = itemView.findViewById(R.id.tvCancel);
                tvRemain = itemView.findViewById(R.id.tvRemain);
                tvEdit = itemView.findViewById(R.id.tvEdit);
                tvDelete = itemView.findViewById(R.id.tvDelete);
                imgAction = itemView.findViewById(R.id.imgAction);
                llAction = itemView.findViewById(R.id.llAction);
                lldisplaytask = itemView.findViewById(R.id.lldisplaytask);
                flgradient = itemView.findViewById(R.id.flgradient);
            }
        }
    }

    /**
     * Confirmation dialog for deleting one reminder; the Yes button performs the whole deletion.
     */
    private void openDeleteDialog(final int TaskID) {
        final Dialog d = new Dialog(MainActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.setContentView(R.layout.layout_alert);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        TextView mesg = (TextView) d.findViewById(R.id.mesg);
        tvTitle.setText("Warning");
        mesg.setText("Are you sure you want to delete this reminder ?");
        Button btnYes = (Button) d.findViewById(R.id.btnYes);
        final Button btnNo = (Button) d.findViewById(R.id.btnNo);
        btnNo.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, Color.GRAY, 0));
        btnYes.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, getResources().getColor(R.color.colorPrimary), 0));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                // Extras are not part of PendingIntent matching, so the same receiver class and
                // TaskID request code are enough to find the alarm scheduled in onCreate.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), TaskID, alarmIntent, 0);
                am.cancel(pendingIntent);
                // The order is to cancel the alarm, then drop the Pref entry, then delete the
                // database row, and then relaunch the activity so the list and nearest alarm are
                // rebuilt.
                Pref.removeValue(MainActivity.this, TaskID + "");
                db.deleteReminder(TaskID);
                overridePendingTransition(0, 0);
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Shows a dialog with a rotating image; tapping that image closes it.
     */
    private void openLogoDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_logo_dialog);
        ImageView imgClearsign = dialog.findViewById(R.id.imgClearsign);
        imgClearsign.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        imgClearsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clock view is resumed and paused together with the activity lifecycle.
        mCountdown.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCountdown.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler stays null when there were no reminders, because fn_countdown never ran.
        if (mHandler != null)
            mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void run() {
        tabDigit1.start();
        ViewCompat.postOnAnimationDelayed(tabDigit1, this, 1000);
    }
    /**
     * Left-to-right linear gradient from startColor to endColor on a rectangle with corner radius
     * l. Any exception while styling it is printed and ignored.
     */
    public class DrawableGradient extends GradientDrawable {
         DrawableGradient(int startColor, int endColor, int l) {
            super(Orientation.LEFT_RIGHT,new int[]{
                    startColor,
                    endColor
            });
            try {
                this.setShape(RECTANGLE);
                this.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                this.setCornerRadius(l);
            }catch (Exception e){
                e.printStackTrace();
            }}
    }
    /**
     * It reads jsonData index 0, so onCreate calls it only when jsonData is not empty.
     */
    private void fn_countdown() {

        mHandler = new Handler();
        JSONObject jo = jsonData.optJSONObject(0);
         firstDateTime = Const.timeConvertTimer(jo.optString("DateTime"));


        runnable = new Runnable() {
            @Override
            public void run() {

                // The current time uses a 24-hour pattern with seconds, compared against
                // firstDateTime, which Const.timeConvertTimer produced.
                String actualdatetime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date());
                String shorDiff = Const.compareTimeHMS(actualdatetime, firstDateTime);
                // A result containing "-" (time passed) or exactly "0:00:00" stops the loop and
                // pins the display at zero. The non-short-circuit | evaluates both tests.
                if (shorDiff.toLowerCase().contains("-") | shorDiff.equalsIgnoreCase("0:00:00")) {
                    mStopHandler = true;
                    tv_time.setText("0:00:00");
                } else {
                    tv_time.setText(shorDiff);
                }

                // The runnable reposts itself each second until mStopHandler is set; onDestroy
                // removes any pending post.
                if (!mStopHandler) {
                    mHandler.postDelayed(runnable, 1000);
                }
            }
        };
        mHandler.post(runnable);
    }
}
