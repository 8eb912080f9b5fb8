/*
 * Keeps purchase records in one SQLite table, one row per insert, until removeIapInfo() clears
 * them all. getIapData() joins the rows with "&1" in id order, so one stored row that holds
 * several "&1"-joined records reads back the same as those records stored one by one.
 */
package com.telrivik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地存储未确认的购买记录。记录的字段以"&0"分隔，多条记录以"&1"分隔。
 */
public class JokeDbManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "joke_iap.db";
    private static final String TABLE = "iap_info";

    public JokeDbManager(Context context) {
        // Schema version 1; onUpgrade does nothing, so a version bump would keep the existing
        // table unchanged.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @description 存入一条记录，或以"&1"连接的多条记录
     */
    public void insertIapInfo(String iapInfo) {
        ContentValues values = new ContentValues();
        values.put("info", iapInfo);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * @return 按存入顺序以"&1"连接的全部记录，无记录时为空串
     */
    public String getIapData() {
        StringBuilder data = new StringBuilder();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"info"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // The separator goes only between rows: rows "a" and "b" give "a&1b", and an empty
                // table gives "".
                if (data.length() != 0) {
                    data.append("&1");
                }
                data.append(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return data.toString();
    }

    public void removeIapInfo() {
        // Deletes every row, including any row inserted after the last getIapData() call.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
