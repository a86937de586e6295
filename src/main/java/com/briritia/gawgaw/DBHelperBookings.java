/*
 * Opens the "booking" SQLite database and creates mytable of orders with an autoincrement id, plus
 * date, delivery, payment, name and count stored as text. The delete and update helpers take an
 * open database and target rows by that id.
 */
package com.briritia.gawgaw;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperBookings extends SQLiteOpenHelper {

    public DBHelperBookings(Context context) {
        super(context, "booking", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table mytable ("
                + "id integer primary key autoincrement,"
                + "date text,"
                + "delivery text,"
                + "payment text,"
                + "name text,"
                + "count text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Since id is the primary key, at most one row is deleted or updated.
     */
    public void deletBooking(SQLiteDatabase db,String id) {
        db.delete("mytable", "id = ?", new String[]{String.valueOf(id)});
    }

    public void renameBooking(SQLiteDatabase db,String id, ContentValues cv) {
        db.update("mytable", cv, "id = ?", new String[]{String.valueOf(id)});
    }

}
