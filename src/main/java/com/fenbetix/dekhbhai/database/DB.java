/*
 * Defines an SQLite schema of three tables, album, bookmark and image, and creates it through
 * SQLiteOpenHelper on first open. Other code builds its queries from these public name constants,
 * so this file is the one place where the names are set. A version change drops and recreates
 * every table, discarding stored rows.
 */
package com.fenbetix.dekhbhai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {

    public static final String TAB_ALBUM = "album";
    public static final String TAB_BOOKMARK = "bookmark";
    public static final String TAB_IMAGE = "image";

    public static final String ALBUM_COL1_KEY = "album_key";
    public static final String ALBUM_COL2_NAME = "album_name";
    public static final String ALBUM_COL3_TITLE = "album_title";

    public static final String BOOK_COL1_THUMB = "album_thumb";
    public static final String BOOK_COL2_IMAGE = "album_image";

    /**
     * Several column names repeat across tables. For example, album_thumb appears in both bookmark
     * and image, and album_name appears in both album and image.
     */
    public static final String IMAGE_COL1_ALBUM = "album_name";
    public static final String IMAGE_COL4_TIME = "album_time";
    public static final String IMAGE_COL2_THUMB = "album_thumb";
    public static final String IMAGE_COL3_IMAGE = "album_image";


    public DB(Context context) {
        // The database file is named WallPaper at schema version 1. Raising the number makes
        // onUpgrade run on existing installs.
        super(context, "WallPaper", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "Create TABLE " + TAB_ALBUM + "(" + ALBUM_COL1_KEY + " TEXT, " + ALBUM_COL2_NAME + " TEXT, "
                + ALBUM_COL3_TITLE + " TEXT)";
        db.execSQL(query);
        query = "Create TABLE " + TAB_BOOKMARK + "(" + BOOK_COL1_THUMB + " TEXT, " + BOOK_COL2_IMAGE + " TEXT )";
        db.execSQL(query);
        query = "Create TABLE " + TAB_IMAGE + "(" + IMAGE_COL1_ALBUM + " TEXT, " + IMAGE_COL2_THUMB + " TEXT, "
                + IMAGE_COL3_IMAGE + " TEXT, " + IMAGE_COL4_TIME + " INTEGER )";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all three tables with their rows, then calls onCreate to rebuild them empty in the
        // current schema.
        String query = "Drop TABLE " + TAB_ALBUM;
        db.execSQL(query);
        query = "Drop TABLE " + TAB_BOOKMARK;
        db.execSQL(query);
        query = "Drop TABLE " + TAB_IMAGE;
        db.execSQL(query);
        onCreate(db);
    }
}
