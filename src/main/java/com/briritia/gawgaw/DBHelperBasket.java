/*
 * Opens the "basket" SQLite database at version 11 and creates its single table, mytable, of
 * basket lines. Each line names a product variant with its display fields and two counts, count
 * and count_in_basket. Callers pass an open database to the delete and update helpers, which match
 * rows by id_variant.
 */
package com.briritia.gawgaw;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperBasket extends SQLiteOpenHelper {

    public DBHelperBasket(Context context) {
        super(context, "basket", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table mytable ("
                + "id integer,"
                + "id_variant integer,"
                + "name text,"
                + "weight text,"
                + "price text,"
                + "bonus text,"
                + "count integer,"
                + "count_in_basket integer,"
                + "url text,"
                + "count_package integer"
                + ");");
        Log.d("MYLOG", "DATABASE onCREATE!!!!!");
    }

    /**
     * Left empty, so a version change keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * The table declares no key, so every row with that id_variant is removed; renameProduct
     * likewise updates every match.
     */
    public void deletProduct(SQLiteDatabase db, String id) {
        db.delete("mytable", "id_variant = ?", new String[]{String.valueOf(id)});
    }

    public void renameProduct(SQLiteDatabase db, String id, ContentValues cv) {
        db.update("mytable", cv, "id_variant = ?", new String[]{String.valueOf(id)});
    }

}
