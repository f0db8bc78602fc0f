package com.solnonix.remindme.Utils;

import android.graphics.drawable.GradientDrawable;

import com.solnonix.remindme.Class.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the screens and receivers.
 */
public class utils {

    /**
     * One reminder row as JSON, handed from a list to the detail and edit screens.
     */
    public static String jsonString;

    public static GradientDrawable setBackgoundBorder(int width, int radius, int fColor, int sColor) {
        return Const.setBackgoundBorder(width, radius, fColor, sColor);
    }

    /**
     * Converts "dd-MMM-yyyy h:mm a" to "dd/MM/yyyy/HH:mm" on a 24-hour clock, for example
     * "25-Dec-2018 2:30 PM" to "25/12/2018/14:30". Returns "" on failure.
     */
    public static String dateFormateChange(String date) {
        return convert(date, "dd-MMM-yyyy h:mm a", "dd/MM/yyyy/HH:mm");
    }

    /**
     * Converts "d-M-yyyy" to "dd-MMM-yyyy", for example "7-3-2019" to "07-Mar-2019", the date
     * part of a stored DateTime. Returns "" on failure.
     */
    public static String dateFormateChangeForRimnder(String date) {
        return convert(date, "d-M-yyyy", "dd-MMM-yyyy");
    }

    private static String convert(String date, String from, String to) {
        String convertedDate = "";
        try {
            Date parsed = new SimpleDateFormat(from).parse(date);
            convertedDate = new SimpleDateFormat(to).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }
}
