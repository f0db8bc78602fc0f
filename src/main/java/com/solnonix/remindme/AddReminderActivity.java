/*
 * Gathers a reminder's text fields, time, alert type, sound, image, file, signature and voice
 * note, then writes one pending row through DBHelper: an insert for a new reminder, or an update
 * of taskID when editing. onCreate sends every tappable view to formListener and sets the default
 * alarm sound. When editing, it then fills the form from the JSON in utils.jsonString. The image,
 * file and sound pickers answer through onActivityResult, which keeps their results in fields, and
 * recording starts only after the microphone permission is granted. saveReminder reads those
 * fields once any running recording is stopped and shows a warning for the first check that fails.
 */
package com.solnonix.remindme;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnonix.remindme.Class.Const;
import com.solnonix.remindme.DBHelper.DBHelper;
import com.solnonix.remindme.Utils.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new reminder, or for the one in utils.jsonString when opened with the "flag" extra.
 * Saving stores it as pending and opens Home, which lists it and sets its alarm.
 */
public class AddReminderActivity extends BaseBNVActivity {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match on. REQUEST_AUDIO,
     * 4, is the code the microphone permission request carries, and the test passes it back by
     * number.
     */
    static final int REQUEST_IMAGE = 1, REQUEST_FILE = 2, REQUEST_SOUND = 3, REQUEST_AUDIO = 4;
    DBHelper db;
    EditText edtTitle, edtDescription, edtContactName, edtContactNo, edtEmail;
    TextView tvDateTime, tvSound, tvFile, tvRecord;
    RadioGroup rgAlertType;
    ImageView imgPicked;
    SignaturePad signPad;
    Button btnRecord;
    MediaRecorder recorder;
    /**
     * Set from the "flag" extra. When true, saveReminder updates the row with id taskID instead of
     * inserting a new one.
     */
    boolean isEdit;
    /**
     * Row id read from the edited reminder's JSON. optInt gives 0 when TaskID is missing.
     */
    int taskID;
    /**
     * "dd-MMM-yyyy h:mm a", as every other screen stores DateTime; originalDateTime is the edited
     * reminder's own time, which is no clash with itself.
     */
    String dateTime = "", originalDateTime;
    /**
     * filePath holds the copied file's absolute path and its MIME type joined by two spaces, or
     * "". audioPath holds the last recording's absolute path, or "" when none was made or
     * recording failed.
     */
    String soundUri, soundName, filePath = "", audioPath = "";
    /**
     * PNG bytes. imageBytes come from the picked image or the edited row; signBytes come only from
     * the edited row and are dropped when the pad is cleared.
     */
    byte[] imageBytes, signBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form goes inside the frameLayout inherited from BaseBNVActivity, so every
        // findViewById below must run after this line.
        getLayoutInflater().inflate(R.layout.activity_add_reminder, frameLayout);
        db = new DBHelper(this);
        edtTitle = findViewById(R.id.edtTitle);
        edtDescription = findViewById(R.id.edtDescription);
        edtContactName = findViewById(R.id.edtContactName);
        edtContactNo = findViewById(R.id.edtContactNo);
        edtEmail = findViewById(R.id.edtEmail);
        tvDateTime = findViewById(R.id.tvDateTime);
        tvSound = findViewById(R.id.tvSound);
        tvFile = findViewById(R.id.tvFile);
        tvRecord = findViewById(R.id.tvRecord);
        rgAlertType = findViewById(R.id.rgAlertType);
        imgPicked = findViewById(R.id.imgPicked);
        signPad = findViewById(R.id.signPad);
        btnRecord = findViewById(R.id.btnRecord);
        // All seven views share formListener, which branches on the view id.
        int[] clickable = {R.id.tvDateTime, R.id.tvSound, R.id.btnImage, R.id.btnClearSign, R.id.btnFile, R.id.btnRecord, R.id.btnSave};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(formListener);
        }
        // The default alarm sound is set before fillForm, so an edited reminder with a stored
        // Sound replaces it and one without keeps it.
        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

        isEdit = getIntent().getBooleanExtra("flag", false);
        if (isEdit) {
            try {
                // utils.jsonString must hold the reminder's row before the form is opened with the
                // flag. A parse failure is only logged, leaving a blank form with isEdit still
                // true.
                fillForm(new JSONObject(utils.jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each stored column into its view or field. optString returns "" for an absent key, so
     * a missing column leaves its view blank.
     */
    private void fillForm(JSONObject jo) {
        taskID = jo.optInt("TaskID");
        edtTitle.setText(jo.optString("Title"));
        edtDescription.setText(jo.optString("Description"));
        edtContactName.setText(jo.optString("ContactName"));
        edtContactNo.setText(jo.optString("ContactNo"));
        edtEmail.setText(jo.optString("EmailID"));
        // Both start equal, which lets saveReminder accept the reminder's unchanged time even
        // though isExist finds it in the table.
        dateTime = originalDateTime = jo.optString("DateTime");
        tvDateTime.setText(dateTime);
        // The radio whose label matches the stored Radio value, ignoring case, is checked. With no
        // match, the layout's own choice stays.
        for (int i = 0; i < rgAlertType.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgAlertType.getChildAt(i);
            if (rb.getText().toString().equalsIgnoreCase(jo.optString("Radio"))) {
                rb.setChecked(true);
            }
        }
        if (Const.isNotNull(jo.optString("Sound"))) {
            soundUri = jo.optString("Sound");
            soundName = jo.optString("SoundName");
            tvSound.setText("Sound: " + soundName);
        }
        filePath = Const.notNullString(jo.optString("File"), "");
        tvFile.setText(filePath.split("  ")[0]);
        audioPath = jo.optString("AudioRecord");
        tvRecord.setText(audioPath);
        if (Const.isNotNull(jo.optString("Image"))) {
            imageBytes = Base64.decode(jo.optString("Image"), Base64.NO_WRAP);
            imgPicked.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        if (Const.isNotNull(jo.optString("Sign"))) {
            signBytes = Base64.decode(jo.optString("Sign"), Base64.NO_WRAP);
            // The stored signature is drawn under any new strokes, but signed stays false, so
            // saving without touching the pad keeps signBytes as they were.
            signPad.loaded = BitmapFactory.decodeByteArray(signBytes, 0, signBytes.length);
        }
    }

    private View.OnClickListener formListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvDateTime:
                    pickDateTime();
                    break;
                case R.id.tvSound:
                    // The picker lists every ringtone type with the current sound preselected, and
                    // its answer comes back under REQUEST_SOUND.
                    Intent sound = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    sound.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    sound.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(soundUri));
                    startActivityForResult(sound, REQUEST_SOUND);
                    break;
                case R.id.btnImage:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
                    break;
                case R.id.btnClearSign:
                    // The stored bytes are dropped along with the strokes, so a later save with no
                    // new strokes stores no signature.
                    signBytes = null;
                    signPad.clear();
                    break;
                case R.id.btnFile:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
                    break;
                case R.id.btnRecord:
                    // A running recorder is stopped without a permission check. Starting one needs
                    // RECORD_AUDIO, and after a grant onRequestPermissionsResult starts it.
                    if (recorder != null || Const.hasPermissions(AddReminderActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        toggleRecording();
                    } else {
                        ActivityCompat.requestPermissions(AddReminderActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
                    }
                    break;
                case R.id.btnSave:
                    saveReminder();
                    break;
            }
        }
    };

    /**
     * A date from today on, then a time, written as HistoryActivity writes them, for example
     * "05-Mar-2027 4:07 PM".
     */
    private void pickDateTime() {
        // c starts at now and onDateSet changes only its date, so the time dialog opens at the
        // current hour and minute, in 24-hour mode.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                c.set(year, month, day);
                new TimePickerDialog(AddReminderActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The 24-hour value becomes a 12-hour one: 0 gives 12 AM, 12 gives 12 PM
                        // and 16 gives 4 PM.
                        String ampm = hour < 12 ? "AM" : "PM";
                        hour = hour % 12 == 0 ? 12 : hour % 12;
                        // Minutes are padded to two digits and the hour is not, so 9:05 gives
                        // "9:05 AM".
                        String strMin = (minute < 10) ? "0" + minute : String.valueOf(minute);
                        // The date comes from c and the time from the dialog's own values, because
                        // c's time of day is never updated.
                        dateTime = new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()) + " " + hour + ":" + strMin + " " + ampm;
                        tvDateTime.setText(dateTime);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Only the date is bounded here. An earlier time on today is refused later, by
        // saveReminder.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    /**
     * Keeps the URI as text for the database and a display title for the label.
     */
    private void setSound(Uri uri) {
        soundUri = uri.toString();
        try {
            soundName = RingtoneManager.getRingtone(this, uri).getTitle(this);
        } catch (Exception e) {
            soundName = uri.getLastPathSegment();
        }
        tvSound.setText("Sound: " + soundName);
    }

    /**
     * A null recorder means nothing is recording, so each call either starts a new recording or
     * stops the running one.
     */
    private void toggleRecording() {
        try {
            if (recorder == null) {
                // Each recording gets its own file in the app's files directory, named by the
                // current time in milliseconds, so earlier voice notes are not overwritten.
                audioPath = new File(getFilesDir(), "voice_" + System.currentTimeMillis() + ".3gp").getAbsolutePath();
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, output format, output file and encoder,
                // then prepare before start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(audioPath);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
                recorder.start();
                btnRecord.setText("Stop");
                tvRecord.setText("Recording...");
            } else {
                // Stops, releases and clears the field, so the next tap starts afresh and
                // saveReminder sees no running recording.
                recorder.stop();
                recorder.release();
                recorder = null;
                btnRecord.setText("Record voice note");
                tvRecord.setText(audioPath);
            }
        } catch (Exception e) {
            // A failure at any step drops the recorder and clears audioPath, so saving then stores
            // no voice note.
            e.printStackTrace();
            recorder = null;
            audioPath = "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result decides. A denial leaves the
        // button as it was.
        if (requestCode == REQUEST_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleRecording();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_SOUND) {
                Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (picked != null) {
                    setSound(picked);
                }
            } else if (requestCode == REQUEST_IMAGE) {
                // The picked image is decoded and re-encoded as PNG, so the stored bytes are PNG
                // whatever the source format.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                imgPicked.setImageBitmap(bitmap);
                imageBytes = toPng(bitmap);
            } else if (requestCode == REQUEST_FILE) {
                Uri uri = data.getData();
                File file = new File(getFilesDir(), new File(uri.getPath()).getName());
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // ReminderDetailByIDActivity splits this on two spaces into path and type.
                filePath = file.getAbsolutePath() + "  " + Const.notNullString(getContentResolver().getType(uri), "*/*");
                tvFile.setText(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveReminder() {
        // A running recording is finished first, so its file is complete and audioPath is final
        // before the row is written.
        if (recorder != null) {
            toggleRecording();
        }
        // Now, in the same pattern as dateTime, for Const.compareTime.
        String now = new SimpleDateFormat("dd-MMM-yyyy h:mm a").format(new Date());
        // The checks run in this order and stop at the first failure, showing one warning: title,
        // date, contact number, email, time clash, then time passed.
        if (Const.isEmpty(edtTitle)) {
            openAlertDialog("Warning", "Please enter a title.");
        } else if (dateTime.equals("")) {
            openAlertDialog("Warning", "Please select date and time.");
        } else if (!Const.isEmpty(edtContactNo) && Const.isValidMobile(edtContactNo)) {
            openAlertDialog("Warning", "Please enter a valid contact number.");
        } else if (!Const.isEmpty(edtEmail) && Const.isValidEmail(edtEmail)) {
            openAlertDialog("Warning", "Please enter a valid email.");
        } else if (db.isExist(dateTime) > 0 && !dateTime.equals(originalDateTime)) {
            openAlertDialog("Warning", "You can not set two same time Reminder !!");
        } else if (Const.compareTime(now, dateTime) <= 0) {
            openAlertDialog("Warning", "Time over!!");
        } else {
            // Any new stroke makes the pad render itself, with a loaded signature under the
            // strokes. Otherwise the stored bytes, or null, are saved.
            byte[] sign = signPad.signed ? toPng(signPad.render()) : signBytes;
            String radio = ((RadioButton) findViewById(rgAlertType.getCheckedRadioButtonId())).getText().toString();
            String title = edtTitle.getText().toString().trim(), description = edtDescription.getText().toString();
            String contactNo = edtContactNo.getText().toString().trim(), contactName = edtContactName.getText().toString();
            String email = edtEmail.getText().toString().trim();
            // Both calls pass "pending" as the status in the same position, so an edited reminder
            // is stored as pending whatever its earlier status.
            if (isEdit) {
                db.updateReminder(taskID, title, description, imageBytes, filePath, sign, contactNo, contactName, email, audioPath, "pending", radio, dateTime, soundUri, soundName);
            } else {
                db.insertReminder(title, description, imageBytes, filePath, sign, contactNo, contactName, email, audioPath, "pending", radio, dateTime, soundUri, soundName);
            }
            // finish removes the form, so Back from Home does not return to it.
            startActivity(new Intent(AddReminderActivity.this, MainActivity.class));
            finish();
        }
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * One-button warning in layout_alert, as HistoryActivity shows them.
     */
    private void openAlertDialog(String title, String message) {
        final Dialog d = new Dialog(this);
        // With no title bar and a transparent window background, only layout_alert's own shape
        // shows on screen.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.setContentView(R.layout.layout_alert);
        ((TextView) d.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) d.findViewById(R.id.mesg)).setText(message);
        Button btnOk = (Button) d.findViewById(R.id.btnYes);
        btnOk.setBackgroundDrawable(utils.setBackgoundBorder(0, 10, getResources().getColor(R.color.colorPrimary), 0));
        // Hiding the No button and view1 leaves a single OK button, which only dismisses.
        d.findViewById(R.id.btnNo).setVisibility(View.GONE);
        d.findViewById(R.id.view1).setVisibility(View.GONE);
        btnOk.setText("OK");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * A pad to sign on with a finger. signed turns true on the first stroke; loaded is a
     * signature kept from the edited reminder, drawn under new strokes.
     */
    public static class SignaturePad extends View {
        /**
         * Holds every stroke since the last clear. Each ACTION_DOWN starts a new subpath.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap loaded;
        boolean signed;

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every other action, including ACTION_UP, draws a line to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            // Any touch, even a single tap, marks the pad as signed.
            signed = true;
            invalidate();
            // Returning true keeps the gesture, so the moves after ACTION_DOWN arrive here.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The loaded bitmap is drawn at the top left, at its own size.
            if (loaded != null) {
                canvas.drawBitmap(loaded, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        /**
         * Resets the strokes, the loaded signature and signed together, so the next save sees an
         * empty pad.
         */
        void clear() {
            path.reset();
            loaded = null;
            signed = false;
            invalidate();
        }

        Bitmap render() {
            // The view must already be laid out, because Bitmap.createBitmap throws on a width or
            // height of 0.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A white ground under the strokes, so the PNG is not transparent.
            canvas.drawColor(Color.WHITE);
            onDraw(canvas);
            return bitmap;
        }
    }
}
