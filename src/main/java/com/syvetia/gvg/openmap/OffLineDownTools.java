/*
 * Packages map tiles for offline use: it lists the Web Mercator tiles covering a lat/lon box at
 * each zoom, downloads those not already in a temp folder on a fixed thread pool, zips them under
 * the tile source name and deletes the temp folder. Progress and outcome go to the Handler as
 * messages 950, 900 and 1000. run blocks its caller until the pool ends, while cancel may be
 * called from another thread. Workers and the wait loop read the volatile cancelled and failed
 * flags; the done count and progress messages change only inside synchronized methods.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;

import com.syvetia.gvg.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 离线瓦片打包（仿 osmdroid 的 OSMMapTilePackager）：按范围算出每级的瓦片，多线程下载到临时文件夹
 * z/x/y，再打成 zip（条目为 瓦片源名/z/x/y.png，osmdroid 按此查找），最后删除临时文件夹。
 * 临时文件夹里已有的瓦片（上次暂停前下好的）不再下载。
 * 消息：950 obj=int[]{已下载%, 其中原有缓存%}；900 网络断开或已停止；1000 全部完成。
 */
public class OffLineDownTools {
    private static final String TAG = "OffLineDownTools";
    /** 意向图服务器的层级比 osmdroid 的小 3 级，且地址为 层级/y/x */
    private static final int INTENTION_SHIFT = 3;

    private final Handler mHandler;
    /**
     * Read and written only under the object lock, so cancel can tell whether run is active and
     * will send 900 itself.
     */
    private boolean running;
    /**
     * Set by cancel from any thread and never cleared here; volatile so queued tasks and the wait
     * loop see it without locking.
     */
    private volatile boolean cancelled;
    /**
     * Set by the first worker whose download throws; volatile for the same reason as cancelled.
     */
    private volatile boolean failed;
    /**
     * lastPercent starts at -1, so the first progress() call always posts a message, even at 0%.
     */
    private int total, done, cached, lastPercent = -1;

    public OffLineDownTools(Handler handler) {
        mHandler = handler;
    }

