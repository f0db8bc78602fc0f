/*
 * Shows one reminder's details and, when started with an "id" extra, acts as an incoming-call
 * style alarm screen that can appear over the lock screen. onCreate takes the reminder JSON either
 * from Pref under that id or from utils.jsonString, fills the views and wires buttons that dial,
 * send mail, open an attached file or play the recorded audio. Tapping the shaking profile image
 * offers dismiss or reschedule; rescheduling runs a date picker and then a time picker, and checks
 * the database before saving. For alarm launches, onStop re-arms one exact alarm for the pending
 * reminder with the lowest Const.compareTime value and stores its JSON in Pref under its TaskID,
 * the same key onCreate reads.
 */
package com.solnonix.remindme;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solnonix.remindme.Class.AlarmReceiver;
import com.solnonix.remindme.Class.Const;
import com.solnonix.remindme.Class.Pref;
import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetailByIDActivity extends AppCompatActivity {
    RelativeLayout rlMain;
    String TaskID;
    DBHelper db;
    JSONObject jsonObject;
    TextView tvAnswer, tvDecline;
    ImageView tvdetailsign;
    Bitmap decodedByte1, mutableBitmap, workingBitmap;
    LinearLayout lldescription, llcontactno, llemilid, llAlertType, llfile;
    RelativeLayout callScreen;
    TextView tvContactName, tvCall, tvAlertType;
    PowerManager pm;
    /**
     * player plays the recorded audio on the voice-call stream; ringg loops the default ringtone
     * during an alarm launch and stays null otherwise.
     */
    MediaPlayer player, ringg;
    ImageView imgcall, imgmail, tvdetailimg, imgFile;
    CountDownTimer cdt;
    /**
     * True when the screen was already on at creation, and set true after each alarm-mode onStop;
     * onStop uses it to decide whether to silence ringing and vibration.
     */
    Boolean forceOn = false;
    TextView tvAudioDuration;
    Uri ringtone;
    Vibrator vibe;
    DatePickerDialog dt;
    byte[] byteArray;
    byte[] decodedString1;
    TextView tvdetailTitle, tvdetailDescription, tvdetailDate, tvdetailemailid, tvdetailtime, tvdetailmonth, tvdetailcontactname, tvdetailcontactno, tvdetailfile;
    Bitmap bmp;
    /**
     * audioRecordFileName holds the "AudioRecord" path that the Answer button checks for and
     * startPlaying plays.
     */
    String alertType = "", audioRecordFileName = "";
    /**
     * Parts of the "File" value split on two spaces: index 0 is the path, index 1 the MIME type
     * openFile passes on. Stays null when no file is attached, and the file icon is then hidden so
     * openFile is not reached.
     */
    String[] split;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_detail_by_id);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Recorded before the window flags below wake the screen, so it reflects whether the
        // device was awake before this screen appeared.
        if (pm.isScreenOn()) {
            forceOn = true;
        }
        // Wakes the screen, keeps it on, dismisses the keyguard and shows this window above the
        // lock screen, so an alarm launch is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        db = new DBHelper(this);
        // Created up front so onDestroy can release it without a null check.
        player = new MediaPlayer();
        lldescription = (LinearLayout) findViewById(R.id.lldescription);
        llcontactno = (LinearLayout) findViewById(R.id.llcontactno);
        llemilid = (LinearLayout) findViewById(R.id.llemilid);
        llfile = (LinearLayout) findViewById(R.id.llfile);
        llAlertType = (LinearLayout) findViewById(R.id.llAlertType);
        tvAnswer = (TextView) findViewById(R.id.tvAnswer);
        tvDecline = (TextView) findViewById(R.id.tvDecline);
        tvAudioDuration = (TextView) findViewById(R.id.tvAudioDuration);
        tvContactName = (TextView) findViewById(R.id.tvContactName);
        tvCall = (TextView) findViewById(R.id.tvCall);
        callScreen = (RelativeLayout) findViewById(R.id.callScreen);
        imgFile = (ImageView) findViewById(R.id.imgFile);
        tvdetailTitle = (TextView) findViewById(R.id.tvdetailTitle);
        tvdetailDescription = (TextView) findViewById(R.id.tvdetailDescription);
        tvdetailDate = (TextView) findViewById(R.id.tvdetailDate);
        tvdetailemailid = (TextView) findViewById(R.id.tvdetailemailid);
        tvdetailtime = (TextView) findViewById(R.id.tvdetailtime);
        tvdetailmonth = (TextView) findViewById(R.id.tvdetailmonth);
        tvdetailfile = (TextView) findViewById(R.id.tvdetailfile);
        tvAlertType = (TextView) findViewById(R.id.tvAlertType);
        tvdetailimg = (ImageView) findViewById(R.id.tvdetailimg);
        tvdetailsign = (ImageView) findViewById(R.id.tvdetailsign);
        imgcall = (ImageView) findViewById(R.id.imgcall);
        imgmail = (ImageView) findViewById(R.id.imgmail);
        tvdetailcontactname = (TextView) findViewById(R.id.tvdetailcontactname);
        tvdetailcontactno = (TextView) findViewById(R.id.tvdetailcontactno);

        lldescription.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, Color.WHITE, Color.WHITE));
        llemilid.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, Color.WHITE, Color.WHITE));
        llcontactno.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, Color.WHITE, Color.WHITE));
        llfile.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, Color.WHITE, Color.WHITE));
        llAlertType.setBackgroundDrawable(utils.setBackgoundBorder(1, 20, Color.WHITE, Color.WHITE));

        rlMain = (RelativeLayout) findViewById(R.id.rlmain);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        rlMain.startAnimation(slideUpAnimation);

        try {
            // An "id" extra marks an alarm launch: the call-style screen is shown, ringing starts
            // and the close-after-action behaviour in the click handlers applies.
            if (getIntent().hasExtra("id")) {
                onShakeImage();
                callScreen.setVisibility(View.VISIBLE);
                tvAudioDuration.setVisibility(View.GONE);
                // The reminder is marked completed as soon as it fires; a successful reschedule
                // sets it back to "pending" in openAlertDialog.
                db.updateReminderByStatus(Integer.valueOf(getIntent().getStringExtra("id")), "completed");
                // With no stored value the default "" makes the JSONObject constructor throw
                // JSONException, which is caught below, so none of the views get filled.
                jsonObject = new JSONObject(Pref.getStringValue(ReminderDetailByIDActivity.this, getIntent().getStringExtra("id"), ""));
                ringtone = Uri.parse(jsonObject.optString("Sound"));
                try {
                    // The stored "Sound" value is parsed into ringtone, but the system default
                    // ringtone is what gets played here.
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    ringg = new MediaPlayer();
                    ringg.setDataSource(ReminderDetailByIDActivity.this, alarmSound);
                    vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(4000L);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // When the ring stream is muted the ringtone is not prepared or started, so
                    // only the four-second vibration signals the alarm.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                        ringg.setAudioStreamType(AudioManager.STREAM_RING);
                        ringg.setLooping(true);
                        ringg.prepare();
                        ringg.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Non-alarm launches read the JSON text held in utils.jsonString.
                jsonObject = new JSONObject(utils.jsonString);
            }
            tvdetailTitle.setText(jsonObject.optString("Title"));
            tvContactName.setText(jsonObject.optString("Title"));
            // The fixed prefix is for the call screen only; dialing uses the unprefixed number in
            // tvdetailcontactno.
            tvCall.setText(" +91 " + jsonObject.optString("ContactNo"));
            audioRecordFileName = jsonObject.optString("AudioRecord");
            tvAlertType.setText(jsonObject.optString("Radio"));
            // optString returns "" for a missing key, so an absent and an empty number are both
            // treated as no contact and the call icon is hidden.
            if (jsonObject.optString("ContactNo").equalsIgnoreCase("")) {
                tvdetailcontactno.setText("-");
                tvdetailcontactname.setText("Contact Name");
                imgcall.setVisibility(View.GONE);
            } else {
                tvdetailcontactno.setText(jsonObject.optString("ContactNo"));
                tvdetailcontactname.setText(jsonObject.optString("ContactName"));
                imgcall.setVisibility(View.VISIBLE);
            }
            tvdetailDescription.setText(jsonObject.optString("Description"));
            if (jsonObject.optString("EmailID").equalsIgnoreCase("")) {
                tvdetailemailid.setText("-");
                imgmail.setVisibility(View.GONE);
            } else {
                tvdetailemailid.setText(jsonObject.optString("EmailID"));
                imgmail.setVisibility(View.VISIBLE);
            }
            if (jsonObject.optString("File").equalsIgnoreCase("")) {
                tvdetailfile.setText("-");
                imgFile.setVisibility(View.GONE);
            } else {
                // Splitting on exactly two spaces yields the path and the MIME type; split is kept
                // as a field so openFile can reuse both parts.
                split = jsonObject.optString("File").split("  ");
                tvdetailfile.setText(split[0]);
                tvdetailfile.setText(Uri.fromFile(new File(split[0])).toString());
                imgFile.setVisibility(View.VISIBLE);
            }
            // DateTime is in "dd-MMM-yyyy h:mm a" form. Splitting on "-" gives day, month
            // abbreviation and "yyyy h:mm a"; splitting on spaces gives the date, "h:mm" and the
            // AM/PM marker, used together below.
            String[] getDate = jsonObject.optString("DateTime").split("-");
            String[] getTime = jsonObject.optString("DateTime").split(" ");
            String message = jsonObject.optString("Image");
            // The image is stored as Base64 text; an empty or undecodable value makes
            // decodeByteArray return null, which hides the image view.
            byteArray = Base64.decode(message, Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            tvdetailimg.setImageBitmap(bmp);
            if (bmp == null) {
                byteArray = null;
                tvdetailimg.setVisibility(View.GONE);
            } else {
                // Decodes the bytes again and scales to a width of 512 with the same aspect ratio:
                // a 1024 by 768 image gives nh = 768 * (512.0 / 1024) = 384.
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                int nh = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                bmp = Bitmap.createScaledBitmap(bitmap, 512, nh, true);
                tvdetailimg.setImageBitmap(bmp);
            }
            String sign = jsonObject.optString("Sign");
            // The signature is decoded the same way as the image but shown at its own size, and
            // hidden when decoding yields null.
            decodedString1 = Base64.decode(sign, Base64.DEFAULT);
            decodedByte1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
            if (decodedByte1 == null) {
                workingBitmap = null;
                mutableBitmap = null;
                tvdetailsign.setVisibility(View.GONE);
            } else {
                tvdetailsign.setImageBitmap(decodedByte1);
            }
            tvdetailDate.setText(getDate[0]);
            tvdetailmonth.setText(getDate[1]);
            tvdetailtime.setText(getTime[1] + " " + getTime[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the dialer with the number filled in rather than calling directly; an alarm launch
        // then removes its task.
        imgcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_DIAL);
                in.setData(Uri.parse("tel:" + tvdetailcontactno.getText().toString()));
                startActivity(in);
                if (getIntent().hasExtra("id")) {
                    finishAndRemoveTask();
                }
            }
        });
        // Hides Answer and shows the duration label before the file check, so a missing file still
        // leaves Answer hidden and only shows a toast.
        tvAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAnswer.setVisibility(View.GONE);
                tvAudioDuration.setVisibility(View.VISIBLE);
                Uri uri = Uri.fromFile(new File(audioRecordFileName));
                boolean exists = (new File(uri.getPath())).exists();
                // Ringing and vibration stop only when the recording exists, and playback starts
                // right after.
                if (exists) {
                    ringg.stop();
                    vibe.cancel();
                    startPlaying(tvAudioDuration);
                } else {
                    Toast.makeText(ReminderDetailByIDActivity.this, "Audio file not found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Declining ends the activity and removes its task from recents; startPlaying also
        // triggers this when playback completes.
        tvDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndRemoveTask();
            }
        });
        imgmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email; the
                // subject and body are left empty for the user.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{tvdetailemailid.getText().toString()});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                    if (getIntent().hasExtra("id")) {
                        finishAndRemoveTask();
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ReminderDetailByIDActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // openFile catches its own exceptions, so for an alarm launch the task is removed whether
        // or not a viewer opened.
        imgFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
                if (getIntent().hasExtra("id")) {
                    finishAndRemoveTask();
                }
            }
        });
    }

    /**
     * Plays audioRecordFileName on the voice-call stream and starts a one-second CountDownTimer
     * running for the clip's length that counts the label upward. A failure in setDataSource or
     * prepare shows a toast and leaves the timer unstarted.
     */
    private void startPlaying(final TextView tvAudioDuration) {
        try {
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(audioRecordFileName);
            player.prepare();
            // The listener is set before start so reaching the end of the clip always closes the
            // screen through the Decline handler.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tvDecline.performClick();
                }
            });
            player.start();
            cdt = new CountDownTimer(player.getDuration(), 1000) {
                public void onTick(long millisUntilFinished) {
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    // Reads the seconds after the fixed "00:" prefix and adds one, so the label
                    // counts up from its starting value instead of down; the minutes part stays
                    // "00".
                    int sec = Integer.parseInt(tvAudioDuration.getText().toString().substring(3)) + 1;
                    tvAudioDuration.setText("00:" + decimalFormat.format(sec));
                }

                public void onFinish() {
                }
            };
            cdt.start();

        } catch (IOException e) {
            Log.e("AudioRecordActivity", "prepare() failed");
            Toast.makeText(ReminderDetailByIDActivity.this, "Can't play audio file.", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        player.release();
        player = new MediaPlayer();
        cdt.cancel();
    }

    /**
     * Starts the shake animation on the profile image and makes it the tap target that opens the
     * Continue/Dismiss/Cancel menu; only called for alarm launches.
     */
    public void onShakeImage() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate);
        ImageView profile = (ImageView) findViewById(R.id.profile);
        profile.startAnimation(shakeAnimation);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption();
            }
        });
    }

    /**
     * Reschedules this reminder: a date picker opens first, and its listener opens a time picker
     * whose result is formatted as "dd-MMM-yyyy h:mm a", checked for duplicates and for being in
     * the future, then saved. Each outcome is reported through openAlertDialog.
     */
    private void openContinueDialog() {
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Same day, month and year layout as the stored DateTime, so aTime can be compared
                // with database values by db.isExist.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                final Calendar baseCal = Calendar.getInstance();
                final int hour = baseCal.get(Calendar.HOUR_OF_DAY);
                final int minute = baseCal.get(Calendar.MINUTE);
                // The time picker starts at the current time in 24-hour view; the chosen hour is
                // converted to 12-hour text below.
                TimePickerDialog time = new TimePickerDialog(ReminderDetailByIDActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker dpview, int h, int m) {
                        String timeSet = "";
                        int hour = h;
                        // Converts 24-hour to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13 to
                        // 23 lose 12 and get PM (21 gives 9 PM), and 1 to 11 keep their value with
                        // AM.
                        if (hour > 12) {
                            hour -= 12;
                            timeSet = "PM";
                        } else if (hour == 0) {
                            hour += 12;
                            timeSet = "AM";
                        } else if (hour == 12)
                            timeSet = "PM";
                        else
                            timeSet = "AM";
                        String min = "";
                        // Pads minutes to two digits, so 5 gives "05" and a time of 9:05 PM rather
                        // than 9:5 PM.
                        if (m < 10)
                            min = "0" + m;
                        else
                            min = String.valueOf(m);
                        // Append in a StringBuilder
                        String aTime = sdf.format(myCalendar.getTime()) + " " + new StringBuilder().append(hour).append(':').append(min).append(" ").append(timeSet).toString();
                        // A count above zero means a reminder already uses this exact date and
                        // time text, so nothing is saved and the warning dialog only closes.
                        if (db.isExist(aTime) > 0) {
                            openAlertDialog(jsonObject.optInt("TaskID"), "Warning", "You can not set two same time Reminder !!", 2, ReminderDetailByIDActivity.this);
                        } else {
                            // The converted text is split on "/" into day, month and year at
                            // indexes 0 to 2 and a time at index 3 that is split on ":" into hour
                            // and minute.
                            String cd = utils.dateFormateChange(aTime);
                            Log.d("history", aTime);
                            String splitday[] = cd.split("/");
                            String time[] = splitday[3].split(":");
                            String daycount = getCountOfDays(splitday[0] + "/" + splitday[1] + "/" + splitday[2]);
                            // A day count of "0" means the chosen date is today, so the time must
                            // also be later than now; later days are saved without a time check.
                            if (daycount.equalsIgnoreCase("0")) {
                                boolean isTimeLater = checktimings(time[0] + ":" + time[1]);
                                if (isTimeLater) {
                                    // Only a successful update shows the success dialog; on
                                    // failure no dialog appears.
                                    if (db.updateReminderByDateTime(jsonObject.optInt("TaskID"), aTime)) {
                                        openAlertDialog(jsonObject.optInt("TaskID"), "Success", "Reminder updated successfully !!", 1, ReminderDetailByIDActivity.this);
                                    }
                                } else {
                                    openAlertDialog(jsonObject.optInt("TaskID"), "Warning", "Time over!!", 2, ReminderDetailByIDActivity.this);
                                }
                            } else {
                                if (db.updateReminderByDateTime(jsonObject.optInt("TaskID"), aTime)) {
                                    openAlertDialog(jsonObject.optInt("TaskID"), "Success", "Reminder updated successfully !!", 1, ReminderDetailByIDActivity.this);
                                }
                            }
                        }
                    }

                }, hour, minute, true);
                // Both pickers are non-cancelable, so the user must pick a value once Continue is
                // chosen.
                time.setCancelable(false);
                time.show();
            }
        };
        dt = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        dt.setCancelable(false);
        // The minimum sits one second before now so today stays selectable while earlier days are
        // blocked.
        dt.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dt.show();
    }

    /**
     * flag == 1 marks success: the reminder goes back to "pending" and the task closes. Any other
     * value only dismisses the dialog.
     */
    private void openAlertDialog(int Taskid, String title, String message, final int flag, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.layout_alert);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        View view = dialog.findViewById(R.id.view1);
        TextView mesg = (TextView) dialog.findViewById(R.id.mesg);
        tvTitle.setText(title);
        mesg.setText(message);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, Color.GRAY, 0));
        btnYes.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, context.getResources().getColor(R.color.colorPrimary), 0));
        // Hiding the No button and its divider leaves a single OK button.
        btnNo.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnYes.setText("OK");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    db.updateReminderByStatus(Taskid, "pending");
                    dialog.dismiss();
                    finishAndRemoveTask();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns as text the whole-day difference from today's midnight to the midnight of the given
     * "dd/MM/yyyy" date: tomorrow gives "1", today "0" and yesterday "-1".
     */
    public String getCountOfDays(String createdDateString) {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date newDate1;
        Date dateObj1;
        Date dateObj2;
        try {
            // Today's date is formatted and parsed back to drop the time of day; dateObj2 is built
            // the same way, so both hold today's midnight.
            dateObj1 = curFormater.parse(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
            newDate1 = curFormater.parse(createdDateString);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String newDateStr = postFormater.format(new Date());
            dateObj2 = curFormater.parse(newDateStr);
        } catch (ParseException e) {
            newDate1 = null;
            dateObj1 = null;
            dateObj2 = null;
            e.printStackTrace();
        }
        int Createyear = 0, Createmonth = 0, Createday = 0;
        // Both dates hold today, so either branch copies today's year, month and day into the
        // starting point.
        if (dateObj1.after(dateObj2)) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateObj1);
            Createyear = c.get(Calendar.YEAR);
            Createmonth = c.get(Calendar.MONTH);
            Createday = c.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(dateObj2);
            Createyear = c.get(Calendar.YEAR);
            Createmonth = c.get(Calendar.MONTH);
            Createday = c.get(Calendar.DAY_OF_MONTH);
        }
        Calendar creationDateCal1 = Calendar.getInstance();
        creationDateCal1.setTime(newDate1);
        int dateCreatedyear1 = creationDateCal1.get(Calendar.YEAR);
        int dateCreatedmonth1 = creationDateCal1.get(Calendar.MONTH);
        int dateCreatedDay1 = creationDateCal1.get(Calendar.DAY_OF_MONTH);
        Calendar fromCal = Calendar.getInstance();
        Calendar toCal = Calendar.getInstance();
        // Clearing before set zeroes hours, minutes, seconds and milliseconds, so only the
        // calendar days differ.
        fromCal.clear();
        fromCal.set(Createyear, Createmonth, Createday);
        toCal.clear();
        toCal.set(dateCreatedyear1, dateCreatedmonth1, dateCreatedDay1);
        // Two days ahead gives a diff of 172,800,000 ms, which divided by 86,400,000 gives 2.0.
        long diff = toCal.getTimeInMillis() - fromCal.getTimeInMillis();
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);
        // Rounding keeps a day shortened or lengthened by daylight saving a whole day.
        int countOfDays = Math.round(dayCount);
        return "" + countOfDays;
    }

    /**
     * Compares "HH:mm" text with the current time of day: both are parsed with the same pattern
     * onto the same base day, so only hour and minute count. Returns true only when the given time
     * is strictly later, so the current minute itself gives false, as does a parse failure.
     */
    public boolean checktimings(String checktimings) {
        boolean valid = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat curFormater = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String modifiedDate = curFormater.format(date);
        Date dateObj1 = null;
        try {
            dateObj1 = sdf.parse(checktimings);
            Date dateObj2 = sdf.parse(modifiedDate);
            int i = dateObj1.compareTo(dateObj2);
            if (i > 0) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Shows three options: Continue stops the alarm and opens the reschedule pickers, Dismiss
     * closes the task, and Cancel only closes this list.
     */
    private void selectOption() {
        final CharSequence[] items = {"Continue", "Dismiss", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ReminderDetailByIDActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if (items[item].equals("Continue")) {
                    // Wrapped because ringg or vibe can be null when ringtone setup failed in
                    // onCreate.
                    try {
                        ringg.stop();
                        vibe.cancel();
                    } catch (Exception e) {
                        Log.e("<>>>", e.getMessage());
                    }
                    openContinueDialog();

                } else if (items[item].equals("Dismiss")) {
                    finishAndRemoveTask();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the attached file with ACTION_VIEW using the path and MIME type from split; nothing
     * happens when the file is missing.
     */
    private void openFile() throws ActivityNotFoundException {
        try {
            File file = new File(split[0]);
            if (file.exists()) {
                Uri path = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(path, split[1]);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(ReminderDetailByIDActivity.this, "Can't open file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For alarm launches, re-arms alarms whenever the screen stops: every pending reminder's alarm
     * is cancelled and only the one with the lowest compareTime value is set again. Ringing is
     * then silenced as the comment below describes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (getIntent().hasExtra("id")) {
            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            String timenow = dateFormat.format(new Date());
            ArrayList<Integer> minimumArrayList = new ArrayList<>();
            ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
            JSONArray jsonArray = db.getAllReminder("pending");
            // With no pending reminders nothing is cancelled or scheduled.
            if (jsonArray.length() != 0) {
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(x);
                    AlarmManager am3 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent kIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                    // The TaskID is the PendingIntent request code, matching the one used when
                    // scheduling below, so this cancels the alarm set earlier for that reminder.
                    am3.cancel(PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(jsonObject.optString("TaskID")), kIntent, 0));
                    int minute = Const.compareTime(timenow, jsonObject.optString("DateTime"));
                    minimumArrayList.add(minute);
                    jsonObjectArrayList.add(jsonObject);
                }
                // indexOf returns the first match, so when two reminders tie the one earlier in
                // the database order is chosen.
                int val = Collections.min(minimumArrayList);
                JSONObject mainObj = jsonObjectArrayList.get(minimumArrayList.indexOf(val));
                String dateTime = utils.dateFormateChange(mainObj.optString("DateTime"));
                String[] splitday = dateTime.split("/");
                String time[] = splitday[3].split(":");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.clear();
                // The Calendar month is zero-based, hence the minus one; seconds are set to 1
                // after clear() zeroed all fields.
                cal.set(Integer.parseInt(splitday[2]), Integer.parseInt(splitday[1]) - 1, Integer.parseInt(splitday[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]), 1);
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("id", mainObj.optString("TaskID"));
                // Stores the reminder JSON under its TaskID so that onCreate, started with that
                // id, can load it from Pref.
                Pref.setStringValue(ReminderDetailByIDActivity.this, mainObj.optString("TaskID"), mainObj.toString());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(mainObj.optString("TaskID")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP with setExact fires at that wall-clock time and wakes the device if
                // asleep.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            }
            // Ringing and vibration are stopped here if the screen was already on at creation or the
            // screen is closing. After the first stop forceOn is true, so every later onStop stops
            // them.
            if (forceOn || isFinishing()) {
                try {
                    ringg.stop();
                    vibe.cancel();
                } catch (Exception e) {
                    Log.e("<>>>", e.getMessage());
                }
            }
            forceOn = true;
        }
    }

    /**
     * Releases both media players; ringg is null for non-alarm launches and is skipped then.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringg != null)
            ringg.release();
        player.release();
    }

    /**
     * Back is ignored for alarm launches, so the screen is left only through Decline, the options
     * menu or the other actions that remove the task.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().hasExtra("id")) {
            super.onBackPressed();
        }
    }

}
