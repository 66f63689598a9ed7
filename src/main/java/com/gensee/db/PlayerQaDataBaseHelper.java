package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens GsPlayerQa.db. The Q&A table itself is created by PlayerQaDataBaseManager, which deletes
 * the file at the start of every session, so there is nothing to create or upgrade here.
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerQa.db";
    private static final int DB_VERSION = 1;

    public PlayerQaDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
