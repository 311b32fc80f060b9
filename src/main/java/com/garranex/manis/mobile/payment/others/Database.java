/*
 * SQLite helper for database.db at schema version 1, with one messages table whose columns are all
 * text.
 */
package com.garranex.manis.mobile.payment.others;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the notification messages that firebaseMessage stores.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second row with the same id is rejected.
        db.execSQL("create table messages (id text primary key, service text, notif_title text, notif_message text, type text, title text, message text, align text, read_ text, time_entry text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored messages are lost before it is
        // recreated.
        db.execSQL("drop table if exists messages");
        onCreate(db);
    }
}
