/*
 * Keeps a list of map download jobs in a single SQLite table, one row per job, with its server
 * URL, destination file, temp folder, zoom range, bounding box, progress and finish flag. Each
 * data method opens one writable database on first use and keeps it in the shared sql field until
 * close(), so later calls reuse that handle. insertMain writes a row and reads back its generated
 * id, updateMain changes only progress, the two getters turn rows back into DownloadEntity
 * objects, and deleteMain removes a row. The transaction methods work on that same handle.
 */
package com.syvetia.gvg.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvetia.gvg.openmap.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelperOpenDownload extends SQLiteOpenHelper{

	private Context ctx;
	private static final String dbname="offlineOpenDownLoading.db";
	private static String trace_main="nowdownload";

	private static final String logTag="DBHelperOpenDownload";
	
	/**
	 * Every numeric column defaults to 0, so a new row starts with progress 0 and isFinish 0
	 * unless the entity supplies other values.
	 */
	private static final String sql_create_download_table =
			"create table IF NOT EXISTS "+trace_main+"(" +
					"id integer primary key autoincrement," +  
					"name varchar(100)," +
					"mapType varchar(100)," +
					"pServerURL varchar(300)," +
					"pDestinationFile varchar(300)," +
					"pTempFolder varchar(300)," +
					"pMinZoom integer DEFAULT (0),"+
					"pMaxZoom integer DEFAULT (0)," +
					"pNorth decimal DEFAULT (0),"+
					"pWest decimal DEFAULT (0)," +
					"pSouth decimal DEFAULT (0),"+
					"pEast decimal DEFAULT (0)," +
					"progress integer DEFAULT (0)," +
					"isFinish integer DEFAULT (0)" +
					");";
	private SQLiteDatabase sql = null;

	/**
	 * Set when sql holds an open handle; close() clears it so the next data call opens the
	 * database again.
	 */
	private boolean isopen=false;

	
	public DBHelperOpenDownload(Context context) {
		// Version 5 is passed to SQLiteOpenHelper, but onUpgrade only logs, so a version change
		// leaves an existing table as it is; onCreate runs only when the database file is first
		// created.
		super(context, dbname, null, 5);  
        ctx=context;
	}
	public File getDatabasePath(){
        return ctx.getDatabasePath(dbname);  
    } 
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_create_download_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//数据库版本更新会回调该方法。
		Log.d(logTag,"oldVersion="+oldVersion+", newVersion="+newVersion);
	}
	/**
	 * Opens the shared handle if needed before starting the transaction; setTransactionSuccessful
	 * and endTransaction use that same handle, so call them only after this method.
	 */
	public SQLiteDatabase beginTransaction(){
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		sql.beginTransaction();
		return sql;
	}
	public void setTransactionSuccessful(){
		sql.setTransactionSuccessful();
	}
	public void endTransaction(){
		sql.endTransaction();
	}
	public void exeSql(String execsql){
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		sql.execSQL(execsql);
	}
	@Override
	public void close(){
		// Closes only a handle that the data methods opened, then resets the flag.
		if (isopen){
			sql.close();
			isopen=false;
		}
	}


	public int insertMain(DownloadEntity entity) {
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", entity.name);
		initialValues.put("mapType", entity.mapType);
		initialValues.put("pServerURL", entity.pServerURL);
		initialValues.put("pDestinationFile", entity.pDestinationFile);
		initialValues.put("pTempFolder", entity.pTempFolder);
		initialValues.put("pMinZoom", entity.pMinZoom);
		initialValues.put("pMaxZoom", entity.pMaxZoom);
		initialValues.put("pNorth", entity.pNorth);
		initialValues.put("pWest", entity.pWest);
		initialValues.put("pSouth", entity.pSouth);
		initialValues.put("pEast", entity.pEast);
		initialValues.put("progress", entity.progress);
		initialValues.put("isFinish", entity.isFinish);
		
		// The new row is written and its id read back on the same connection; because id is the
		// INTEGER PRIMARY KEY, LAST_INSERT_ROWID gives that id, which is also stored into
		// entity.id.
		sql.insert(trace_main, null, initialValues);
		Cursor c = sql.rawQuery("select LAST_INSERT_ROWID() ",null);
		c.moveToFirst();
		int id=c.getInt(0);
		c.close();
		entity.id = id;
		Log.d(logTag,"insertMain id="+id);
		return id;
	}

	public void updateMain(int id, int progress) {
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("progress", progress);
		// The id is bound as a string argument, so id 7 becomes "7"; only the progress column
		// changes.
		sql.update(trace_main, contentValues, "id=?", new String[] { id+"" });
	}
	public DownloadEntity getMainById(int id) {
		DownloadEntity entity = new DownloadEntity();
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		// The getters below index into this order rather than the table's order, so mapType is
		// read at index 13 even though it is the third column in the table.
		String [] project=new String[] {"id","name","pServerURL","pDestinationFile","pTempFolder","pMinZoom","pMaxZoom","pNorth","pWest","pSouth","pEast","progress","isFinish","mapType"};
		Cursor mCursor = sql.query(trace_main, project, "id="+id, null, null, null, null);
		// Since id is the primary key, at most one row matches; when none does, a DownloadEntity
		// with default field values is returned instead of null.
		if (mCursor.moveToLast()) {
			entity.id = mCursor.getInt(0);
			entity.name = mCursor.getString(1);
			entity.pServerURL = mCursor.getString(2);
			entity.pDestinationFile = mCursor.getString(3);
			entity.pTempFolder = mCursor.getString(4);
			entity.pMinZoom = mCursor.getInt(5);
			entity.pMaxZoom = mCursor.getInt(6);
			entity.pNorth = mCursor.getDouble(7);
			entity.pWest = mCursor.getDouble(8);
			entity.pSouth = mCursor.getDouble(9);
			entity.pEast = mCursor.getDouble(10);
			entity.progress = mCursor.getInt(11);
			entity.isFinish = mCursor.getInt(12);
			entity.mapType = mCursor.getString(13);
		}
		mCursor.close();
		return entity;
	}
	public List<DownloadEntity> getMainAll(String mapType) {
		List<DownloadEntity> entitys=new ArrayList<DownloadEntity>();
		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}
		String [] project=new String[] {"id","name","pServerURL","pDestinationFile","pTempFolder","pMinZoom","pMaxZoom","pNorth","pWest","pSouth","pEast","progress","isFinish","mapType"};
		// Substring match: mapType "a" matches stored values such as "abc", and an empty string
		// turns into "%%" and matches every row.
		Cursor mCursor = sql.query(trace_main, project, "mapType like ?", new String[] { "%"+mapType+"%" }, null, null, null);			

		while (mCursor.moveToNext()) {
			DownloadEntity entity = new DownloadEntity();
			entity.id = mCursor.getInt(0);
			entity.name = mCursor.getString(1);
			entity.pServerURL = mCursor.getString(2);
			entity.pDestinationFile = mCursor.getString(3);
			entity.pTempFolder = mCursor.getString(4);
			entity.pMinZoom = mCursor.getInt(5);
			entity.pMaxZoom = mCursor.getInt(6);
			entity.pNorth = mCursor.getDouble(7);
			entity.pWest = mCursor.getDouble(8);
			entity.pSouth = mCursor.getDouble(9);
			entity.pEast = mCursor.getDouble(10);
			entity.progress = mCursor.getInt(11);
			entity.isFinish = mCursor.getInt(12);
			entity.mapType = mCursor.getString(13);
			entitys.add(entity);
		}
		mCursor.close();
		return entitys;
	}



	public void deleteMain(int id) {

		if (!isopen) {
			isopen=true;
			sql = this.getWritableDatabase();
		}

		// Removes the row with that id; if no row has it, nothing changes.
		String sqlText="delete from "+trace_main+" where id="+id;
		sql.execSQL(sqlText);

	}
}
