/*
 * Stores manually collected land-use sample sites in an SQLite file named SiteData.db, under the
 * directory from FileUtils.getManualCollectionPath(). Each site is one row in the Data table. Its
 * child land-type entries are separate DataExt rows that are tied to the site only by the shared
 * UUID text. Every public method lazily opens one shared writable handle and keeps it in sql, with
 * isopen marking it as open, and close() releases it. save and update write the main row first and
 * then the DataExt rows. The query methods rebuild Site objects from both tables.
 */
package com.syvetia.gvg.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvetia.gvg.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One instance owns one connection. A caller that needs atomic multi-row writes should call
 * beginTransaction, then save/update/delete, then setTransactionSuccessful, and finally
 * endTransaction on the same instance.
 */
public class DBHelperSite extends SQLiteOpenHelper {
    private final static String TAG = "DBHelperSite";
    /**
     * This is a path under the manual-collection directory, not a bare name, so the file is not
     * placed in the app's default database folder.
     */
    private static final String DB_NAME = FileUtils.getManualCollectionPath() + "/SiteData.db" ; //数据库名称
    /**
     * Text columns are used even for coordinates, altitude and time. 是否上传 is the only integer
     * column besides id, and UUID links the row to DataExt.
     */
    private final String CREATE_SITE_TABLE_NAME = "Create TABLE IF NOT EXISTS MAIN.[Data]([id] integer PRIMARY KEY AUTOINCREMENT,[区划代码] varchar(100),[县界代码] varchar(100),[采样线代码] varchar(100),[分类系统] varchar(100),[土地利用类型1_code] varchar(100),[土地利用类型1_name] varchar(100),[土地利用类型2_code] varchar(100),[土地利用类型2_name] varchar(100),[名称] varchar(100),[经度] varchar(100),[纬度] varchar(100),[高程] varchar(100),[方向] varchar(50),[时间] varchar(100),[位图名] varchar(1000),[录音文件] varchar(1000),[录音长度_秒] varchar(100),[实际位置坐标_经度] varchar(100),[实际位置坐标_纬度] varchar(100),[实际位置坐标备注名称] varchar(100),[主要种植成分] varchar(100),[备注] varchar(200),[用户id] varchar(100),[是否上传] integer,[flag] varchar(30),[UUID] varchar(30));";
    /**
     * Holds one row per child land-type entry. key and value come from Site.landTypeChilds, and
     * valueCode is the matching code stored as text, or an empty string when there is none.
     */
    private String CREATE_TB_EXT = "Create TABLE IF NOT EXISTS MAIN.[DataExt]([id] integer PRIMARY KEY AUTOINCREMENT,[UUID] varchar(100),[key] varchar(100),[value] varchar(100),[valueCode] varchar(100));";
    private Context mContext;
    /**
     * Shared handle reused by every method. It stays null until the first call that opens it, so
     * the transaction helpers must not run before beginTransaction.
     */
    private SQLiteDatabase sql = null;
    private boolean isopen = false; //数据库是否打开

    /**
     * Version 5 is passed to the superclass, so opening an older file runs onUpgrade with that
     * file's old version.
     */
    public DBHelperSite(Context context){
        //CursorFactory设置为null,使用默认值
        super(context, DB_NAME, null, 5);//数据库版本号
        this.mContext = context;
    }

