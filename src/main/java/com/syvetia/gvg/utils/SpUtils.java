/*
 * Thin static wrappers over the default MMKV instance: each getter decodes a key with the caller's
 * default, and each setter encodes the value under that key.
 */
package com.syvetia.gvg.utils;

import com.tencent.mmkv.MMKV;

/**
 * 偏好存储（MMKV 默认实例）
 */
public class SpUtils {
    /** 旧版 SharedPreferences 文件名，启动时导入 MMKV */
    public static final String SHAREDPREFERENCES_FILE_NAME = "gvg_config";

    /**
     * The instance is looked up on every call rather than cached, so MMKV must be initialised
     * before any of these methods first runs.
     */
    private static MMKV kv() {
        return MMKV.defaultMMKV();
    }

    public static String getKeyString(String key, String defValue) {
        return kv().decodeString(key, defValue);
    }

    public static void putKeyString(String key, String value) {
        kv().encode(key, value);
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return kv().decodeBool(key, defValue);
    }

    public static void putKeyBoolean(String key, boolean value) {
        kv().encode(key, value);
    }

    public static long getKeyLong(String key, long defValue) {
        return kv().decodeLong(key, defValue);
    }

    public static void putKeyLong(String key, long value) {
        kv().encode(key, value);
    }
}
