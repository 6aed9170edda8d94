/*
 * Stores watch history in one SQLite table keyed by program id, through a singleton helper per
 * application. save writes a HistoryItem's fields as a row and replaces any row with the same id,
 * so each program keeps only its latest position and time. findById and query run SQL through
 * read, which maps the fixed COLUMNS order back into HistoryItem objects; query pages by
 * timestamp, newest first. delete removes a batch of entries in one transaction.
 */
package com.beltadex.magicen.adr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.magicen.adr.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history in SQLite: one row per program, the newest save replacing the older one.
 */
public class HistoryStore extends SQLiteOpenHelper {

    private static final String TABLE = "history";
    private static final String COLUMNS = "video_id, video_type, name, cover, level, video_index, "
            + "duration, position, timestamp";

    /**
     * Rebuilt whenever a different application context asks for it, so one store never serves two
     * applications.
     */
    private static HistoryStore instance;

    private final Context appContext;

    /** One store per application (tests start a new application each time). */
    public static synchronized HistoryStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares application contexts by identity, so the same application always reuses the
        // instance.
        if (instance == null || instance.appContext != app) {
            instance = new HistoryStore(app);
        }
        return instance;
    }

    private HistoryStore(Context context) {
        // The database file is history.db at schema version 1; onCreate runs only when that file
        // does not exist yet.
        super(context, "history.db", null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // video_id is the primary key, which lets CONFLICT_REPLACE in save find the older entry of
        // the same program.
        db.execSQL("CREATE TABLE " + TABLE + " (video_id TEXT PRIMARY KEY, video_type INTEGER, "
                + "name TEXT, cover TEXT, level INTEGER, video_index INTEGER, duration INTEGER, "
                + "position INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the entry, or replaces the one with the same program id. */
    public void save(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("video_id", item.getVideoId());
        values.put("video_type", item.getVideoType());
        values.put("name", item.getName());
        values.put("cover", item.getCover());
        values.put("level", item.getLevel());
        values.put("video_index", item.getVideoIndex());
        values.put("duration", item.getDuration());
        values.put("position", item.getCurrentPosition());
        values.put("timestamp", item.getTimestamp());
        // On a clash the old row is deleted and the new one inserted, so the entry takes the new
        // timestamp and moves to the top of query results.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The entry of the program, or null. */
    public HistoryItem findById(String programId) {
        // The id is bound as an argument and is never spliced into the SQL text.
        List<HistoryItem> items = read("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE video_id = ?",
                new String[]{programId});
        return items.isEmpty() ? null : items.get(0);
    }

    /** Up to limit entries older than beforeTimestamp (-1: from the newest), newest first. */
    public List<HistoryItem> query(long beforeTimestamp, int limit) {
        // Example: query(-1, 20) returns the 20 newest entries; passing the last one's timestamp
        // returns the next page, and the strict less-than keeps that boundary entry from
        // repeating.
        if (beforeTimestamp == -1) {
            return read("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY timestamp DESC LIMIT ?",
                    new String[]{String.valueOf(limit)});
        }
        return read("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE timestamp < ? ORDER BY timestamp DESC LIMIT ?",
                new String[]{String.valueOf(beforeTimestamp), String.valueOf(limit)});
    }

    public void delete(List<HistoryItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction, so if one throws, none of them is committed.
        db.beginTransaction();
        try {
            for (HistoryItem item : items) {
                db.delete(TABLE, "video_id = ?", new String[]{item.getVideoId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs a query that selects COLUMNS and builds one HistoryItem per row; callers must keep that
     * column order, because fields are read by position.
     */
    private List<HistoryItem> read(String sql, String[] args) {
        List<HistoryItem> items = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Indexes 0 to 7 follow COLUMNS. The constructor stamps the current time, so the
                // stored timestamp at index 8 has to be set afterwards.
                HistoryItem item = new HistoryItem(c.getString(0), c.getInt(1), c.getString(2),
                        c.getString(3), c.getInt(4), c.getInt(5), c.getLong(6), c.getLong(7));
                item.setTimestamp(c.getLong(8));
                items.add(item);
            }
        } finally {
            // Closed in finally, so the cursor is released even when building an item throws.
            c.close();
        }
        return items;
    }
}
