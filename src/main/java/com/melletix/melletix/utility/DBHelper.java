/*
 * Stores chat messages in a local SQLite table named messages and reads them back by fbid.
 * onCreate builds the table. addMsgData writes one message, getmessages returns all of an fbid's
 * messages as ChatMessageList1 objects, and getlastmessage returns only the text of the last one.
 * The delete methods remove one row or empty a whole table. Each of these data methods opens the
 * writable database and closes it in finally, so every call reopens it.
 */
package com.melletix.melletix.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melletix.androidpushnotifications.ChatMessageList1;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{


    private static String DB_NAME = "voting.db"; // Database Name

    public DBHelper(Context context) {
        // Version 1 is passed to the superclass, so onUpgrade runs only after that number is
        // raised.
        super(context, DB_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column id is auto-assigned; getmessages reads status 1 as a sender flag; fbid groups
        // messages; message holds the text.
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " status INTEGER, fbid TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Upgrading only re-runs onCreate, which creates the messages table when it is missing,
        // so existing tables and rows are kept as they are.
        onCreate(db);
    }

    /**
     * getWritableDatabase triggers onCreate on first open, and onCreate is then run again so the
     * messages table exists; this handle is not closed here.
     */
    public void onAlterTable() {

        SQLiteDatabase db = this.getWritableDatabase();

        onCreate(db);

    }

    /**
     * Returns the new row id narrowed to int; insert reports its own failures as -1, and a caught
     * SQLiteException leaves 0.
     */
    public int addMsgData(ChatMessageList1 data) {
        SQLiteDatabase db = this.getWritableDatabase();
        int id = 0;

        try {

            ContentValues messages = new ContentValues();

            messages.put("status", data.getStatus());
            messages.put("fbid", data.getFbid());
            messages.put("message", data.getStrMessage());

            id = (int) db.insert("messages", null, messages);

        } catch (SQLiteException exception) {

            exception.printStackTrace();

        } finally {
            if (db != null) {
                db.close();
            }

        }
        return id;
    }

    public void deleteAllDataForTable(String tablename) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The table name is concatenated into the statement, not bound, so it must name an
            // existing table; otherwise execSQL throws SQLiteException, which is printed and
            // swallowed.
            String sql = "DELETE FROM " + tablename;
            db.execSQL(sql);

        }

        catch (SQLiteException e) {
            e.printStackTrace();
        }

        finally{

            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteMessages(String id) {


        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {

            String whereClause = "id=?";
            // The id is bound as an argument, so an id that matches no row leaves the table
            // unchanged without error.
            sqLiteDatabase.delete("messages", whereClause, new String[] { String.valueOf(id) });

        } catch (SQLiteException sqlite) {

            sqlite.printStackTrace();

        } finally {

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Lists the rows for one fbid in the order the query returns them; the list is empty when
     * nothing matches or an SQLiteException is caught.
     */
    public ArrayList<ChatMessageList1> getmessages(String fbid) {

        ChatMessageList1 data;
        SQLiteDatabase db = this.getWritableDatabase();
        String queryString = null;
        Cursor cursor = null;
        ArrayList<ChatMessageList1> arr = new ArrayList<ChatMessageList1>();

        try {

            // String.valueOf turns a null fbid into the text "null", so only rows stored with that
            // literal fbid would match.
            String encFb[] = { String.valueOf(fbid) };
            queryString = "SELECT * FROM messages where fbid = ?";
            cursor = db.rawQuery(queryString, encFb);

            // Pick data from the cursor and add to the VO
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    data = new ChatMessageList1();
                    data.setId(cursor.getString(cursor.getColumnIndex("id")));

                    // Status 1 gives a sender flag of true; any other value, such as 0, gives
                    // false.
                    if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                        data.setStrSender(true);
                    } else {
                        data.setStrSender(false);
                    }
                    data.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    data.setStrMessage(cursor.getString(cursor.getColumnIndex("message")));

                    arr.add(data);

                } while (cursor.moveToNext());

            }

            Log.w("Database", "Operator Count - " + cursor.getCount());

        } catch (SQLiteException e) {
            e.printStackTrace();

        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Returns the message of the last row the query yields, the newest in the order getmessages
     * lists them; returns "" when there are no rows.
     */
    public String getlastmessage(String fbid) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String queryString = null;
        String message = "";

        try {

            String encFb[] = { String.valueOf(fbid) };
            queryString = "SELECT * FROM messages where fbid = ?";
            cursor = db.rawQuery(queryString, encFb);
            Log.w("Database", "last message - " + cursor.getCount());

            // Take the message of the last row, if any
            if (cursor.getCount() > 0) {

                // The count check above guarantees that a last row exists before its message is
                // read.
                cursor.moveToLast();
                message = cursor.getString(cursor.getColumnIndex("message"));
            }


        } catch (SQLiteException sle) {
            sle.printStackTrace();
        }

        finally {

            if (db != null) {
                db.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }
}
