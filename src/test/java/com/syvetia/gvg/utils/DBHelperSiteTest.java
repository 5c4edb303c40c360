/*
 * Builds a version-2 site database by hand, then lets DBHelperSite open and upgrade it. It checks
 * that both old rows survive and that land-type pairs written to one site are stored for that site
 * only.
 */
package com.syvetia.gvg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvetia.gvg.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** The site database opened over one an older version of the app left. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperSiteTest {
    /** The [Data] columns of database version 2 (no 分类系统, flag or UUID). */
    private static final String V2_COLUMNS = "区划代码,县界代码,采样线代码,土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,"
            + "土地利用类型2_name,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,"
            + "实际位置坐标备注名称,主要种植成分,备注,用户id,是否上传";

    @Test
    public void upgradeFromVersionTwoKeepsSitesAndGivesEachItsOwnLandTypePairs() {
        Context app = RuntimeEnvironment.getApplication();
        String path = new DBHelperSite(app).getDatabaseName();
        // The helper's own file is deleted first, so the old schema is created from nothing and
        // the helper finds version 2 when it opens the file.
        new File(path).delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table [Data]([id] integer PRIMARY KEY AUTOINCREMENT,"
                + V2_COLUMNS.replace(",", " varchar(100),") + " integer)");
        old.execSQL("insert into [Data](名称,是否上传) values('样点1',0),('样点2',0)");
        old.setVersion(2);
        old.close();

        DBHelperSite db = new DBHelperSite(app);
        List<Site> sites = db.queryAll();
        assertEquals(2, sites.size());
        // queryAll returns 样点2 first, so index 1 is 样点1. Only that site gets the 植被 pair, and the
        // other site must still read null, not an empty map.
        Site first = sites.get(1);
        first.landTypeChilds = new HashMap<>();
        first.landTypeChilds.put("植被", "乔木");
        first.landTypeChildCodes = new HashMap<>();
        first.landTypeChildCodes.put("植被", 2);
        db.update(first);
        sites = db.queryAll();
        db.close();
        assertEquals("样点1", sites.get(1).name);
        assertEquals("乔木", sites.get(1).landTypeChilds.get("植被"));
        assertNull(sites.get(0).landTypeChilds);
    }
}
