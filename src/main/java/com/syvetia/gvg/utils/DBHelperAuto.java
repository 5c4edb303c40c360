/*
 * Stores survey points and sound-recording spans in an SQLite file at the path given to the
 * constructor. It has two tables: Data for points and SoundRecord for recordings. Inserts set
 * isBackup to 0 and return the new row id. Updates rewrite every column of the row with the given
 * id. The read methods turn rows back into MyOverlayItem and SoundRecordEntity objects. Writes go
 * through the cached connection from the overridden getWritableDatabase, which opens DB_NAME
 * directly as a file; reads go through the inherited getReadableDatabase.
 */
package com.syvetia.gvg.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.SoundRecordEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBHelperAuto extends SQLiteOpenHelper{
	private static final String TAG = "DBHelper";
	/**
	 * The cached connection that getWritableDatabase returns while it is open; close() releases
	 * it.
	 */
	private SQLiteDatabase db;
	/**
	 * Used as a file path in getWritableDatabase, so callers pass a full path rather than a bare
	 * name.
	 */
	public String DB_NAME;
	private File databaseFile=null;
    /**
     * Coordinates, altitude and speed are all stored as varchar text; getPoint and getPointById
     * parse them back with Double.parseDouble.
     */
    String CREATE_TB_DATA = "Create  TABLE IF NOT EXISTS MAIN.[Data]"
            + "([id] integer PRIMARY KEY AUTOINCREMENT,"
            + "[区划代码] varchar(100),"
            + "[县界代码] varchar(100),"
            + "[采样线代码] varchar(100),"
			+ "[经度] varchar(100),"
     		+ "[纬度] varchar(100),"
			+ "[高程] varchar(100),"
			+ "[速度] varchar(100),"
			+ "[时间] varchar(100),"
     		+ "[位图名] varchar(100),"
			+ "[录音文件] varchar(100),"		
			+ "[录音长度_秒] varchar(100),"
			+ "[左右] varchar(100),"
			+ "[主要种植成分] varchar(100),"
			+ "[isBackup] integer); ";
    String CREATE_TB_SOUND = "Create TABLE IF NOT EXISTS MAIN.[SoundRecord]"
            + "([id] integer PRIMARY KEY AUTOINCREMENT,"
            + "[区划代码] varchar(100),"
            + "[县界代码] varchar(100),"
            + "[采样线代码] varchar(100),"
			+ "[开始经度] varchar(100),"
			+ "[开始纬度] varchar(100),"
			+ "[开始时间] varchar(100),"
			+ "[开始高程] varchar(100),"
			+ "[开始速度] varchar(100),"		
			+ "[结束经度] varchar(100),"
			+ "[结束纬度] varchar(100),"
			+ "[结束时间] varchar(100),"
			+ "[结束高程] varchar(100),"
			+ "[结束速度] varchar(100),"
			+ "[录音文件] varchar(100),"
			+ "[isBackup] integer);";

	public DBHelperAuto(Context context, String name) {
		// Passes schema version 5 to the base helper; onUpgrade only migrates databases whose old
		// version is 1.
		super(context, name, null, 5);
		DB_NAME = name;
		Log.d(TAG, "DBHelper.........dbName=" + name);
	}

	public int saveData(String qhdm, String xjdm, String cyxdm, String jd,
			String wd, String gc, String sd, String sj,
			String wtm, String lywj, String lycd,String leftright, String zyzzcf) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("区划代码", qhdm);
		cv.put("县界代码", xjdm);
		cv.put("采样线代码", cyxdm);
		cv.put("经度", jd);
		cv.put("纬度", wd);
		cv.put("高程", gc);
		cv.put("速度", sd);
		cv.put("时间", sj);
		cv.put("位图名", wtm);
		cv.put("录音文件", lywj);
		cv.put("录音长度_秒", lycd);
		cv.put("左右", leftright);
		cv.put("主要种植成分", zyzzcf);	
		cv.put("isBackup", 0);	
		db.insert("[Data]", null, cv);
        // LAST_INSERT_ROWID is per connection, so it works because insert and select share the
        // same cached db. Inserting into an empty table gives id 1.
        Cursor cur = db.rawQuery("select LAST_INSERT_ROWID() ", null);
        cur.moveToFirst();
        int id = cur.getInt(0);
        cur.close();	
		return id;
	}
	
	public int updateData(MyOverlayItem item) {
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		cv.put("区划代码", item.cityCode);
		cv.put("县界代码", item.countyCode);
		cv.put("采样线代码", item.samplingLineCode);
		cv.put("经度", item.lon);
		cv.put("纬度", item.lat);
		cv.put("高程", item.alt);
		cv.put("速度", item.speed);
		cv.put("时间", item.time);
		cv.put("位图名", item.image);
		cv.put("录音文件", item.soundFile);
		cv.put("录音长度_秒", item.soundTime);
		cv.put("左右", item.left_right);
		cv.put("主要种植成分", item.mainPlant);
		cv.put("isBackup", item.isBackup);
		// Matches on id only and ignores how many rows changed, so an unknown id still returns
		// item.id.
		db.update("[Data]",
				cv, "id=?",
				new String[] { item.id + "" });		
		return item.id;
	}
		
	public int saveSound(String qhdm, String xjdm, String cyxdm,				
			String startjd, String startwd, String startsj, String startgc, String startsd,
			String endjd, String endwd, String endsj, String endgc, String endsd,
			String lywj) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("区划代码", qhdm);
		cv.put("县界代码", xjdm);
		cv.put("采样线代码", cyxdm);	
		cv.put("开始经度", startjd);
		cv.put("开始纬度", startwd);
		cv.put("开始时间", startsj);
		cv.put("开始高程", startgc);
		cv.put("开始速度", startsd);
		cv.put("结束经度", endjd);
		cv.put("结束纬度", endwd);
		cv.put("结束时间", endsj);
		cv.put("结束高程", endgc);
		cv.put("结束速度", endsd);
		cv.put("录音文件", lywj);	
		cv.put("isBackup", 0);
		db.insert("SoundRecord", null, cv);
        // Same rowid lookup as saveData, on the shared connection; here it reads the id of the
        // SoundRecord row just inserted.
        Cursor cur = db.rawQuery("select LAST_INSERT_ROWID() ", null);
        cur.moveToFirst();
        int id = cur.getInt(0);
        cur.close();
		return id;
	}
	
	public int updateSound(int id, String qhdm, String xjdm, String cyxdm,				
			String startjd, String startwd, String startsj, String startgc, String startsd,
			String endjd, String endwd, String endsj, String endgc, String endsd,
			String lywj, int isBackup) {
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		cv.put("区划代码", qhdm);
		cv.put("县界代码", xjdm);
		cv.put("采样线代码", cyxdm);	
		cv.put("开始经度", startjd);
		cv.put("开始纬度", startwd);
		cv.put("开始时间", startsj);
		cv.put("开始高程", startgc);
		cv.put("开始速度", startsd);
		cv.put("结束经度", endjd);
		cv.put("结束纬度", endwd);
		cv.put("结束时间", endsj);
		cv.put("结束高程", endgc);
		cv.put("结束速度", endsd);
		cv.put("录音文件", lywj);	
		cv.put("isBackup", isBackup);
		// Unlike saveSound, the caller supplies isBackup, so this can mark a recording as backed
		// up.
		db.update("SoundRecord",
				cv, "id=?",
				new String[] { id + "" });		
		return id;
	}

	//SQLiteDatabase数据库标准方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TB_DATA);
		db.execSQL(CREATE_TB_SOUND);
		Log.d(TAG, "onCreate.........");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade.........");

		// The migration renames the old Data table, creates the new schema and copies the shared
		// columns across. It fills the added columns with fixed literals, including isBackup "0",
		// then drops the temporary table. Every other old version is left untouched.
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE [Data] RENAME TO [Data_Temp]");
			db.execSQL(CREATE_TB_DATA);
			db.execSQL("insert into [Data](id,区划代码,县界代码,采样线代码,经度,纬度,高程,速度,时间,位图名,"
					+ "录音文件,录音长度_秒,左右,主要种植成分,isBackup) "
					+ "select id,区划代码,县界代码,采样线代码,经度,纬度,高程,速度,时间,位图名, "
					+ "\"\",\"\",\"右\",\"\",\"0\" from [Data_Temp]");
			db.execSQL("DROP TABLE [Data_Temp]");

		}
	}
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {

		// Reuses the open connection, so repeated calls from saveData, execSQL and others do not
		// reopen the file.
		if (db != null && db.isOpen())
			return db;

		boolean isExist=true;
		databaseFile = new File(DB_NAME);
		isExist = databaseFile.exists();
		// The file is created empty first; isExist remembers whether it was new, so onCreate runs
		// only for a fresh file.
		if (!isExist) {
			try {
				databaseFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(databaseFile,null);	
		if (!isExist)
			onCreate(db);
		return db;
	}

	@Override
	public void close() {
		// Closes the cached handle before the base helper closes its own, so the next
		// getWritableDatabase reopens the file.
		if (db != null && db.isOpen())
			db.close();

		super.close();
	}

	public void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase dbVal = this.getWritableDatabase();
		dbVal.execSQL(sql, bindArgs);
	}

	public void execSQL(String sql) {
		SQLiteDatabase dbVal = this.getWritableDatabase();
		dbVal.execSQL(sql);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		// Goes through the inherited getReadableDatabase, which this class does not override.
		// Reads therefore follow the base helper's opening rules, not the cached file handle.
		SQLiteDatabase dbVal = this.getReadableDatabase();
		return dbVal.rawQuery(sql, selectionArgs);
	}

	public List<MyOverlayItem> getPoint(boolean isAutoLine) {
		List<MyOverlayItem> list = new ArrayList<MyOverlayItem>();
		Cursor c = query(
				"select id,区划代码,县界代码,采样线代码,经度,纬度,高程,速度,时间," +
						"位图名,录音文件,录音长度_秒,左右,主要种植成分,isBackup" +
				"  from data order by id asc", null);
		while (c.moveToNext()) {
			// parseDouble throws on a null or non-numeric value in 纬度, 经度, 高程 or 速度, so one bad
			// row aborts the whole list.
			double lat = Double.parseDouble(c.getString(5));
			double lon = Double.parseDouble(c.getString(4));
			MyOverlayItem item = new MyOverlayItem(lat, lon, "");
			item.id = c.getInt(0);
			item.cityCode = c.getString(1);
			item.countyCode = c.getString(2);
			item.samplingLineCode = c.getString(3);
			item.speed = Double.parseDouble(c.getString(7));
			item.time = c.getString(8);
			item.alt = Double.parseDouble(c.getString(6));
			item.soundFile = c.getString(10);
			item.soundTime = c.getString(11);
			item.left_right = c.getString(12);
			item.mainPlant = c.getString(13);
			item.isBackup = c.getInt(14);
			// Rows are tagged by position. With three rows and isAutoLine false the tags are
			// start, line, end; with isAutoLine true they are start, line, line. With a single row
			// and isAutoLine false, the last-row check runs second and the tag is end.
			String ptype = "line";
			if (c.isFirst()) {
				ptype = "start";
			}
			if (!isAutoLine && c.isLast()) {
				ptype = "end";
			}
			item.pType = ptype;
			item.image = c.getString(9);
			LogUtil.d("id = " + item.id);
			list.add(item);
		}
		c.close();
		return list;
	}
	
	public List<SoundRecordEntity> getAllSound() {
		List<SoundRecordEntity> list = new ArrayList<SoundRecordEntity>();
		Cursor c = query(
				"select id,区划代码,县界代码,采样线代码,开始经度,开始纬度,开始时间,开始高程,开始速度," +
						"结束经度,结束纬度,结束时间,结束高程,结束速度,录音文件,isBackup" +
				"  from SoundRecord order by id asc", null);
		// Every column except id and isBackup is copied as raw text, so no parsing can fail here,
		// unlike in getPoint.
		while (c.moveToNext()) {
			SoundRecordEntity entity = new SoundRecordEntity();
			entity.id = c.getInt(0);
			entity.qhdm = c.getString(1);
			entity.xjdm = c.getString(2);
			entity.cyxdm = c.getString(3);
			entity.ksjd = c.getString(4);
			entity.kswd = c.getString(5);
			entity.kssj = c.getString(6);
			entity.ksgc = c.getString(7);
			entity.kssd = c.getString(8);	
			entity.jsjd = c.getString(9);
			entity.jswd = c.getString(10);
			entity.jssj = c.getString(11);
			entity.jsgc = c.getString(12);
			entity.jssd = c.getString(13);		
			entity.lywj = c.getString(14);
			entity.isBackup = c.getInt(15);
			list.add(entity);
		}
		c.close();
		return list;
	}
	
	public MyOverlayItem getPointById(int id) {
		MyOverlayItem item = null;
		Cursor c = query(
				"select id,区划代码,县界代码,采样线代码,经度,纬度,高程,速度,时间," +
						"位图名,录音文件,录音长度_秒,左右,主要种植成分,isBackup" +
				"  from data where id=" + id, null);
		// With no matching row the loop never runs and null is returned. Because id is the primary
		// key, at most one row matches.
		while (c.moveToNext()) {
			double lat = Double.parseDouble(c.getString(5));
			double lon = Double.parseDouble(c.getString(4));
			item = new MyOverlayItem(lat, lon, "");
			item.id = c.getInt(0);
			item.cityCode = c.getString(1);
			item.countyCode = c.getString(2);
			item.samplingLineCode = c.getString(3);
			item.speed = Double.parseDouble(c.getString(7));
			item.time = c.getString(8);
			item.alt = Double.parseDouble(c.getString(6));
			item.soundFile = c.getString(10);
			item.soundTime = c.getString(11);
			item.left_right = c.getString(12);
			item.mainPlant = c.getString(13);
			item.isBackup = c.getInt(14);
			item.image = c.getString(9);
		}
		c.close();
		// pType is never set here, so a point loaded this way carries no start, line or end tag.
		return item;
	}

	public void deletePoint(int id) {
		this.execSQL("delete from [Data] where id=" + id);
	}
	
	public void deleteSound(int id) {
		this.execSQL("delete from [SoundRecord] where id=" + id);
	}
	
	public void deleteSound(String soundFile) {
		// Binds the file name as an argument; every SoundRecord row with that exact 录音文件 value is
		// deleted.
		this.execSQL("delete from [SoundRecord] where 录音文件=?", new Object[] { soundFile });
	}

	public int getPointCount() {
		int count = 0;
		Cursor c = query(
				"select count(*)  from data", null);
		// count(*) always returns one row, so the moveToFirst check only guards the default of 0.
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
}
