/*
 * Stores reminders in a single SQLite table, tblTask, inside RemindMe.db, and provides insert,
 * update, delete and lookup methods over it. Reads come back as a JSONArray of objects keyed by
 * the column-name constants, with every column turned into a string. The Image and Sign blobs
 * become Base64 text, and a null Image, File or Sign becomes the literal string "null". The three
 * list queries share one row-to-JSON mapping and differ only in their WHERE clause. Callers such
 * as DismissReceiver read TaskID and DateTime back by the same constants.
 */
package com.solnonix.remindme.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TASK_DATABASE_NAME = "RemindMe.db";
    //table name
    public static final String TASK_TABLE_NAME = "tblTask";
    //column name
    public static final String TASK_ID = "TaskID";
    /**
     * These names must match the columns in the create statement. getColumnIndex looks them up by
     * exact name, and the JSON objects use the same strings as keys.
     */
    public static final String TASK_TITLE = "Title";
    public static final String TASK_DESCRIPTION = "Description";
    public static final String TASK_IMAGE = "Image";
    public static final String TASK_FILE = "File";
    public static final String TASK_SIGN = "Sign";
    public static final String TASK_CONTACTNO = "ContactNo";
    public static final String TASK_CONTACTNAME = "ContactName";
    public static final String TASK_EMAILID = "EmailID";
    /**
     * Status is compared as text; DismissReceiver and getReminderByDate both query the value
     * "pending".
     */
    public static final String TASK_STATUS = "Status";
    public static final String TASK_AUDIORECORD = "AudioRecord";
    public static final String TASK_RADIO = "Radio";
    /**
     * DateTime is plain text, so lookups compare strings. isExist needs the exact stored text, and
     * getReminderByDate relies on the first 11 characters.
     */
    public static final String TASK_DATETIME = "DateTime";
    public static final String TASK_SOUND = "Sound";
    public static final String TASK_SOUNDNAME = "SoundName";


    //create table
    private static final String Create_Task_Table_Query = "create table tblTask " +
            "(TaskID integer primary key autoincrement, Title text,Description text,Image blob,File text,Sign blob,ContactNo text,ContactName text,EmailID text,Status text,AudioRecord text" +
            ",Radio text,DateTime text, Sound text,SoundName text)";


    /**
     * The schema is version 1. Raising the number runs onUpgrade, which rebuilds the table empty.
     */
    public DBHelper(Context context) {
        super(context, DBHelper.TASK_DATABASE_NAME, null, 1);
    }

    /**
     * Runs once, when the database file is first created. TaskID uses AUTOINCREMENT, so ids of
     * deleted rows are not handed out again; DismissReceiver relies on these ids as PendingIntent
     * request codes.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Create_Task_Table_Query);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored reminder before it is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Each argument maps to one column, and TaskID is left out so SQLite assigns it. image and
     * sign are stored as blobs, and a null array stores NULL.
     */
    public long insertReminder(String title, String description, byte[] image, String file, byte[] sign, String contactnumber, String contactname,
                               String email, String audio, String status,
                               String radio, String dTime,String sound, String soundName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(TASK_TITLE, title);
        contentValues.put(TASK_DESCRIPTION, description);
        contentValues.put(TASK_IMAGE, image);
        contentValues.put(TASK_FILE, file);
        contentValues.put(TASK_SIGN, sign);
        contentValues.put(TASK_CONTACTNO, contactnumber);
        contentValues.put(TASK_CONTACTNAME, contactname);
        contentValues.put(TASK_EMAILID, email);
        contentValues.put(TASK_STATUS, status);
        contentValues.put(TASK_AUDIORECORD, audio);
        contentValues.put(TASK_RADIO, radio);
        contentValues.put(TASK_DATETIME, dTime);
        contentValues.put(TASK_SOUND, sound);
        contentValues.put(TASK_SOUNDNAME, soundName);

        // Returns the new row id, or -1 when the insert fails.
        return db.insert(TASK_TABLE_NAME, null, contentValues);
    }

    /**
     * Overwrites every column except TaskID of the matching row, so any field passed as null is
     * cleared. id must be non-null, because it is unboxed for Integer.toString.
     */
    public boolean updateReminder(Integer id, String title, String description, byte[] image, String file, byte[] sign, String contactnumber, String contactname,
                                  String email, String audio, String status,
                                  String radio, String dTime,String sound, String soundName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(TASK_TITLE, title);
        contentValues.put(TASK_DESCRIPTION, description);
        contentValues.put(TASK_IMAGE, image);
        contentValues.put(TASK_FILE, file);
        contentValues.put(TASK_SIGN, sign);
        contentValues.put(TASK_CONTACTNO, contactnumber);
        contentValues.put(TASK_CONTACTNAME, contactname);
        contentValues.put(TASK_EMAILID, email);
        contentValues.put(TASK_AUDIORECORD, audio);
        contentValues.put(TASK_STATUS, status);
        contentValues.put(TASK_RADIO, radio);
        contentValues.put(TASK_DATETIME, dTime);
        contentValues.put(TASK_SOUND, sound);
        contentValues.put(TASK_SOUNDNAME, soundName);

        db.update(TASK_TABLE_NAME, contentValues, "TaskID = ? ", new String[]{Integer.toString(id)});
        // Returns true whatever the row count, including when no row has that id.
        return true;
    }

    /**
     * Returns the number of rows removed: 1 for an existing id, 0 otherwise.
     */
    public Integer deleteReminder(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TASK_TABLE_NAME, "TaskID = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * Returns every reminder whose Status equals status exactly, in cursor order, or an empty
     * array when none match.
     */
    public JSONArray getAllReminder(String status) {
        JSONArray result = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // The status is bound as a ? argument rather than concatenated into the SQL.
        Cursor res = db.rawQuery("select * from " + TASK_TABLE_NAME + " where " + TASK_STATUS + " =  ?", new String[]{status});
        if (res.getCount() > 0) {
            res.moveToFirst();

            while (res.isAfterLast() == false) {
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put(TASK_ID, res.getString(res.getColumnIndex(TASK_ID)));
                    jsonObject.put(TASK_TITLE, res.getString(res.getColumnIndex(TASK_TITLE)));
                    jsonObject.put(TASK_DESCRIPTION, res.getString(res.getColumnIndex(TASK_DESCRIPTION)));
                    // The blob is read twice, once for the null test and once more to encode it.
                    if (res.getBlob(res.getColumnIndex(TASK_IMAGE)) == null) {
                        jsonObject.put(TASK_IMAGE, "null");
                    } else {
                        // NO_WRAP keeps the Base64 text on one line, with no inserted newlines.
                        jsonObject.put(TASK_IMAGE, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_IMAGE)), Base64.NO_WRAP));
                    }
                    // For the text File column, getBlob serves only as a null test, and the value
                    // itself is then read with getString.
                    if (res.getBlob(res.getColumnIndex(TASK_FILE)) == null) {
                        jsonObject.put(TASK_FILE, "null");
                    } else {
                        jsonObject.put(TASK_FILE, res.getString(res.getColumnIndex(TASK_FILE)));
                    }

                    if (res.getBlob(res.getColumnIndex(TASK_SIGN)) == null) {
                        jsonObject.put(TASK_SIGN, "null");
                    } else {
                        jsonObject.put(TASK_SIGN, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_SIGN)), Base64.NO_WRAP));
                    }
                    jsonObject.put(TASK_CONTACTNO, res.getString(res.getColumnIndex(TASK_CONTACTNO)));
                    jsonObject.put(TASK_CONTACTNAME, res.getString(res.getColumnIndex(TASK_CONTACTNAME)));
                    jsonObject.put(TASK_EMAILID, res.getString(res.getColumnIndex(TASK_EMAILID)));

                    jsonObject.put(TASK_DATETIME, res.getString(res.getColumnIndex(TASK_DATETIME)));
                    jsonObject.put(TASK_STATUS, res.getString(res.getColumnIndex(TASK_STATUS)));
                    jsonObject.put(TASK_AUDIORECORD, res.getString(res.getColumnIndex(TASK_AUDIORECORD)));
                    jsonObject.put(TASK_RADIO, res.getString(res.getColumnIndex(TASK_RADIO)));
                    jsonObject.put(TASK_SOUND, res.getString(res.getColumnIndex(TASK_SOUND)));
                    jsonObject.put(TASK_SOUNDNAME, res.getString(res.getColumnIndex(TASK_SOUNDNAME)));

                    result.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res.moveToNext();
            }
        }
        // The cursor is closed whether or not any rows were found.
        res.close();
        return result;
    }

    /**
     * Returns the pending reminders whose DateTime starts with date, using the same row mapping as
     * getAllReminder.
     */
    public JSONArray getReminderByDate(String date) {
        JSONArray result = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();

        // SUBSTR(...,1,11) takes the first 11 characters. For a value shaped like "dd-MMM-yyyy
        // h:mm a" that is exactly the day part: 2 + 1 + 3 + 1 + 4 = 11. The alias dt may be used
        // in the WHERE clause in SQLite, and the extra dt column is not copied into the JSON.
        Cursor res = db.rawQuery("select *, SUBSTR(" + TASK_DATETIME + ",1,11) dt from " + TASK_TABLE_NAME + " where " + TASK_STATUS + " = ? and dt=  ?", new String[]{"pending", date});
        if (res.getCount() > 0) {
            res.moveToFirst();

            while (!res.isAfterLast()) {
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put(TASK_ID, res.getString(res.getColumnIndex(TASK_ID)));
                    jsonObject.put(TASK_TITLE, res.getString(res.getColumnIndex(TASK_TITLE)));
                    jsonObject.put(TASK_DESCRIPTION, res.getString(res.getColumnIndex(TASK_DESCRIPTION)));
                    if (res.getBlob(res.getColumnIndex(TASK_IMAGE)) == null) {
                        jsonObject.put(TASK_IMAGE, "null");
                    } else {
                        jsonObject.put(TASK_IMAGE, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_IMAGE)), Base64.NO_WRAP));
                    }
                    if (res.getBlob(res.getColumnIndex(TASK_FILE)) == null) {
                        jsonObject.put(TASK_FILE, "null");
                    } else {
                        jsonObject.put(TASK_FILE, res.getString(res.getColumnIndex(TASK_FILE)));
                    }

                    if (res.getBlob(res.getColumnIndex(TASK_SIGN)) == null) {
                        jsonObject.put(TASK_SIGN, "null");
                    } else {
                        jsonObject.put(TASK_SIGN, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_SIGN)), Base64.NO_WRAP));
                    }
                    jsonObject.put(TASK_CONTACTNO, res.getString(res.getColumnIndex(TASK_CONTACTNO)));
                    jsonObject.put(TASK_CONTACTNAME, res.getString(res.getColumnIndex(TASK_CONTACTNAME)));
                    jsonObject.put(TASK_EMAILID, res.getString(res.getColumnIndex(TASK_EMAILID)));

                    jsonObject.put(TASK_DATETIME, res.getString(res.getColumnIndex(TASK_DATETIME)));
                    jsonObject.put(TASK_STATUS, res.getString(res.getColumnIndex(TASK_STATUS)));
                    jsonObject.put(TASK_AUDIORECORD, res.getString(res.getColumnIndex(TASK_AUDIORECORD)));
                    jsonObject.put(TASK_RADIO, res.getString(res.getColumnIndex(TASK_RADIO)));
                    jsonObject.put(TASK_SOUND, res.getString(res.getColumnIndex(TASK_SOUND)));
                    jsonObject.put(TASK_SOUNDNAME, res.getString(res.getColumnIndex(TASK_SOUNDNAME)));
                    result.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res.moveToNext();
            }
        }
        res.close();
        return result;
    }

    /**
     * TaskID is the primary key, so the array holds at most one object, or none for an unknown id.
     */
    public JSONArray getReminderByID(String id) {
        JSONArray result = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + TASK_TABLE_NAME + "  where " + TASK_ID + " = ?", new String[]{String.valueOf(id)});
        if (res.getCount() > 0) {
            res.moveToFirst();

            while (res.isAfterLast() == false) {
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put(TASK_ID, res.getString(res.getColumnIndex(TASK_ID)));
                    jsonObject.put(TASK_TITLE, res.getString(res.getColumnIndex(TASK_TITLE)));
                    jsonObject.put(TASK_DESCRIPTION, res.getString(res.getColumnIndex(TASK_DESCRIPTION)));
                    if (res.getBlob(res.getColumnIndex(TASK_IMAGE)) == null) {
                        jsonObject.put(TASK_IMAGE, "null");
                    } else {
                        jsonObject.put(TASK_IMAGE, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_IMAGE)), Base64.NO_WRAP));
                    }
                    if (res.getBlob(res.getColumnIndex(TASK_FILE)) == null) {
                        jsonObject.put(TASK_FILE, "null");
                    } else {
                        jsonObject.put(TASK_FILE, res.getString(res.getColumnIndex(TASK_FILE)));
                    }

                    if (res.getBlob(res.getColumnIndex(TASK_SIGN)) == null) {
                        jsonObject.put(TASK_SIGN, "null");
                    } else {
                        jsonObject.put(TASK_SIGN, Base64.encodeToString(res.getBlob(res.getColumnIndex(TASK_SIGN)), Base64.NO_WRAP));
                    }
                    jsonObject.put(TASK_CONTACTNO, res.getString(res.getColumnIndex(TASK_CONTACTNO)));
                    jsonObject.put(TASK_CONTACTNAME, res.getString(res.getColumnIndex(TASK_CONTACTNAME)));
                    jsonObject.put(TASK_EMAILID, res.getString(res.getColumnIndex(TASK_EMAILID)));

                    jsonObject.put(TASK_DATETIME, res.getString(res.getColumnIndex(TASK_DATETIME)));
                    jsonObject.put(TASK_STATUS, res.getString(res.getColumnIndex(TASK_STATUS)));
                    jsonObject.put(TASK_AUDIORECORD, res.getString(res.getColumnIndex(TASK_AUDIORECORD)));
                    jsonObject.put(TASK_RADIO, res.getString(res.getColumnIndex(TASK_RADIO)));
                    jsonObject.put(TASK_SOUND, res.getString(res.getColumnIndex(TASK_SOUND)));
                    jsonObject.put(TASK_SOUNDNAME, res.getString(res.getColumnIndex(TASK_SOUNDNAME)));

                    result.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res.moveToNext();
            }
        }
        res.close();
        return result;
    }
    /**
     * Counts rows of any status whose DateTime text equals datetime exactly; 0 means no match.
     */
    public int isExist(String datetime){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + TASK_TABLE_NAME + "  where " + TASK_DATETIME + "=?"  , new String[]{datetime});
        int cnt = res.getCount();
        res.close();
        return cnt;
    }

    /**
     * Changes only the DateTime of one row and returns true even when no row matched.
     */
    public Boolean updateReminderByDateTime(Integer id, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(TASK_DATETIME, time);

        db.update(TASK_TABLE_NAME, contentValues, TASK_ID + " = ? ", new String[]{Integer.toString(id)});
        return true;
    }
    /**
     * Changes only Status. Moving a row off "pending" removes it from getAllReminder("pending")
     * and getReminderByDate.
     */
    public Boolean updateReminderByStatus(Integer id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(TASK_STATUS, status);

        db.update(TASK_TABLE_NAME, contentValues, TASK_ID + " = ? ", new String[]{Integer.toString(id)});
        return true;
    }
}
