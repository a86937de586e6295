/*
 * Opens the "product" SQLite database, holding favorites as id, img and name rows in mytable. Its
 * helpers delete or update by id on a database the caller opens.
 */
package com.briritia.gawgaw;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperFavorite extends SQLiteOpenHelper {

    public DBHelperFavorite(Context context) {
        super(context, "product", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key is declared, so the same id can be stored twice, and deletes and updates then
        // affect every such row.
        db.execSQL("create table mytable ("
                + "id integer,"
                + "img integer,"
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