    /**
     * 下载并打包，成功返回 true。地址模板按 (z, x, y) 填写，意向图按 (z-3, y, x)，其 minZoom/maxZoom 为服务器层级。
     */
    public boolean run(String pServerURL, String pDestinationFile, String pTempFolder, int pThreadCount,
                       String pFileAppendix, int pMinZoom, int pMaxZoom, double pNorth, double pSouth,
                       double pEast, double pWest, String mapType) {
        // Intention-map zooms are shifted up by 3 so tile maths use osmdroid levels; for example,
        // server levels 10..12 become 13..15, and the shift is subtracted again when the address
        // is built.
        final boolean intention = IMapActivity.MapType.IntentionMap.name().equals(mapType);
        final int shift = intention ? INTENTION_SHIFT : 0;
        // 文件后缀取自地址末尾（谷歌地址以 "&.png" 结尾）
        final String ext = pServerURL.substring(pServerURL.lastIndexOf('.'));
        List<int[]> tiles = tileList(pMinZoom + shift, pMaxZoom + shift, pNorth, pSouth, pEast, pWest);

        // A cancel that arrived before this block saw running false and already sent 900, so run
        // returns quietly. A cancel after it finds running true and leaves the 900 to run.
        synchronized (this) {
            if (cancelled) {
                return false;
            }
            running = true;
        }
        ExecutorService pool = Executors.newFixedThreadPool(pThreadCount);
        try {
            List<int[]> missing = new ArrayList<int[]>();
            // Tiles already in the temp folder from an earlier, paused run count as cached and are
            // not queued. The path shape z/x/y plus ext plus appendix matches the one used for
            // writing and zipping.
            for (int[] t : tiles) {
                if (new File(pTempFolder + "/" + t[0] + "/" + t[1] + "/" + t[2] + ext + pFileAppendix).exists()) {
                    cached++;
                } else {
                    missing.add(t);
                }
            }
            // done starts at cached so progress resumes from what is on disk; for example, 40 of
            // 200 cached posts {20, 20} at once.
            total = tiles.size();
            done = cached;
            progress();
            for (final int[] t : missing) {
                final File file = new File(pTempFolder + "/" + t[0] + "/" + t[1] + "/" + t[2] + ext + pFileAppendix);
                // String.format fills the template with (z, x, y) for normal maps and (z − 3, y,
                // x) for intention maps; for example, tile {15, 100, 200} becomes (12, 200, 100).
                final String url = intention ? String.format(pServerURL, t[0] - shift, t[2], t[1])
                        : String.format(pServerURL, t[0], t[1], t[2]);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Tasks still queued after a cancel or a failure return at once, so they
                        // neither download nor add progress.
                        if (cancelled || failed) {
                            return;
                        }
                        try {
                            // A non-200 response returns normally from download, so tileDone still
                            // counts that tile and progress can reach 100% even when some tiles
                            // are absent.
                            download(url, file);
                            tileDone();
                        } catch (IOException e) {
                            Log.w(TAG, "download failed " + url + ": " + e);
                            // One failed tile fails the whole package: the flag stops the
                            // remaining tasks and makes run send 900.
                            failed = true;
                        }
                    }
                });
            }
            // shutdown still lets queued tasks run. The loop polls once a second so a cancel or
            // failure is noticed, and shutdownNow then interrupts active downloads.
            pool.shutdown();
            while (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                if (cancelled || failed) {
                    pool.shutdownNow();
                }
            }
            // Checked after the pool ends because the last task to finish may have set a flag.
            if (cancelled || failed) {
                mHandler.sendEmptyMessage(900);
                return false;
            }

            // The zip walks the full tile list, so cached tiles are included and tiles the server
            // never sent are skipped.
            zip(tiles, pTempFolder, ext, pFileAppendix, sourceName(mapType), pDestinationFile);
            // The temp folder is removed only after a successful zip; after a failure or cancel it
            // stays, so the next run reuses its tiles.
            FileUtils.deleteDir(new File(pTempFolder));
            mHandler.sendEmptyMessage(1000);
            return true;
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "package failed " + pDestinationFile + ": " + e);
            mHandler.sendEmptyMessage(900);
            return false;
        } finally {
            // Ends the pool on every exit path, including exceptions thrown before the wait loop.
            pool.shutdownNow();
            synchronized (this) {
                running = false;
            }
        }
    }

    /**
     * 停止下载；正在下载时由 run 发 900，否则这里发，好让暂停按钮恢复可点
     */
    public void cancel() {
        // Uses the same lock as run's start and finally blocks, so cancel sends 900 only when run
        // is not between them.
        boolean idle;
        synchronized (this) {
            cancelled = true;
            idle = !running;
        }
        if (idle) {
            mHandler.sendEmptyMessage(900);
        }
    }

    /**
     * 范围内各级瓦片总数
     */
    public static int runFileExpecter(int pMinZoom, int pMaxZoom, double pNorth, double pSouth, double pEast,
                                      double pWest) {
        // Counts use the zooms exactly as given, without the intention-map shift that run applies.
        return tileList(pMinZoom, pMaxZoom, pNorth, pSouth, pEast, pWest).size();
    }

    /**
     * 按各类地图一张瓦片的平均大小估算总大小，如 "1.2 MB"
     */
    public static String sumTotalSize(int fileCnt, IMapActivity.MapType mapType, Context context) {
        long tileBytes;
        // Average tile sizes per map type; for example, 500 GoogleSatelliteMap tiles give 500 ×
        // 20480 = 10,240,000 bytes. The product is a long because tileBytes is a long, and
        // Android's Formatter chooses the unit text.
        switch (mapType) {
            case GoogleSatelliteMap:
                tileBytes = 20 * 1024;
                break;
            case LandCoverMap:
                tileBytes = 12 * 1024;
                break;
            case OpenStreetMap:
                tileBytes = 15 * 1024;
                break;
            default:
                tileBytes = 10 * 1024;
                break;
        }
        return Formatter.formatFileSize(context, fileCnt * tileBytes);
    }

    private synchronized void tileDone() {
        done++;
        progress();
    }

    /** 百分比有变化时才发 950 */
    private synchronized void progress() {
        // Integer division truncates, so 37 of 200 gives 18. An empty range reports 100% rather
        // than dividing by zero.
        int percent = total == 0 ? 100 : done * 100 / total;
        if (percent != lastPercent) {
            lastPercent = percent;
            // The second value is the share found on disk before downloading; for example, 40
            // cached of 200 gives 20.
            mHandler.obtainMessage(950, new int[]{percent, total == 0 ? 0 : cached * 100 / total}).sendToTarget();
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Each connect and each read is bounded at 15 seconds, so a stalled server raises
        // IOException and fails the run instead of holding a worker forever.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // 服务器上没有这张瓦片（超出范围）：跳过
                Log.d(TAG, "no tile " + url + ": " + conn.getResponseCode());
                return;
            }
            // Data goes to a ".part" file and is renamed only after a full copy. An interrupted
            // download therefore leaves no file under the final name, and the exists() check on
            // resume fetches it again.
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            part.renameTo(file);
        } finally {
            conn.disconnect();
        }
    }

    private static void zip(List<int[]> tiles, String tempFolder, String ext, String appendix, String sourceName,
                            String destFile) throws IOException {
        // Entry names drop the appendix and start with the source name, for example
        // "Mapnik/15/100/200.png", while the disk path keeps the appendix.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destFile))) {
            for (int[] t : tiles) {
                String path = t[0] + "/" + t[1] + "/" + t[2] + ext;
                File file = new File(tempFolder + "/" + path + appendix);
                // Tiles the server did not have were never written, so they are left out of the
                // archive.
                if (!file.exists()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(sourceName + "/" + path));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Streams in 8 KB chunks until read returns -1; the callers close both streams.
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
    }

    /** osmdroid 在 zip 里按 瓦片源名/z/x/y.png 找瓦片（名字同各地图页的瓦片源） */
    private static String sourceName(String mapType) {
        // valueOf throws IllegalArgumentException for a name that is not a MapType constant, which
        // run reaches only after all downloads are done.
        switch (IMapActivity.MapType.valueOf(mapType)) {
            case GoogleSatelliteMap:
                return "GoogleSatellite";
            case LandCoverMap:
                return "GoogleTerrain";
            default:
                // OpenStreetMap（TileSourceFactory.MAPNIK）与意向图都叫 Mapnik
                return "Mapnik";
        }
    }

    /** 各级覆盖范围的瓦片 {z, x, y}（Web 墨卡托，与 osmdroid 相同） */
    private static List<int[]> tileList(int minZoom, int maxZoom, double north, double south, double east,
                                        double west) {
        List<int[]> tiles = new ArrayList<int[]>();
        // The north-west corner gives the lowest x and y and the south-east corner the highest,
        // because tile y grows southward; every x,y in that rectangle is listed for each zoom.
        for (int z = minZoom; z <= maxZoom; z++) {
            int[] from = tile(z, north, west);
            int[] to = tile(z, south, east);
            for (int x = from[0]; x <= to[0]; x++) {
                for (int y = from[1]; y <= to[1]; y++) {
                    tiles.add(new int[]{z, x, y});
                }
            }
        }
        return tiles;
    }

    private static int[] tile(int zoom, double lat, double lon) {
        // Slippy-map Web Mercator formula with n = 2^zoom tiles per side and latitude clamped to
        // ±85.05112878, the projection's limit. Example: zoom 1, lat 0, lon 0 gives x =
        // floor(180/360·2) = 1 and y = floor((1 − ln 1/π)/2·2) = 1.
        int n = 1 << zoom;
        double r = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        int x = (int) Math.floor((lon + 180) / 360 * n);
        int y = (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
        // Indices are clamped to 0..n−1 so edge inputs stay on the grid; lon 180 at zoom 1 gives x
        // = 2, clamped to 1.
        return new int[]{Math.max(0, Math.min(n - 1, x)), Math.max(0, Math.min(n - 1, y))};
    }
}
