/*
 * Resolves and creates the app's folders under one root directory. The root is kept in the
 * volatile field sSdcardDir and is set on first use from the saved preference, or from a GVG
 * folder on external storage when nothing is saved. Each named-folder getter goes from
 * getFileDirByName through getFilrDirPath and getFileDir, and creates its folder before returning
 * it. The file also deletes files and trees, saves a view or bitmap as PNG, picks a cache
 * directory, turns a Uri into a file path, and reads EXIF GPS tags into a Location.
 */
package com.syvetia.gvg.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.syvetia.gvg.contant.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 文件路径
 */

public class FileUtils {
    private static final String LOG_TAG = "FileUtils";
    private static final String OFF_LINE_TIAN = "tianMap";
    private static final String OFF_LINE_GAODE = "gaodeMap";
    private static final String OFF_LINE_GOOGLE = "googleMap";
    private static final String OFF_LINE_LAND_COVER = "landCoverMap";
    private static final String OFF_LINE_OPEN_STREET = "openStreetMap";
    private static final String OFF_LINE_INTENTION = "intentionMap";
    private static final String LAND_TYPE = "landType";
    private static final String EXPORT_FILE = "Export";
    private static final String MANUAL_COLLECTION_PATH = "site";
    /**
     * Root directory shared by all path getters; it is null until first use, and updateRootPath
     * resets it when a new root fails.
     */
    private static volatile File sSdcardDir;

    /**
     * Lazy: an empty saved root makes initSdcardDir fall back to the default external-storage
     * folder.
     */
    public static File getFileDir() {
        if (sSdcardDir == null) {
            initSdcardDir(SpUtils.getKeyString(Constants.KEY_ROOT_PATH, ""));
        }
        return sSdcardDir;
    }

    /**
     * Trial switch. The new root is installed first and is accepted only if its "site" subfolder
     * can be created. On failure the root is cleared and rebuilt from the saved preference, so the
     * old root comes back. The preference is written only after the check passes, so a root that
     * fails is never saved.
     */
    public static boolean updateRootPath(String newRootPath) {
        initSdcardDir(newRootPath);
        String manualCollectionPath = getManualCollectionPath();
        if (StringUtil.isEmpty(manualCollectionPath)) {
            sSdcardDir = null;
            getFilrDirPath();
            return false;
        } else {
            SpUtils.putKeyString(Constants.KEY_ROOT_PATH, newRootPath);
            return true;
        }
    }

