/*
 * Stores reply drafts in draft.db, one row per (userId, dynamicId, replyId). The singleton makes
 * its SQLiteOpenHelper on first use from whatever context that call passes, which is why each
 * public method takes a Context. Saving takes the user id from the message, while finding and
 * deleting take it from SharedPreferenceAPI through args, so a draft is found again only when the
 * message's user id equals the signed-in one.
 */
package com.miverex.mood.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.UnPublishMsg;

/**
 * Keeps unsent replies (drafts) on the device (SQLite): one per signed-in user, post and
 * replied user.
 */
public class DbManager {

    private static final String TABLE = "draft";

    private static DbManager instance;

    private SQLiteOpenHelper helper;

    public static synchronized DbManager getInstane() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Synchronized and built once; contexts passed on later calls are ignored, and the application
     * context is used so no activity is held.
     */
    private synchronized SQLiteOpenHelper helper(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "draft.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite primary key is what keeps one draft per triple and what
                    // CONFLICT_REPLACE matches on.
                    db.execSQL("CREATE TABLE " + TABLE + " (userId INTEGER, dynamicId INTEGER,"
                            + " replyId INTEGER, content TEXT, PRIMARY KEY (userId, dynamicId, replyId))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    /**
     * Stores the draft, replacing the one kept for the same user, post and replied user.
     */
    public void saveUnPublishMsg(Context context, UnPublishMsg msg) {
        ContentValues values = new ContentValues();
        values.put("userId", msg.getUserId());
        values.put("dynamicId", msg.getDynamicId());
        values.put("replyId", msg.getReplyId());
        values.put("content", msg.getContent());
        helper(context).getWritableDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The signed-in user's draft for the post and replied user; "" when there is none.
     */
    public String findUnPublishMsg(Context context, int dynamicId, int replyId) {
        Cursor cursor = helper(context).getReadableDatabase().query(TABLE, new String[]{"content"},
                "userId = ? AND dynamicId = ? AND replyId = ?", args(context, dynamicId, replyId),
                null, null, null);
        try {
            // A row whose content is null reads back as "", the same as no row.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the signed-in user's draft for the post and replied user.
     */
    public void deletePublishMsg(Context context, int dynamicId, int replyId) {
        // Deleting when no row matches changes nothing.
        helper(context).getWritableDatabase().delete(TABLE,
                "userId = ? AND dynamicId = ? AND replyId = ?", args(context, dynamicId, replyId));
    }

    private String[] args(Context context, int dynamicId, int replyId) {
        // Read on every call, so after a different user signs in the lookups use the new id; user
        // 7, post 12, reply 0 give {"7", "12", "0"}, in the order of the placeholders.
        int userId = SharedPreferenceAPI.getInstance(context).getUserId();
        return new String[]{String.valueOf(userId), String.valueOf(dynamicId), String.valueOf(replyId)};
    }
}
