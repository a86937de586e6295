/*
 * Opens the "last" SQLite database, whose mytable keeps id, picture and name rows. It offers
 * delete and update by id on a database passed in by the caller.
 */
package com.briritia.gawgaw;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperLast extends SQLiteOpenHelper {

    public DBHelperLast(Context context) {
        super(context, "last", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Without a primary key, every row sharing an id is affected by the helpers below.
        db.execSQL("create table mytable ("
                + "id integer,"
                + "picture integer,"
                + "name text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public void deletProduct(SQLiteDatabase db,String id) {
        db.delete("mytable", "id = ?", new String[]{String.valueOf(id)});
    }

    public void renameProduct(SQLiteDatabase db,String id, ContentValues cv) {
        db.update("mytable", cv, "id = ?", new String[]{String.valueOf(id)});
    }

}
