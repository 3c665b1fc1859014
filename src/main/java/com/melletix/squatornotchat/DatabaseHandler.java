package com.melletix.squatornotchat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local store: the matched users (matchlist), the time of the newest message with each
 * of them (newmessage, kept when the match list is reloaded) and the chat messages (messages,
 * keyed by "tinderclone_" plus the peer's facebook id). Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "squatornotchat.db";
    private static final String[] MATCH_COLUMNS = {"facebookid", "username", "imageurl", "flag",
            "ladt", "age", "status", "latitude", "longitude", "sex"};
    /** Matches a facebook id given bare or with the "tinderclone_" prefix. */
    private static final String MATCH_ID = "facebookid=? OR 'tinderclone_'||facebookid=?";

    /** Only keeps the context: the database is opened by the first call that reads or writes. */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE matchlist (facebookid TEXT PRIMARY KEY, username TEXT, imageurl TEXT,"
                + " flag TEXT, ladt TEXT, age TEXT, status TEXT, latitude TEXT, longitude TEXT, sex TEXT)");
        db.execSQL("CREATE TABLE newmessage (facebookid TEXT PRIMARY KEY, date TEXT)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, fbid TEXT,"
                + " message TEXT, status INTEGER, msg_status TEXT, datetime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the matches, replacing a stored user of the same id; the user's own id is skipped. */
    public void insertMatchList(ArrayList<LikeMatcheddataForListview> list, String ownFbid) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (LikeMatcheddataForListview user : list) {
                if (user.getFacebookid().equals(ownFbid)) {
                    continue;
                }
                String[] values = {user.getFacebookid(), user.getUserName(), user.getImageUrl(),
                        user.getFlag(), user.getladt(), user.getAge(), user.getStatus(),
                        user.getLatitude(), user.getLongitude(), user.getSex()};
                ContentValues cv = new ContentValues();
                for (int i = 0; i < MATCH_COLUMNS.length; i++) {
                    cv.put(MATCH_COLUMNS[i], values[i]);
                }
                db.insertWithOnConflict("matchlist", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            db.close();
        }
    }

    /** The matched users, the one with the newest match or message first. */
    public ArrayList<LikeMatcheddataForListview> getUserFindMatch() {
        return queryMatches("SELECT m.* FROM matchlist m"
                + " LEFT JOIN newmessage n ON n.facebookid = m.facebookid"
                + " ORDER BY MAX(IFNULL(m.ladt, ''), IFNULL(n.date, '')) DESC, m.rowid", new String[0]);
    }

    /** The matched user of this bare facebook id, or null. */
    public LikeMatcheddataForListview getMatchedUserByFB_ID(String fbid) {
        ArrayList<LikeMatcheddataForListview> found = queryMatches(
                "SELECT * FROM matchlist WHERE facebookid=?", new String[]{fbid});
        return found.isEmpty() ? null : found.get(0);
    }

    public String getMatchedUserUrlByFB_ID(String fbid) {
        LikeMatcheddataForListview user = getMatchedUserByFB_ID(fbid);
        return user == null ? null : user.getImageUrl();
    }

    /** The time of the match with this user, or null. */
    public String getMatchedUserDateByFB_ID(String fbid) {
        LikeMatcheddataForListview user = getMatchedUserByFB_ID(fbid);
        return user == null ? null : user.getladt();
    }

    /** Records the time of the newest message with this user (bare id), which moves it up the list. */
    public void updateNewUserMessage(String fbid, String dateTime) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("facebookid", fbid);
            cv.put("date", dateTime);
            db.insertWithOnConflict("newmessage", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /** Forgets a matched user, given by the bare id or by "tinderclone_" plus the id. */
    public void DeleteUnmatchedUserData(String fbid) {
        delete(MATCH_ID, new String[]{fbid, fbid}, "matchlist", "newmessage");
    }

    /** Empties the match list before it is reloaded; the message times stay. */
    public void deleteMatchedlist() {
        delete(null, null, "matchlist");
    }

    public int getProfilesCount() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "matchlist");
        } finally {
            db.close();
        }
    }

    /** Stores a message; returns its row id, which getmessages gives back as the message's id. */
    public int addMsgData(ChatMessageList1 data) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("msgid", data.getId());
            cv.put("fbid", data.getFbid());
            cv.put("message", data.getStrMessage());
            cv.put("status", data.getStatus());
            cv.put("msg_status", data.getMsg_status());
            cv.put("datetime", data.getStrDateTime());
            return (int) db.insert("messages", null, cv);
        } finally {
            db.close();
        }
    }

    /** The conversation stored under the key, oldest first; status 1 marks a message sent by the user. */
    public ArrayList<ChatMessageList1> getmessages(String key) {
        ArrayList<ChatMessageList1> list = new ArrayList<ChatMessageList1>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM messages WHERE fbid=? ORDER BY id", new String[]{key});
        try {
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex("status"));
                ChatMessageList1 msg = new ChatMessageList1(c.getString(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("message")), status == 1,
                        c.getString(c.getColumnIndex("datetime")), false);
                msg.setFbid(key);
                msg.setStatus(status);
                msg.setMsg_status(c.getString(c.getColumnIndex("msg_status")));
                list.add(msg);
            }
        } finally {
            c.close();
            db.close();
        }
        return list;
    }

    /** The newest message under the key: lastMsg, msg_status ("0" unread) and status; empty if none. */
    public HashMap<String, String> getlastmessage(String key) {
        HashMap<String, String> last = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT message, msg_status, status FROM messages WHERE fbid=?"
                + " ORDER BY id DESC LIMIT 1", new String[]{key});
        try {
            if (c.moveToFirst()) {
                last.put("lastMsg", c.getString(0));
                last.put("msg_status", c.getString(1));
                last.put("status", c.getString(2));
            }
        } finally {
            c.close();
            db.close();
        }
        return last;
    }

    /** Applies the values to every message stored under the key. */
    public void updateMessageStatus(ContentValues cv, String key) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update("messages", cv, "fbid=?", new String[]{key});
        } finally {
            db.close();
        }
    }

    /**
     * Given a peer's id, bare or with the "tinderclone_" prefix, deletes that conversation; else, given a
     * message id, deletes that message: the id getmessages gave it, or the id it was stored with
     * when no other message shares that id.
     */
    public void deleteMessages(String id) {
        if (delete("fbid=? OR fbid=?", new String[]{id, "tinderclone_" + id}, "messages") == 0) {
            delete("id=? OR (msgid=? AND (SELECT COUNT(*) FROM messages WHERE msgid=?)=1)",
                    new String[]{id, id, id}, "messages");
        }
    }

    /** Forgets all matched users and their message times. */
    public void deleteUserData() {
        delete(null, null, "matchlist", "newmessage");
    }

    public void deleteAllDataForTable(String table) {
        delete(null, null, table);
    }

    public void clearAllData() {
        delete(null, null, "matchlist", "newmessage", "messages");
    }

    /** Deletes the matching rows of each table; returns how many rows went. */
    private int delete(String where, String[] args, String... tables) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = 0;
        try {
            for (String table : tables) {
                deleted += db.delete(table, where, args);
            }
            return deleted;
        } finally {
            db.close();
        }
    }

    private ArrayList<LikeMatcheddataForListview> queryMatches(String sql, String[] args) {
        ArrayList<LikeMatcheddataForListview> list = new ArrayList<LikeMatcheddataForListview>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                LikeMatcheddataForListview user = new LikeMatcheddataForListview();
                user.setFacebookid(c.getString(0));
                user.setUserName(c.getString(1));
                user.setImageUrl(c.getString(2));
                user.setFlag(c.getString(3));
                user.setladt(c.getString(4));
                user.setAge(c.getString(5));
                user.setStatus(c.getString(6));
                user.setLatitude(c.getString(7));
                user.setLongitude(c.getString(8));
                user.setSex(c.getString(9));
                list.add(user);
            }
        } finally {
            c.close();
            db.close();
        }
        return list;
    }
}
