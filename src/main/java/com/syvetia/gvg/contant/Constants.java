/*
 * Gathers app-wide constants: preference keys for account, settings, recording frequency and
 * land-type choices, file names, an event key, and a few non-final statics. The non-final statics,
 * such as the debug switch and the file browser's selected path, are shared mutable state that any
 * code can change.
 */
package com.syvetia.gvg.contant;

/**
 * 常量：偏好键、文件名、事件键与调试开关
 */
public class Constants {
    /** 调试模式：打开日志与调试提示 */
    public static boolean isDebug = false;

    /** 高德 Web 服务 key（占位，发布时替换） */
    public static final String GAODE_WEB_KEY = "YOUR_GAODE_WEB_KEY";

    /** 意向图瓦片服务地址（运行与测试时指向本机的服务） */
    public static String INTENTION_TILE_SERVER = "http://203.0.113.10:8081/tilemap/JIANGXI/";

    /** 文件浏览器当前选中的文件路径 */
    public static String FILE_PATH = "";

    /** 事件：当前位置已更新 */
    public static final String BUS_KEY_CURRENT_LOCATION = "bus_key_current_location";

    /** 土地类型配置文件与默认分类方案文件 */
    public static final String CONFIG_LAND_TYPE_FILE_NAME = "LandTypeConfig.plist";
    public static final String DEFAULT_LAND_TYPE_FILE_NAME = "ChinaCover30m.plist";

    // 账号
    public static final String TOKEN = "token";
    /**
     * These strings are the names values are saved under, so changing one leaves values saved
     * under the old name unreadable.
     */
    public static final String EXPIRE = "expire";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    public static final String IS_ACTIVATION = "is_activation";
    public static final String LICENCE_AGREE = "licence_agree";

    // 设置
    public static final String KEY_ROOT_PATH = "key_root_path";
    public static final String KEY_GPS_REFRESH = "key_gps_refresh";
    /**
     * BaseActivity.startSleepTask reads this key as a long delay in milliseconds; 0, the default,
     * means the screen is never released on a timer.
     */
    public static final String KEY_SCREEN_LIGHT = "key_screen_light";
    public static final String KEY_AUTO_PIC = "key_auto_pic";
    public static final String KEY_AUTO_UPLOAD_BY_WIFI = "key_auto_upload_by_wifi";
    public static final String KEY_SITE_MARK_TO_MAP = "key_site_mark_to_map";
    public static final String KEY_SKIP_CAMERA = "key_skip_camera";
    public static final String KEY_OFFLINE_TIP = "key_offline_tip";
    public static final String KEY_All_PIC_SIZE = "key_all_pic_size";
    public static final String KEY_P_PIC_SIZE = "key_p_pic_size";
    public static final String KEY_P_PIC_QUALITY = "key_p_pic_quality";

    // 采集频率
    public static final String KEY_IS_USED_FIXED_FREQUENCY = "key_is_used_fixed_frequency";
    public static final String KEY_FIXED_FREQUENCY = "key_fixed_frequency";
    public static final String KEY_RECORD_FREQUENCY = "key_record_frequency";
    public static final String KEY_CYXDM = "key_cyxdm";

    // 土地类型与主要种植成分
    public static final String KEY_LAND_TYPE_NAME_KEY = "key_land_type_name";
    public static final String KEY_LAND_TYPE_SCHEME = "key_land_type_scheme";
    public static final String KEY_MAIN_PLANT = "key_main_plant";
}
