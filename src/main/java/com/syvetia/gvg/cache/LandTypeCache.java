/*
 * Caches land-type sub-item lists as JSON strings in a private SharedPreferences file, one entry
 * per key, using Gson both ways. A miss returns null, which sets "not cached" apart from a cached
 * empty list, stored as "[]".
 */
package com.syvetia.gvg.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvetia.gvg.base.GVGApplication;
import com.syvetia.gvg.model.LandTypeSubData;

import java.util.ArrayList;
import java.util.List;

/**
 * 土地类型子项缓存：按 key（文件名_语言_subDataID）保存整张列表（含自定义的增删），
 * 以 JSON 存在单独的偏好文件里；更新土地类型文件时 clear() 清空
 */
public class LandTypeCache {
    private static final String CACHE_FILE_NAME = "land_type_cache";

    private static SharedPreferences prefs() {
        return GVGApplication.getAppContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有缓存时返回 null
     */
    public static List<LandTypeSubData> getLandTypeSubDatas(String key) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the element type, so the JSON comes back as an ArrayList of
        // LandTypeSubData objects.
        return new Gson().fromJson(json, new TypeToken<ArrayList<LandTypeSubData>>() {
        }.getType());
    }

    public static void saveLandTypeSubDatas(String key, List<LandTypeSubData> datas) {
        // commit writes synchronously on the calling thread, so the entry is stored when the call
        // returns.
        prefs().edit().putString(key, new Gson().toJson(datas)).commit();
    }

    public static void clear() {
        prefs().edit().clear().commit();
    }
}