    /**
     * Returns null only when no root is set.
     */
    public static String getFilrDirPath() {
        File file = getFileDir();
        if (file != null) {
            return file.getPath();
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no root or the folder cannot be created; an existing regular file
     * with that name also gives null.
     */
    public static File getFileDirByName(String dirName) {
        File dir = null;
        if (FileUtils.getFilrDirPath() != null) {
            String dirPath = FileUtils.getFilrDirPath() + "/" + dirName + "/";
            if (FileUtils.ensureDirExists(dirPath)) {
                dir = new File(dirPath);
            }
        }
        return dir;
    }

    public static String getFileDirPathByName(String dirName) {
        File file = getFileDirByName(dirName);
        if (file != null) {
            return file.getPath();
        } else {
            return null;
        }
    }

    /**
     * Creates Export/<fileName>/ under the root and returns it with a trailing slash, e.g.
     * <root>/Export/2024/ for "2024"; the result of ensureDirExists is ignored.
     */
    public static String getExportFileDirPath(String fileName) {
        String path = getFileDirPathByName(EXPORT_FILE) + "/" + fileName + "/";
        ensureDirExists(path);
        return path;
    }

    public static File getExportFileDir(String fileName) {
        return new File(getExportFileDirPath(fileName));
    }

    public static String getOffLineTianPath() {
        return getFileDirPathByName(OFF_LINE_TIAN);
    }

    public static String getOffLineGaodePath() {
        return getFileDirPathByName(OFF_LINE_GAODE);
    }

    public static String getOffLineGooglePath() {
        return getFileDirPathByName(OFF_LINE_GOOGLE);
    }

    public static String getLandTypePath(String landTypeName) {
        // The nested name makes mkdirs create both landType and the named subfolder; a trailing
        // slash is appended.
        return getFileDirPathByName(LAND_TYPE + "/" + landTypeName) + "/";
    }

    public static String getOffLineLandCoverPath() {
        return getFileDirPathByName(OFF_LINE_LAND_COVER);
    }

    public static String getOffLineOpenStreetPath() {
        return getFileDirPathByName(OFF_LINE_OPEN_STREET);
    }

    public static String getOffLineIntentionPath() {
        return getFileDirPathByName(OFF_LINE_INTENTION);
    }

    public static File getOffLineGoogleDir() {
        return getFileDirByName(OFF_LINE_GOOGLE);
    }

    public static File getOffLineOpenStreetDir() {
        return getFileDirByName(OFF_LINE_OPEN_STREET);
    }

    public static File getOffLineLandCoverDir() {
        return getFileDirByName(OFF_LINE_LAND_COVER);
    }

    public static File getOffLineIntentionDir() {
        return getFileDirByName(OFF_LINE_INTENTION);
    }

    public static String getManualCollectionPath() {
        return getFileDirPathByName(MANUAL_COLLECTION_PATH);
    }

    /**
     * The folder is created before the field is set, so later getters see a directory that exists,
     * unless mkdirs failed.
     */
    private static void initSdcardDir(String path) {
        String rootPath;
        if (StringUtil.isEmpty(path)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GVG/";
        } else {
            rootPath = path;
        }
        ensureDirExists(rootPath);
        sSdcardDir = new File(rootPath);
    }

    /**
     * True when the path is already a directory or mkdirs created it; false when a non-directory
     * sits at the path or creation fails.
     */
    public static boolean ensureDirExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        if (!file.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * True for any existing path, file or directory alike.
     */
    public static boolean ensureExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    public static boolean delFile(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * The recursive mode removes a regular file directly and deletes an empty directory at once.
     * Otherwise it recurses into subdirectories and deletes each child, ignoring the result for
     * each child, so only the final delete of the top directory decides the return value. The
     * non-recursive mode relies on File.delete, which works only on files and empty directories.
     */
    public static boolean delDir(String dirpath, boolean recursive) {
        if (recursive) {
            //递归删除
            File dirFile = new File(dirpath);
            if (dirFile.isFile()) {
                return dirFile.delete();
            }
            if (!dirFile.isDirectory()) {
                return false;
            }
            if (dirFile.listFiles().length == 0) {
                return dirFile.delete();
            }
            int length = dirFile.listFiles().length;
            File[] files = dirFile.listFiles();
            for (int j = 0; j < length; j++) {
                if (files[j].isDirectory()) {
                    delDir(files[j].getAbsolutePath(), true);
                }
                files[j].delete();
            }
            return dirFile.delete();
        } else {
            return new File(dirpath).delete();
        }
    }

    /**
     * Depth-first: children go before their parent because File.delete needs an empty directory.
     * The first failure stops at once and returns false, so part of the tree may already be gone.
     * A null list is treated as no children.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * The cache is copied before caching is switched off, because disabling the drawing cache
     * releases the cached bitmap.
     */
    public static boolean takeScreenShot(View view, String filePath) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap b = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        if (b == null) {
            return false;
        }
        return saveMyBitmap(filePath, b);
    }

    /**
     * Each stage logs and returns false on its own failure: create the file, open the stream,
     * compress, then close. The quality value 100 has no effect on lossless PNG.
     */
    public static boolean saveMyBitmap(String path, Bitmap bitmap) {
        FileOutputStream fOut = null;
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "在保存图片时出错：" + e.toString(), e);
            return false;
        }
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "在保存图片时出错：" + e.toString(), e);
            return false;
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            Log.e(LOG_TAG, "在保存图片时出错：" + e.toString(), e);
            return false;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "在保存图片时出错：" + e.toString(), e);
            return false;
        }
        return true;
    }

    /**
     * 获取缓存目录:
     * 和SD卡是否存在无关
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = "";
        // The external cache is used when storage is mounted or is not emulated; otherwise the
        // internal app cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageEmulated()) {
            //在SD卡存在 或者 SD卡不可被移除的时候，就调用getExternalCacheDir()方法来获取缓存路径
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            //否则就调用getCacheDir()方法来获取缓存路径
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        Log.i("getDiskCacheDir", cachePath);
        return cachePath;
    }

    /** 通过Uri获取文件绝对路径*/
    public static String getRealFilePath( final Context context, final Uri uri ) {
        // Fallback order: a path with no scheme or a file scheme is used as is; a content Uri is
        // queried for the media DATA column; anything still empty goes to the FileProvider lookup.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        if (!StringUtil.isEmpty(data)) {
            return data;
        } else {
            return getFPUriToPath(context, uri);
        }
    }
    /**
     * Looks for the installed provider whose authority matches the Uri. If that provider is the
     * androidx FileProvider, it calls the class's private getPathStrategy and then
     * PathStrategy.getFileForUri through reflection to map the Uri back to a File. Returns an
     * empty string when nothing resolves.
     */
    private static String getFPUriToPath( Context context, Uri uri ) {
        try {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages( PackageManager.GET_PROVIDERS );
            if ( packs != null ) {
                String fileProviderClassName = FileProvider.class.getName();
                for ( PackageInfo pack : packs ) {
                    ProviderInfo[] providers = pack.providers;
                    if ( providers != null ) {
                        for ( ProviderInfo provider : providers ) {
                            if ( uri.getAuthority().equals( provider.authority ) ) {
                                if ( provider.name.equalsIgnoreCase( fileProviderClassName ) ) {
                                    Class<FileProvider> fileProviderClass = FileProvider.class;
                                    try {
                                        Method getPathStrategy = fileProviderClass.getDeclaredMethod( "getPathStrategy", Context.class, String.class );
                                        getPathStrategy.setAccessible( true );
                                        Object invoke = getPathStrategy.invoke( null, context, uri.getAuthority() );
                                        if ( invoke != null ) {
                                            String PathStrategyStringClass = FileProvider.class.getName() + "$PathStrategy";
                                            Class<?> PathStrategy = Class.forName( PathStrategyStringClass );
                                            Method getFileForUri = PathStrategy.getDeclaredMethod( "getFileForUri", Uri.class );
                                            getFileForUri.setAccessible( true );
                                            Object invoke1 = getFileForUri.invoke( invoke, uri );
                                            if ( invoke1 instanceof File ) {
                                                String filePath = ( ( File ) invoke1 ).getAbsolutePath();
                                                return filePath;
                                            }
                                        }
                                    } catch ( NoSuchMethodException e ) {
                                        e.printStackTrace();
                                    } catch ( InvocationTargetException e ) {
                                        e.printStackTrace();
                                    } catch ( IllegalAccessException e ) {
                                        e.printStackTrace();
                                    } catch ( ClassNotFoundException e ) {
                                        e.printStackTrace();
                                    }
                                }
                                // The scan stops at the first provider with a matching authority,
                                // whether or not it is a FileProvider or the lookup worked; only
                                // the inner loop is left, so other packages are still checked.
                                break;
                            }
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A missing latitude or longitude tag becomes 0 through score2dimensionality. The Location's
     * provider name is the GPS processing-method tag, which may be null. Unreadable files return
     * null.
     */
    private static Location getImageLocationInfo(String path) {
        ExifInterface exif;
        String Orientation = null;
        double GPSAltitudeRef;
        String SGPSAltitude = null;
        double GPSLatitude;
        String SGPSLatitude = null;
        String LatitudeRef = null;
        String LongitudeRef = null;
        double GPSLongitude;
        String SGPSLongitude = null;
        String STimeStamp = null;
        String GPSProcessingMethod = null;
        try {
            exif = new ExifInterface(path);
            Orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);//拍摄时的旋转角度
            GPSAltitudeRef = exif.getAttributeDouble(ExifInterface.TAG_GPS_ALTITUDE_REF, 0);//拍摄时海拔参考
            SGPSAltitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);//拍摄时海拔
            SGPSLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);//拍摄时经纬度
            LatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);//拍摄时纬度参考
            LongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);//拍摄时经度参考
            SGPSLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            STimeStamp = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);//拍摄时间戳
            GPSProcessingMethod = exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);//GPS定位方式
            GPSLatitude = score2dimensionality(SGPSLatitude);
            GPSLongitude = score2dimensionality(SGPSLongitude);
            Location location = new Location(GPSProcessingMethod);
            location.setAltitude(GPSAltitudeRef);
            location.setLatitude(GPSLatitude);
            location.setLongitude(GPSLongitude);
            return location;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns EXIF rational triples into decimal degrees, with each part divided by 60 to the power
     * of its position. For example "30/1,15/1,36/1" gives 30 + 15/60 + 36/3600 = 30.26. Null gives
     * 0.
     */
    private static double score2dimensionality(String stringDu) {
        if (stringDu == null) {
            return 0;
        }
        double du = 0;
        String[] pair;
        pair = stringDu.split(",");
        for (int i = 0; i < pair.length; i++) {
            String[] temp = pair[i].split("/");
            du += (Double.parseDouble(temp[0]) / Double.parseDouble(temp[1])) / Math.pow(60, i);
        }
        return du;
    }
}
