/*
 * Stores category rows in one SQLite table and lets the app insert, update, delete and read them.
 * onCreate builds the table, and any version change runs onUpgrade, which drops the table and
 * builds it again empty. Each data method opens the database through the helper. The two update
 * methods close it when done, while the query methods return an open Cursor for the caller to read
 * and close. Rows are picked by different keys: updateCat_Data matches C_ID, while the favourite
 * update, delete and single-row read match the autoincrement ID.
 */
package com.norlavik.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Single-table SQLite store in "gifanimation.db" at schema version 2; the version passed here
 * decides when onUpgrade runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "gifanimation.db";
    public static final String TABLE_CATEGORY = "tbl_category";
    public static final String COL_CATEGORY_ID = "ID";
    public static final String COL_CATEGORY_NAME = "NAME";
    public static final String COL_CATEGORY_IMAGE = "IMAGE";
    public static final String COL_CATEGORY_C_ID = "C_ID";
    public static final String COL_CATEGORY_SRNO = "SR_NO";
    public static final String COL_CATEGORY_TOTALGIF = "TOTALGIF";
    public static final String COL_SUB_CATEGORY_G_ID = "G_ID";
    public static final String COL_SUB_CATEGORY_C_ID = "C_ID";
    public static final String COL_SUB_CATEGORY_NAME = "NAME";
    public static final String COL_SUB_CATEGORY_IMAGE = "IMAGE";
    public static final String COL_SUB_CATEGORY_BASE = "BASE64";
    public static final String COL_SUB_CATEGORY_STATUS = "STATUS";
    public static final String COL_SUB_CATEGORY_FAVSTATUS = "FAVSTATUS";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills ID on insert, so callers never supply it. The varchar2 columns get text
        // affinity because their declared type contains CHAR, and SR_NO holds integers.
        db.execSQL("create table " + TABLE_CATEGORY + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," + "NAME varchar2," + "STATUS varchar2,"
                + "C_ID varchar2," + "IMAGE varchar2," + "SR_NO INTEGER," + "TOTALGIF varchar2)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is discarded here, whatever the old and new versions are; nothing is
        // carried across.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        onCreate(db);
    }


    public boolean insertData(String name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SUB_CATEGORY_STATUS, status);
        contentValues.put(COL_CATEGORY_NAME, name);
        // insert returns the new row's ID, or -1 if the row could not be written. Columns not
        // given here, such as C_ID and IMAGE, stay null.
        long result = db.insert(TABLE_CATEGORY, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }


    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The Cursor keeps reading from the open database, so the caller must close it after use.
        return db.rawQuery("select * from " + TABLE_CATEGORY, null);
    }

    //    Cat_Update data
    public void updateCat_Data(String c_id, String name, String imageurl, int sr_no, String totalgif) {
        // Rows are matched by C_ID, not ID. If no row holds that c_id, nothing changes and nothing
        // is inserted; if several do, they all get the same values. Any exception is printed and
        // swallowed, so the caller gets no sign of failure.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_CATEGORY_C_ID, c_id);
            contentValues.put(COL_CATEGORY_NAME, name);
            contentValues.put(COL_CATEGORY_IMAGE, imageurl);
            contentValues.put(COL_CATEGORY_SRNO, sr_no);
            contentValues.put(COL_CATEGORY_TOTALGIF, totalgif);
            Log.d("DataUpdate", c_id + "");
            db.update(TABLE_CATEGORY, contentValues, "C_ID = ?", new String[]{c_id});

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public Integer deleteData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, 0 when none match. The text id is compared with an
        // INTEGER column, which gives it numeric affinity, so "7" matches the row whose ID is 7.
        return db.delete(TABLE_CATEGORY, "ID = ?", new String[]{id});
    }

    //    FavouriteUnFavourite
    public void updateCat_FAVStatus(String id, String fav_unfav) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CATEGORY_ID, id);
        // The favourite flag goes into STATUS, the same column insertData fills; ID is written
        // back with its own value.
        contentValues.put(COL_SUB_CATEGORY_STATUS, fav_unfav);

        db.update(TABLE_CATEGORY, contentValues, "ID = ?", new String[]{id});
        db.close();
    }

    public Cursor getSub_Cate_IdData(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // ID is the primary key, so the Cursor holds at most one row.
        return db.rawQuery("select * from " + TABLE_CATEGORY + " where ID = ?", new String[]{id});
    }


}
