/*
 * Creates and versions the SQLite file behind the rich media provider. On first open it builds the
 * history, downloads, shortcuts and subscription tables. When the stored schema version is lower
 * than the one given here, it drops every table and rebuilds them, so stored rows do not survive
 * an upgrade.
 */
package com.zalvafen.video.cctvvariety.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    final RichMediaProvider provider;

    public DatabaseHelper(final RichMediaProvider provider, final Context context) {
        // The file name and schema version 4 are what SQLiteOpenHelper compares on open to decide
        // between onCreate and onUpgrade.
        super(context, "richmedia.db", null, 4);
        this.provider = provider;
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, context TEXT,timeStamp LONG);");
        sqLiteDatabase
                .execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY,contentID TEXT UNIQUE NOT NULL,contentName TEXT,contentType TEXT,currentBytes INTEGER,totalBytes INTEGER,fileName TEXT,uri TEXT,imageUrl TEXT,status INTEGER,timeStamp LONG);");
        sqLiteDatabase
                .execSQL("CREATE TABLE shortcuts (_id INTEGER PRIMARY KEY,contentID TEXT UNIQUE NOT NULL,contentType INTEGER,uri TEXT,imageUrl TEXT);");
        sqLiteDatabase
                .execSQL("CREATE TABLE subscription (_id INTEGER PRIMARY KEY,subscriptionID TEXT UNIQUE NOT NULL,subscriptionParam TEXT);");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The drops must come before onCreate because its CREATE TABLE statements lack IF NOT
        // EXISTS and would fail on a table that still exists. A table named downloading is dropped
        // as well, though onCreate never creates it.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS downloading");
        db.execSQL("DROP TABLE IF EXISTS downloads");
        db.execSQL("DROP TABLE IF EXISTS shortcuts");
        db.execSQL("DROP TABLE IF EXISTS subscription");
        onCreate(db);
    }
}
