/*
 * Keeps lessons in one SQLite table and shares a single helper and one open database through
 * static fields. getInstance must run before open(), which takes the writable database from that
 * instance. The static queries and the instance methods all use that database, so they need open()
 * to have run first. close() clears both statics, so the next getInstance and open() start over.
 * Favorites are stored as the text "true" or "0" in the same table.
 */
package com.alex.mix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_THEMES = "themes";
    public static final String NEWLESSON = "newlesson";
    public static final String CATEGORY = "category";
    public static final String FAVORITES = "favorites";
    public static final String ICON = "URL_icon";
    public static final String TITLE = "titles";
    public static final String IMAGES = "URL_images";
    public static final String BODY = "body";

    /**
     * Any change to this number runs onUpgrade, which rebuilds the table and discards every stored
     * row, favorites included.
     */
    private final static int DATABASE_VERSION = 71;
    private static final String DATABASE_NAME = "LesDB";

    private static volatile DataBaseHelper mInstance = null;
    private static SQLiteDatabase database;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Dropping the table first lets onCreate also serve as a full reset when onUpgrade calls
        // it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEMES);
        // generate the Table
        String DATABASE_CREATE = "create table if not exists " +
                TABLE_THEMES +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NEWLESSON + " text, " +
                CATEGORY + " text, " +
                FAVORITES + " text, " +
                ICON + " text, " +
                TITLE + " text, " +
                IMAGES + " text, " +
                BODY + " text" +
                ");";
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataBaseHelper(context);
        }
        return mInstance;
    }

    public static synchronized Cursor getAllData(String DB_TABLE) {
        return database.query(DB_TABLE, null, null, null, null, null, null);
    }

    public static synchronized Cursor getCategoryData(String DB_COLUMN, String[] SELECTION_ARG) {
        // With no % or _ in the argument, LIKE acts as an equality test that ignores ASCII case,
        // so "News" matches "news".
        return database.query(TABLE_THEMES, null, DB_COLUMN + " LIKE ?", SELECTION_ARG, null, null, null);
    }

    public void delTable(String DB_TABLE) {
        database.delete(DB_TABLE, null, null);
    }

    public void insert(String DB_TABLE, ContentValues cv) {
        database.insert(DB_TABLE, null, cv);
    }

    @Override
    public void close() {
        database.close();
        database = null;
        // Clearing mInstance as well means getInstance builds a new helper rather than returning
        // this closed one.
        mInstance = null;
    }

    public static void open() {
        if (database == null) {
            database = mInstance.getWritableDatabase();
        }
    }

    public void setFavorites(String title, boolean favorites) {
        ContentValues cv = new ContentValues();
        // isFavorites compares against "true", so any other stored text, "0" included, reads as
        // not a favorite.
        cv.put(FAVORITES, favorites ? "true" : "0");
        database.update(TABLE_THEMES, cv, TITLE + " LIKE ?", new String[]{title});
    }

    public synchronized boolean isFavorites(String title) {
        // Reads only the first matching row, and the title is used as a LIKE pattern, so a % or _
        // in it matches more widely.
        Cursor c = database.query(TABLE_THEMES, new String[]{FAVORITES}, TITLE + " LIKE ?", new String[]{title}, null, null, null);
        c.moveToFirst();
        boolean favorites = c.getString(c.getColumnIndex(FAVORITES)).equals("true");
        c.close();
        return favorites;
    }

}
