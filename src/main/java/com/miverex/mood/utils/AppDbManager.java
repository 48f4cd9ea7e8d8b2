/*
 * Keeps city rows (id, name, pinyin) in one SQLite table and rebuilds City objects from them. A
 * lazily made singleton owns the only SQLiteOpenHelper, built from the context
 * AppContext.context() returns; saveCities writes a whole list in one transaction, and both
 * finders go through query, which returns matching rows ordered by id.
 */
package com.miverex.mood.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miverex.mood.AppContext;
import com.miverex.mood.widget.sortlistview.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the server's city list on the device (SQLite), so the city picker needs the server only
 * once.
 */
public class AppDbManager {

    private static final String TABLE = "city";

    private static AppDbManager instance;

    private final SQLiteOpenHelper helper;

    private AppDbManager(Context context) {
        // onCreate runs only when app.db is first made at version 1; onUpgrade does nothing, so
        // raising the version alone keeps the old table as it is.
        helper = new SQLiteOpenHelper(context, "app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because id is the primary key, it is the column CONFLICT_REPLACE in saveCities
                // matches on.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (id INTEGER PRIMARY KEY, name TEXT, pinyin TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers on the same file.
     */
    public static synchronized AppDbManager getInstance() {
        if (instance == null) {
            instance = new AppDbManager(AppContext.context());
        }
        return instance;
    }

    /**
     * Stores the cities; a city already stored (same id) is replaced.
     */
    public void saveCities(List<City> cities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction for the list: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and no row of the batch stays; an empty list commits nothing.
        db.beginTransaction();
        try {
            for (City city : cities) {
                ContentValues values = new ContentValues();
                values.put("id", city.getId());
                values.put("name", city.getName());
                values.put("pinyin", city.getPinyin());
                // A city whose id is already stored has its name and pinyin overwritten; if the
                // list holds one id twice, the later entry wins.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored city; empty when none is stored yet.
     */
    public List<City> findAllCities() {
        return query(null, null);
    }

    /**
     * The cities whose spelling starts with the keyword or whose name contains it, e.g. "bei"
     * finds 北京 (beijing).
     */
    public List<City> findCitiesByPinyin(String keyword) {
        // For "bei" the arguments are "bei%" and "%bei%"; a "%" or "_" inside the keyword acts as
        // a LIKE wildcard.
        return query("pinyin LIKE ? OR name LIKE ?", new String[]{keyword + "%", "%" + keyword + "%"});
    }

    private List<City> query(String selection, String[] selectionArgs) {
        List<City> cities = new ArrayList<City>();
        // The column order here fixes the indexes 0, 1 and 2 read below; a null selection returns
        // every row.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"id", "name", "pinyin"},
                selection, selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                City city = new City();
                city.setId(cursor.getInt(0));
                city.setName(cursor.getString(1));
                city.setPinyin(cursor.getString(2));
                cities.add(city);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return cities;
    }
}