    //数据库第一次被创建时onCreate会被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created on a fresh install; upgrades from 1 to 4 also create them
        // through onUpgrade.
        db.execSQL(CREATE_SITE_TABLE_NAME);
        db.execSQL(CREATE_TB_EXT);
    }

    //数据库版本升级时，按旧版本号迁移旧表数据
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Older versions fall into two groups that both rebuild Data by renaming it, creating the
        // current schema, copying rows and dropping the copy. Versions 1 and 2 get flag set to
        // "0", while versions 3 and 4 keep their existing flag. Any other old version changes
        // nothing.
        switch (oldVersion){
            case 1:
            case 2:
                // The rename frees the name [Data] so that CREATE_SITE_TABLE_NAME builds a table
                // with the current column set.
                db.execSQL("ALTER TABLE " + "[Data] RENAME TO " + "[Data_Temp]");
                db.execSQL(CREATE_SITE_TABLE_NAME);
                //原表数据全部导入新表中
                String sql = "insert into [Data](id,区划代码,县界代码,采样线代码,分类系统,土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,土地利用类型2_name,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,实际位置坐标备注名称,主要种植成分,备注,用户id,是否上传,flag,UUID) select id,区划代码,县界代码,采样线代码,\"ChinaCover30m\",土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,土地利用类型2_name,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,实际位置坐标备注名称,主要种植成分,备注,用户id,是否上传," + "\"0\"," + "lower(hex(randomblob(16)))" + " from [Data_Temp]";
                // Every copied row gets 分类系统 = "ChinaCover30m" and a fresh UUID of 32 lowercase
                // hex characters from 16 random bytes. Ids are copied unchanged, so existing
                // references by id still resolve.
                db.execSQL(sql);
                //删除老表
                db.execSQL("DROP TABLE " + "[Data_Temp]");
                // The create statement uses IF NOT EXISTS, so DataExt is only created if it is
                // absent.
                db.execSQL(CREATE_TB_EXT);
                break;
            case 3:
            case 4:
                // Same rebuild as the branch above. The difference is that the select copies the
                // flag column from the old table instead of writing the constant "0".
                db.execSQL("ALTER TABLE " + "[Data] RENAME TO " + "[Data_Temp]");
                db.execSQL(CREATE_SITE_TABLE_NAME);
                //原表数据全部导入新表中
                String sql1 = "insert into [Data](id,区划代码,县界代码,采样线代码,分类系统,土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,土地利用类型2_name,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,实际位置坐标备注名称,主要种植成分,备注,用户id,是否上传,flag,UUID) select id,区划代码,县界代码,采样线代码,\"ChinaCover30m\",土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,土地利用类型2_name,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,实际位置坐标备注名称,主要种植成分,备注,用户id,是否上传,flag,lower(hex(randomblob(16)))" + " from [Data_Temp]";
                db.execSQL(sql1);
                //删除老表
                db.execSQL("DROP TABLE " + "[Data_Temp]");
                db.execSQL(CREATE_TB_EXT);
                break;
            default:

        }
    }

    /**
     * Opens the shared handle if needed, starts a transaction on it and returns it. Every call
     * must be balanced by endTransaction on this same object, which uses the same sql field.
     */
    public SQLiteDatabase beginTransaction(){
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }

        sql.beginTransaction();

        return sql;
    }

    /**
     * Marks the transaction opened by beginTransaction as successful. It relies on sql already
     * being set by an earlier beginTransaction.
     */
    public void setTransactionSuccessful(){
        sql.setTransactionSuccessful();
    }

    /**
     * Commits if setTransactionSuccessful was called since beginTransaction; otherwise the writes
     * made since then are rolled back.
     */
    public void endTransaction(){
        sql.endTransaction();
    }

    /**
     * Inserts a new site and its child entries and returns the new row id, which is also written
     * into info.id. On any exception it logs and returns 0, so 0 means failure because
     * AUTOINCREMENT ids start at 1.
     */
    public int save(Site info){
        int id = 0;
        try {
            if (!isopen) {
                isopen = true;
                sql = getWritableDatabase();
            }
            ContentValues cv = new ContentValues();
            // A fresh random UUID in the standard 36-character hyphenated form links this row to
            // its DataExt rows. Migrated rows instead carry 32-character hex values.
            String uuid = UUID.randomUUID().toString();
            cv.put("区划代码", info.cityCode);
            cv.put("县界代码", info.countyCode);
            cv.put("采样线代码", info.samplingLineCode);
            cv.put("分类系统", info.typeSystem);
            cv.put("土地利用类型1_code", info.landTypeCode1);
            cv.put("土地利用类型1_name", info.landType1);
            cv.put("土地利用类型2_code", info.landTypeCode2);
            cv.put("土地利用类型2_name", info.landType2);
            cv.put("名称", info.name);
            cv.put("经度", info.lng);
            cv.put("纬度", info.lat);
            cv.put("高程", info.alt);
            cv.put("方向", info.azimuth);
            cv.put("时间", info.time);
            cv.put("位图名", info.image);
            cv.put("录音文件", info.soundFile);
            cv.put("录音长度_秒", info.soundTime);
            cv.put("实际位置坐标_经度", info.remarkMapLng);
            cv.put("实际位置坐标_纬度", info.remarkMapLat);
            cv.put("实际位置坐标备注名称", info.remarkMapAbout);
            cv.put("主要种植成分", info.mainPlant);
            cv.put("备注", info.remark);
            // A new row always starts as not uploaded (0); only update writes info.isBackup.
            cv.put("是否上传", 0);
            cv.put("flag", info.flag);
            // The owner is taken from the current account at save time, not from the Site object.
            cv.put("用户id", AccountUtil.getInstance(mContext).getUserId());
            cv.put("UUID", uuid);
            sql.insert("[Data]", null, cv);
            // LAST_INSERT_ROWID is per connection, so it must run on the same handle right after
            // the insert to read this row's id.
            Cursor ids = sql.rawQuery("select LAST_INSERT_ROWID() ", null);
            ids.moveToFirst();
            id = ids.getInt(0);
            ids.close();
            info.id = id;

            // A null or empty landTypeChilds adds no DataExt rows. When it has entries,
            // landTypeChildCodes must be non-null, otherwise the lookup throws and the catch below
            // returns 0.
            if(info.landTypeChilds != null && !info.landTypeChilds.isEmpty()){
                Iterator iter = info.landTypeChilds.entrySet().iterator();

                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ContentValues cvSub = new ContentValues();
                    cvSub.put("UUID",uuid);
                    cvSub.put("key",(String) entry.getKey());
                    cvSub.put("value",(String) entry.getValue());
                    // A missing code is stored as an empty string and an Integer is stored as its
                    // decimal text. For example, entry "k" with code 12 is stored as "12", and "k"
                    // with no code is stored as "".
                    cvSub.put("valueCode",(info.landTypeChildCodes.get(entry.getKey()) == null)?"":(""+String.valueOf(info.landTypeChildCodes.get(entry.getKey()))));
                    sql.insert("[DataExt]", null, cvSub);
                }
            }

            LogUtil.d(TAG, "手动采集数据保存成功,id = " + id);
            return id;
        } catch (Exception e){
            Log.e(TAG, "保存数据出错.");
            return 0;
        }
    }

    /**
     * Rewrites the row whose id equals info.id with every field from info. It then replaces all
     * DataExt rows for info.uuid. Exceptions are logged and swallowed, so callers get no failure
     * signal.
     */
    public void update(Site info){
        try {
            if (!isopen) {
                isopen = true;
                sql = getWritableDatabase();
            }
            ContentValues cv = new ContentValues();
            cv.put("区划代码", info.cityCode);
            cv.put("县界代码", info.countyCode);
            cv.put("采样线代码", info.samplingLineCode);
            cv.put("分类系统", info.typeSystem);
            cv.put("土地利用类型1_code", info.landTypeCode1);
            cv.put("土地利用类型1_name", info.landType1);
            cv.put("土地利用类型2_code", info.landTypeCode2);
            cv.put("土地利用类型2_name", info.landType2);
            cv.put("名称", info.name);
            cv.put("经度", info.lng);
            cv.put("纬度", info.lat);
            cv.put("高程", info.alt);
            cv.put("方向", info.azimuth);
            cv.put("时间", info.time);
            cv.put("位图名", info.image);
            cv.put("录音文件", info.soundFile);
            cv.put("录音长度_秒", info.soundTime);
            cv.put("实际位置坐标_经度", info.remarkMapLng);
            cv.put("实际位置坐标_纬度", info.remarkMapLat);
            cv.put("实际位置坐标备注名称", info.remarkMapAbout);
            cv.put("主要种植成分", info.mainPlant);
            cv.put("备注", info.remark);
            // Unlike save, this keeps the caller's upload state.
            cv.put("是否上传", info.isBackup);
            cv.put("flag", info.flag);
            cv.put("用户id", AccountUtil.getInstance(mContext).getUserId());
            cv.put("UUID", info.uuid);
            sql.update("[Data]", cv, "id=?", new String[]{"" + info.id});
            // Old child entries are removed before the current map is written, so keys dropped
            // from landTypeChilds disappear. An empty or null map leaves the site with no child
            // entries.
            sql.delete("[DataExt]","UUID=?",new String[]{""+info.uuid});
            if(info.landTypeChilds != null && !info.landTypeChilds.isEmpty()){
                Iterator iter = info.landTypeChilds.entrySet().iterator();

                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ContentValues cvSub = new ContentValues();
                    cvSub.put("UUID",info.uuid);
                    cvSub.put("key",(String) entry.getKey());
                    cvSub.put("value",(String) entry.getValue());
                    cvSub.put("valueCode",(info.landTypeChildCodes.get(entry.getKey()) == null)?"":(""+String.valueOf(info.landTypeChildCodes.get(entry.getKey()))));
                    sql.insert("[DataExt]", null, cvSub);
                }
            }
        } catch (Exception e){
            Log.e(TAG, "保存数据出错.");
        }
    }

    /**
     * Returns every site whose 名称 contains siteName as a substring, in the order SQLite returns
     * them. An empty siteName gives the pattern "%%" and matches every row with a non-null name.
     * Child land-type entries are not loaded here.
     */
    public List<Site> getSite(String siteName){
        List<Site> list = new ArrayList<Site>();
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }

        // 分类系统 is at index 4 in this array, but last (25) in getSiteById and queryAll. The
        // getString indices below must follow this array's order.
        String[] columns = {"id", "区划代码", "县界代码", "采样线代码", "分类系统","名称", "经度", "纬度", "高程", "方向", "时间", "位图名", "录音文件", "录音长度_秒", "实际位置坐标_经度", "实际位置坐标_纬度", "实际位置坐标备注名称", "主要种植成分", "土地利用类型1_code", "土地利用类型1_name", "土地利用类型2_code", "土地利用类型2_name", "备注","是否上传","flag","UUID"};

        // siteName is bound as a parameter, so quotes in it cannot change the SQL, though % and _
        // inside it still act as LIKE wildcards.
        Cursor cursor = sql.query("[Data]", columns,"名称 like ?",new String[]{"%"+siteName+"%"},null,null,null);
        Site site;
        while (cursor.moveToNext()){
            site = new Site();
            site.id = cursor.getInt(0);
            site.cityCode = cursor.getString(1);
            site.countyCode = cursor.getString(2);
            site.samplingLineCode = cursor.getString(3);
            site.typeSystem = cursor.getString(4);
            site.name = cursor.getString(5);
            site.lng = cursor.getString(6);
            site.lat = cursor.getString(7);
            site.alt = cursor.getString(8);
            site.azimuth = cursor.getString(9);
            site.time = cursor.getString(10);
            site.image = cursor.getString(11);
            site.soundFile = cursor.getString(12);
            site.soundTime = cursor.getString(13);
            site.remarkMapLng = cursor.getString(14);
            site.remarkMapLat = cursor.getString(15);
            site.remarkMapAbout = cursor.getString(16);
            site.mainPlant = cursor.getString(17);
            site.landTypeCode1 = cursor.getString(18);
            site.landType1 = cursor.getString(19);
            site.landTypeCode2 = cursor.getString(20);
            site.landType2 = cursor.getString(21);
            site.remark = cursor.getString(22);
            site.isBackup = cursor.getInt(23);
            site.flag = cursor.getString(24);
            site.uuid = cursor.getString(25);
            list.add(site);
        }
        cursor.close();

        return list;
    }

    /**
     * Loads one site plus its child entries. When no row has this id, the method still returns a
     * new Site whose fields are whatever the Site constructor sets.
     */
    public Site getSiteById(int id){
        Site site = new Site();
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }

        String[] columns = {"id", "区划代码", "县界代码", "采样线代码","名称", "经度", "纬度", "高程", "方向", "时间", "位图名", "录音文件", "录音长度_秒", "实际位置坐标_经度", "实际位置坐标_纬度", "实际位置坐标备注名称", "主要种植成分", "土地利用类型1_code", "土地利用类型1_name", "土地利用类型2_code", "土地利用类型2_name", "备注","是否上传","flag","UUID","分类系统"};

        // id is the primary key, so at most one row matches, and moveToLast simply reaches it.
        Cursor cursor = sql.query("[Data]", columns,"id=\""+id+"\"",null,null,null,null);
        if (cursor.moveToLast()){
            site = new Site();
            site.id = cursor.getInt(0);
            site.cityCode = cursor.getString(1);
            site.countyCode = cursor.getString(2);
            site.samplingLineCode = cursor.getString(3);
            site.name = cursor.getString(4);
            site.lng = cursor.getString(5);
            site.lat = cursor.getString(6);
            site.alt = cursor.getString(7);
            site.azimuth = cursor.getString(8);
            site.time = cursor.getString(9);
            site.image = cursor.getString(10);
            site.soundFile = cursor.getString(11);
            site.soundTime = cursor.getString(12);
            site.remarkMapLng = cursor.getString(13);
            site.remarkMapLat = cursor.getString(14);
            site.remarkMapAbout = cursor.getString(15);
            site.mainPlant = cursor.getString(16);
            site.landTypeCode1 = cursor.getString(17);
            site.landType1 = cursor.getString(18);
            site.landTypeCode2 = cursor.getString(19);
            site.landType2 = cursor.getString(20);
            site.remark = cursor.getString(21);
            site.isBackup = cursor.getInt(22);
            site.flag = cursor.getString(23);
            site.uuid = cursor.getString(24);
            site.typeSystem = cursor.getString(25);
        }
        cursor.close();

        String[] columnsExt = {"key", "value", "valueCode"};

        // LIKE with % on both sides matches any DataExt UUID that contains site.uuid. With
        // distinct UUIDs of equal length this amounts to an exact match.
        Cursor cursor2 = sql.query("[DataExt]", columnsExt,"UUID like ?",new String[]{"%"+site.uuid+"%"},null,null,null);
        Map<String,String> map = new HashMap<String, String>();
        Map<String,Integer> mapCode = new HashMap<String, Integer>();
        while (cursor2.moveToNext()){
            map.put(cursor2.getString(0),cursor2.getString(1));
            // Codes come back as Integer: an empty stored code becomes -1, and other text is
            // parsed, so "12" becomes 12. Non-numeric text would make parseInt throw, and nothing
            // here catches it.
            mapCode.put(cursor2.getString(0),StringUtil.isEmpty(cursor2.getString(2))?-1:Integer.parseInt(cursor2.getString(2)));
        }
        cursor2.close();

        // The maps are assigned only when at least one child row exists, so a site without
        // children keeps whatever default the Site class gives these fields.
        if (!map.isEmpty()){
            site.landTypeChilds = map;
            site.landTypeChildCodes = mapCode;
        }
        Log.i("site",site.toString());

        return site;
    }

    /**
     * Returns all sites, newest id first, each with its child entries. It runs one extra DataExt
     * query per site, so the cost grows with the number of rows.
     */
    public List<Site> queryAll(){
        List<Site> list = new ArrayList<>();
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }

        String[] columns = {"id", "区划代码", "县界代码", "采样线代码","名称", "经度", "纬度", "高程", "方向", "时间", "位图名", "录音文件", "录音长度_秒", "实际位置坐标_经度", "实际位置坐标_纬度", "实际位置坐标备注名称", "主要种植成分", "土地利用类型1_code", "土地利用类型1_name", "土地利用类型2_code", "土地利用类型2_name", "备注","是否上传","flag","UUID","分类系统"};

        // With no selection every row is returned, and "id desc" puts the highest, most recent
        // AUTOINCREMENT id first.
        Cursor cursor = sql.query("[Data]", columns,null,null,null,null,"id desc");
        Site site;
        while (cursor.moveToNext()){
            site = new Site();
            site.id = cursor.getInt(0);
            site.cityCode = cursor.getString(1);
            site.countyCode = cursor.getString(2);
            site.samplingLineCode = cursor.getString(3);
            site.name = cursor.getString(4);
            site.lng = cursor.getString(5);
            site.lat = cursor.getString(6);
            site.alt = cursor.getString(7);
            site.azimuth = cursor.getString(8);
            site.time = cursor.getString(9);
            site.image = cursor.getString(10);
            site.soundFile = cursor.getString(11);
            site.soundTime = cursor.getString(12);
            site.remarkMapLng = cursor.getString(13);
            site.remarkMapLat = cursor.getString(14);
            site.remarkMapAbout = cursor.getString(15);
            site.mainPlant = cursor.getString(16);
            site.landTypeCode1 = cursor.getString(17);
            site.landType1 = cursor.getString(18);
            site.landTypeCode2 = cursor.getString(19);
            site.landType2 = cursor.getString(20);
            site.remark = cursor.getString(21);
            site.isBackup = cursor.getInt(22);
            site.flag = cursor.getString(23);
            site.uuid = cursor.getString(24);
            site.typeSystem = cursor.getString(25);

            String[] columnsExt = {"key", "value", "valueCode"};

            // This is the same child-entry lookup and code conversion as in getSiteById, repeated
            // for each row while the outer cursor stays open on the same connection.
            Cursor cursor2 = sql.query("[DataExt]", columnsExt,"UUID like ?",new String[]{"%"+site.uuid+"%"},null,null,null);
            Map<String,String> map = new HashMap<String, String>();
            Map<String,Integer> mapCode = new HashMap<String, Integer>();
            while (cursor2.moveToNext()){
                map.put(cursor2.getString(0),cursor2.getString(1));
                mapCode.put(cursor2.getString(0),StringUtil.isEmpty(cursor2.getString(2))?-1:Integer.parseInt(cursor2.getString(2)));
            }
            cursor2.close();

            if (!map.isEmpty()){
                site.landTypeChilds = map;
                site.landTypeChildCodes = mapCode;
            }
            list.add(site);
        }
        cursor.close();
        return list;
    }

    /**
     * Removes the main row by id and the child rows by uuid as two separate statements. They are
     * only atomic if the caller wraps them in beginTransaction/endTransaction.
     */
    public void delete(int id, String uuid){
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }
        sql.delete("[Data]", "id=?",new String[]{""+id});
        sql.delete("[DataExt]", "UUID=?",new String[]{uuid});
    }

    /**
     * Empties both tables but keeps their schema. Because Data uses AUTOINCREMENT, new ids keep
     * counting up from the highest id used before.
     */
    public void deleteAll(){
        if (!isopen) {
            isopen = true;
            sql = getWritableDatabase();
        }
        sql.execSQL("delete from [Data]");
        sql.execSQL("delete from [DataExt]");
    }

    /**
     * Closes only a handle this object opened and clears isopen, so the next data call reopens it
     * through getWritableDatabase.
     */
    @Override
    public void close(){
        if (isopen) {
            sql.close();
            isopen = false;
        }
    }
}
