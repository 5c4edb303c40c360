/*
 * An SQLiteOpenHelper whose onCreate builds the parameter table the first time the database file
 * is created. onUpgrade does nothing, so a higher version number leaves an existing table as it
 * is. Every column except id accepts null, and id autoincrements, so the ids of deleted rows are
 * not handed out again.
 */
package cn.seltalor.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 测树记录库：表parameter保存每棵树的编号、树种、胸径、树高、位置、图片名、识别结果和时间
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

    public MyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE parameter(id INTEGER PRIMARY KEY AUTOINCREMENT, treeNum TEXT, type TEXT,"
                + " diameter REAL, height REAL, Longitude REAL, Latitude REAL, Altitude REAL, imageName TEXT,"
                + " AIResult TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
