/*
 * Static helpers shared across the app. They cover EditText checks, alert dialogs on a rounded
 * white background, checks for missing string values, and conversions between the date and time
 * text formats the app uses. The rest handle month names, hiding the keyboard, clearing forms,
 * runtime permissions, text justification, rounded background drawables, and bitmap download and
 * Base64 encoding. No method reads or writes the class fields. Each date or time parser catches
 * its exception and returns a fallback (empty string, 0, "00:00" or false) instead of throwing,
 * and all parse and format in the default locale and time zone.
 */
package com.solnonix.remindme.Class;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonix.remindme.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Const {

    public static String APP_NAME = "SERVICEAPP!";

    public static long Clock;


    public static boolean isValidEmail(EditText edt) {

        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher emailMatcher = emailPattern.matcher(edt.getText().toString());

        return !Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }

    public static boolean isValidMobile(EditText edt) {
        return edt == null || edt.getText().toString().trim().length() <= 9;
    }

    /**
     * True for a null field or one holding only whitespace, since the text is trimmed before its
     * length is checked.
     */
    public static boolean isEmpty(EditText edt) {
        return edt == null || edt.getText().toString().trim().length() == 0;
    }

    /**
     * Shows a network error dialog with one RETRY button. The button dismisses the dialog, then
     * posts the runnable to a Handler on the calling thread's looper, so the retry runs after the
     * click callback returns. The context must be able to host a window, such as an Activity.
     */
    public static void showErrorApiDialog(final Context context, final Runnable runnable) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Dialog).create();
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // A stroke width of 0 and an opaque white fill with 20px rounded corners.
        alertDialog.getWindow().setBackgroundDrawable(setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Network connection error, Required Network");
        alertDialog.setButton("RETRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                {
                    new Handler().post(runnable);
                }
            }
        });

        alertDialog.show();

        // getButton returns null until the dialog is shown, so the button colour can only be set
        // after show().
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTextColor(Color.BLACK);
    }

    /**
     * Uses the same rounded style as the network error dialog, with the caller's message and an OK
     * button that only dismisses.
     */
    public static void showErrorDialog(final Context applicationContext, final String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(applicationContext, R.style.Theme_Dialog).create();
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        alertDialog.getWindow().setBackgroundDrawable(setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTextColor(Color.BLACK);
    }


    /**
     * Returns dText when text is null, empty, or the word "null" in any letter case; otherwise it
     * returns text unchanged and untrimmed, so "  " is kept.
     */
    public static String notNullString(String text, String dText) {
        if (text == null || text.equalsIgnoreCase("null") || text.equalsIgnoreCase("")) {
            text = dText;
        }
        return text;
    }

    /**
     * The exact negation of the missing-value test in notNullString, so "NULL" and "" both give
     * false.
     */
    public static boolean isNotNull(String text) {
        return text != null && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("");
    }

    /**
     * Converts 12-hour text to 24-hour text, e.g. "02:30 PM" becomes "14:30"; returns an empty
     * string if the input does not parse.
     */
    public static String timeConvert(String time) {
        String converted = "";
        try {
            Date dt = new SimpleDateFormat("hh:mm a").parse(time);
            converted = new SimpleDateFormat("HH:mm").format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converted;
    }


    /**
     * Turns a "dd-MMM-yyyy h:mm a" stamp into the "dd-MMM-yyyy HH:mm:ss" form that compareTimeHMS
     * parses. Seconds are always ":00", so a time part of "9:05 PM" becomes "21:05:00". Returns an
     * empty string on failure.
     */
    public static String timeConvertTimer(String time) {
        String converted = "";
        try {
            Date dt = new SimpleDateFormat("dd-MMM-yyyy h:mm a").parse(time);
            converted = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converted;
    }

    /**
     * Reverse of timeConvert: "14:30" becomes "02:30 PM"; empty string on failure.
     */
    public static String tConvert(String sTime) {
        String timeMilli = "";
        try {
            Date time = new SimpleDateFormat("HH:mm").parse(sTime);
            timeMilli = new SimpleDateFormat("hh:mm a").format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMilli;
    }


    /**
     * num is zero-based as in Calendar.MONTH, so 0 gives the default locale's abbreviation for
     * January.
     */
    public static String getMonthAbbr(int num) {
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month so that a current day of 29 to 31 cannot roll into
        // the next month. On the 31st, setting month 1 without this step would land in March.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, num);
        // LLL is the stand-alone month form, which in some locales differs from the MMM form used
        // inside dates.
        SimpleDateFormat month_date = new SimpleDateFormat("LLL");
        return month_date.format(cal.getTime());
    }


    /**
     * Rewrites dd-MMM-yyyy as dd-MM-yyyy, so a month part "Mar" becomes "03". The month name must
     * match the default locale; on failure the result is an empty string.
     */
    public static String dateFormateChange(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        String convertedDate = "";
        try {
            Date testDate = sdf.parse(date);
            convertedDate = sdf1.format(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }


    /**
     * True only when checkingDate is strictly later than orderDate; both are dd-MM-yyyy and
     * compared at midnight, so the same day gives false. An unparsable orderDate gives false, and
     * an unparsable checkingDate becomes 0 through timeTomss.
     */
    public static boolean compareDate(String orderDate, String checkingDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date order = null;
        try {
            order = dateFormat.parse(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long checkTime = timeTomss(checkingDate);
        return order != null && checkTime > order.getTime();
    }


    /**
     * Whole minutes from t1 to t2, both in "dd-MMM-yyyy h:mm a". The result is negative when t2 is
     * earlier and 0 if either stamp fails to parse; the long count is cast to int.
     */
    public static int compareTime(String t1, String t2) {
        long minDiff = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
        Date date1 = null, date2 = null;
        try {
            date1 = simpleDateFormat.parse(t1);
            date2 = simpleDateFormat.parse(t2);
            long difference = date2.getTime() - date1.getTime();
            minDiff = TimeUnit.MILLISECONDS.toMinutes(difference);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) minDiff;
    }


    /**
     * Formats the span from t1 to t2 as hours and zero-padded minutes, with no cap on hours. For
     * example, 5,400,000 ms gives hours 1 and min 30, so "1:30", and 26 hours 5 minutes gives
     * "26:05". Returns "00:00" if either stamp fails to parse.
     */
    public static String compareTimeHM(String t1, String t2) {
        String hour_minute = "00:00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
        Date date1 = null, date2 = null;
        try {
            date1 = simpleDateFormat.parse(t1);
            date2 = simpleDateFormat.parse(t2);
            long difference = date2.getTime() - date1.getTime();
            int hours = (int) (difference / (1000 * 60 * 60));
            int min = (int) (difference / (1000 * 60) % 60);
            hour_minute = hours + "";
            String check_minute = min + "";
            hour_minute = hour_minute + ":" + (check_minute.length() == 1 ? "0" + check_minute : check_minute);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour_minute;
    }


    /**
     * Works like compareTimeHM but parses "dd-MMM-yyyy HH:mm:ss" stamps and adds zero-padded
     * seconds. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, so "1:02:05". The
     * failure value "00:00" has no seconds part.
     */
    public static String compareTimeHMS(String t1, String t2) {
        String hour_minute = "00:00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Date date1 = null, date2 = null;
        try {
            date1 = simpleDateFormat.parse(t1);
            date2 = simpleDateFormat.parse(t2);
            long difference = date2.getTime() - date1.getTime();
            int hours = (int) (difference / (1000 * 60 * 60));
            int min = (int) (difference / (1000 * 60) % 60);
            long sec = ((int) (difference / 1000)) % 60;
            hour_minute = hours + "";
            String check_minute = min + "";
            String check_sec = sec + "";
            hour_minute = hour_minute + ":" + (check_minute.length() == 1 ? "0" + check_minute : check_minute) + ":" + (check_sec.length() == 1 ? "0" + check_sec : check_sec);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour_minute;
    }

    /**
     * Midnight of a dd-MM-yyyy date in milliseconds since the epoch, in the default time zone; 0
     * if the text does not parse.
     */
    public static long timeTomss(String time) {
        long timeMilli = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            timeMilli = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMilli;
    }

    /**
     * Inverse of dateFormateChange: a month part "03" becomes the locale's abbreviation, such as
     * "Mar"; empty string on failure.
     */
    public static String dfChange(String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
        String convertedDate = "";
        try {
            Date testDate = sdf.parse(time);
            convertedDate = sdf1.format(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Parses a month abbreviation in the default locale and returns its zero-based Calendar.MONTH,
     * so "Mar" gives 2. Any failure also returns 0, the same value as January.
     */
    public static int nameTonumMonth(String time) {
        int month = 0;
        Date date;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("LLL");
            // Only the month is parsed; the other fields take SimpleDateFormat defaults, and only
            // MONTH is read back.
            date = sf.parse(time);
            Calendar cals = Calendar.getInstance();
            cals.setTime(date);

            month = cals.get(Calendar.MONTH);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return month;
    }


    /**
     * Hides the keyboard through the window token of the focused view. The activity needs a
     * focused view, because getCurrentFocus() returns null otherwise.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Walks the tree depth first, emptying every EditText in the group and in nested groups and
     * leaving other views unchanged.
     */
    public static void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }

    }

    /**
     * Returns false as soon as one permission is not granted. Below Android M, or with a null
     * context or a null or empty list, the loop does not run and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Justifies the text by turning each space on every line except the last into a transparent
     * image span. Each span is sized so the line fills the view width. The work is posted to the
     * view so it runs after layout, when getLayout() and getWidth() have values.
     */
    public static void justify(final TextView textView) {

        final AtomicBoolean isJustify = new AtomicBoolean(false);

        final String textString = textView.getText().toString();

        final TextPaint textPaint = textView.getPaint();

        final SpannableStringBuilder builder = new SpannableStringBuilder();

        textView.post(new Runnable() {
            @Override
            public void run() {

                if (!isJustify.get()) {

                    final int lineCount = textView.getLineCount();
                    final int textViewWidth = textView.getWidth();

                    for (int i = 0; i < lineCount; i++) {
                        int lineStart = textView.getLayout().getLineStart(i);
                        int lineEnd = textView.getLayout().getLineEnd(i);
                        String lineString = textString.substring(lineStart, lineEnd);

                        if (i == lineCount - 1) {
                            builder.append(new SpannableString(lineString));
                            break;
                        }

                        String trimSpaceText = lineString.trim();
                        String removeSpaceText = lineString.replaceAll(" ", "");

                        float removeSpaceWidth = textPaint.measureText(removeSpaceText);
                        // Counts only inner spaces: trim drops leading and trailing spaces, and
                        // removeSpaceText drops every space.
                        float spaceCount = trimSpaceText.length() - removeSpaceText.length();

                        // For example, a 1000 px view with 880 px of non-space glyphs and 4 inner
                        // spaces gives 30 px per space.
                        float eachSpaceWidth = (textViewWidth - removeSpaceWidth) / spaceCount;

                        // Replace each space with a transparent span wide enough to fill the line.
                        SpannableString spannableString = new SpannableString(lineString);
                        for (int j = 0; j < trimSpaceText.length(); j++) {
                            char c = trimSpaceText.charAt(j);
                            if (c == ' ') {
                                // The colour 0xffffff has alpha 0, so the drawable is invisible
                                // and only its width matters.
                                Drawable drawable = new ColorDrawable(0xffffff);
                                drawable.setBounds(0, 0, (int) eachSpaceWidth, 0);
                                ImageSpan span = new ImageSpan(drawable);
                                spannableString.setSpan(span, j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        builder.append(spannableString);
                    }
                    // builder holds every line in order, so setText keeps the same characters and
                    // adds the spans.
                    textView.setText(builder);
                    isJustify.set(true);
                }
            }
        });
    }


    /**
     * Builds a rectangle filled with f_color and a width-px stroke in s_color. setCornerRadii
     * takes an x and a y radius for each corner in the order top-left, top-right, bottom-right,
     * bottom-left, so the zeros here flatten the two left corners.
     */
    public static GradientDrawable setBackgoundRightBorder(int width, int radius, int f_color, int s_color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(f_color);
        gd.setStroke(width, s_color);
        float radii[] = {0, radius, radius, radius, radius, radius, radius, 0};
        gd.setCornerRadii(radii);
        return gd;
    }

    /**
     * Mirrors the right-border shape: the zeros fall in the top-right and bottom-right pairs,
     * which flattens the right corners.
     */
    public static GradientDrawable setBackgoundLeftBorder(int width, int radius, int f_color, int s_color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(f_color);
        gd.setStroke(width, s_color);
        float radii[] = {radius, radius, radius, 0, 0, radius, radius, radius};
        gd.setCornerRadii(radii);
        return gd;
    }

    /**
     * Uses the same fill and stroke as the other shapes but one radius for all four corners.
     */
    public static GradientDrawable setBackgoundBorder(int width, int radius, int f_color, int s_color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(f_color);
        gd.setStroke(width, s_color);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * Downloads and decodes an image over HTTP on the calling thread, so it must run off the main
     * thread. Any failure, including a bad URL, returns null.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality of 100 has no effect because PNG is lossless,
     * then as Base64 with the DEFAULT flag, which breaks the output into lines. resultBitmap must
     * be non-null.
     */
    public static String bitmapToBase64(Bitmap resultBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return Const.notNullString(encodedImage, "");
    }
}
