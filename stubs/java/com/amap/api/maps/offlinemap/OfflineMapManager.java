// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): offline city data.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.PoiData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provinces and cities are those of PoiData, in the order they first appear there; a city's data
 * is the list of its places (one "name,address,district,type,lat,lon" line each). Downloading
 * writes that data into MapsInitializer.sdcardDir (or, while that is empty, the app's external
 * "amap" folder) as <city code>.dat, one city at a time, in ten steps posted on the main looper:
 * waiting, loading n%, unzip, success. A partial file (.dat.tmp) is paused data and goes on from
 * where it stopped; a .dat file means downloaded. No active network gives
 * EXCEPTION_NETWORK_LOADING, a failed write EXCEPTION_SDCARD. Listeners are called from the main
 * looper; onVerifyComplete comes once, after the constructor has returned.
 */
public class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public interface OfflineLoadedListener {
        void onVerifyComplete();
    }

    private static final int STEPS = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private final List<OfflineMapCity> cities = new ArrayList<>();
    private final Map<OfflineMapCity, byte[]> data = new HashMap<>();
    private final List<OfflineMapCity> queue = new ArrayList<>();
    private OfflineMapDownloadListener listener;
    private OfflineLoadedListener loadedListener;
    private OfflineMapCity current;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        Map<String, OfflineMapProvince> byProvince = new LinkedHashMap<>();
        Map<String, StringBuilder> lines = new LinkedHashMap<>();
        Map<String, OfflineMapCity> byCity = new HashMap<>();
        for (PoiData.Poi p : PoiData.all()) {
            OfflineMapProvince province = byProvince.get(p.province);
            if (province == null) {
                province = new OfflineMapProvince();
                province.setProvinceName(p.province);
                byProvince.put(p.province, province);
                provinces.add(province);
            }
            OfflineMapCity city = byCity.get(p.city);
            if (city == null) {
                city = new OfflineMapCity();
                city.city = p.city;
                city.code = p.cityCode;
                byCity.put(p.city, city);
                province.getCityList().add(city);
                cities.add(city);
                lines.put(p.city, new StringBuilder());
            }
            lines.get(p.city).append(p.name).append(',').append(p.address).append(',').append(p.district)
                    .append(',').append(p.type).append(',').append(p.lat).append(',').append(p.lon).append('\n');
        }
        for (OfflineMapCity city : cities) {
            byte[] bytes = lines.get(city.city).toString().getBytes(StandardCharsets.UTF_8);
            data.put(city, bytes);
            city.size = bytes.length;
            if (file(city).exists()) {
                city.state = OfflineMapStatus.SUCCESS;
                city.completeCode = 100;
            } else if (temp(city).exists()) {
                city.state = OfflineMapStatus.PAUSE;
                city.completeCode = (int) (temp(city).length() * 100 / city.size);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) {
                    loadedListener.onVerifyComplete();
                }
            }
        });
    }

    public void setOnOfflineLoadedListener(OfflineLoadedListener listener) { loadedListener = listener; }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() { return provinces; }

    /** Cities whose data is complete. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        for (OfflineMapCity city : cities) {
            if (city.state == OfflineMapStatus.SUCCESS) {
                list.add(city);
            }
        }
        return list;
    }

    /** Cities begun but not complete: loading, waiting, paused or stopped by an error. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        for (OfflineMapCity city : cities) {
            if (city.state != OfflineMapStatus.SUCCESS && city.state != OfflineMapStatus.CHECKUPDATES) {
                list.add(city);
            }
        }
        return list;
    }

    /** Queues the city (also to go on with a paused one); a downloaded or queued city is left as it is. */
    public void downloadByCityName(String cityName) throws AMapException {
        OfflineMapCity city = find(cityName);
        if (city == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        if (city.state == OfflineMapStatus.SUCCESS || city == current || queue.contains(city)) {
            return;
        }
        queue.add(city);
        report(city, OfflineMapStatus.WAITING);
        if (current == null) {
            next();
        }
    }

    /** Pauses the city being loaded and every waiting one. */
    public void pause() {
        handler.removeCallbacks(step);
        if (current != null) {
            queue.add(0, current);
            current = null;
        }
        for (OfflineMapCity city : queue) {
            report(city, OfflineMapStatus.PAUSE);
        }
        queue.clear();
    }

    /** Stops the city if it is loading and deletes its data, complete or partial. */
    public void remove(String cityName) {
        final OfflineMapCity city = find(cityName);
        final String name = cityName;
        if (city == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRemove(false, name, "没有该城市");
                }
            });
            return;
        }
        queue.remove(city);
        if (city == current) {
            handler.removeCallbacks(step);
            current = null;
            next();
        }
        file(city).delete();
        temp(city).delete();
        city.state = OfflineMapStatus.CHECKUPDATES;
        city.completeCode = 0;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRemove(true, name, "");
            }
        });
    }

    /** Stops loading; no listener is called afterwards. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        current = null;
        listener = null;
        loadedListener = null;
    }

    private OfflineMapCity find(String cityName) {
        for (OfflineMapCity city : cities) {
            if (city.city.equals(cityName)) {
                return city;
            }
        }
        return null;
    }

    private void next() {
        if (queue.isEmpty()) {
            return;
        }
        OfflineMapCity city = queue.remove(0);
        if (!connected()) {
            report(city, OfflineMapStatus.EXCEPTION_NETWORK_LOADING);
            next();
            return;
        }
        current = city;
        handler.post(step);
    }

    /** Writes the next tenth of the current city's data. */
    private void step() {
        OfflineMapCity city = current;
        byte[] bytes = data.get(city);
        File temp = temp(city);
        temp.getParentFile().mkdirs();
        int done = (int) temp.length();
        int chunk = (bytes.length + STEPS - 1) / STEPS;
        try (OutputStream out = new FileOutputStream(temp, true)) {
            out.write(bytes, done, Math.min(chunk, bytes.length - done));
        } catch (IOException e) {
            current = null;
            report(city, OfflineMapStatus.EXCEPTION_SDCARD);
            next();
            return;
        }
        done = (int) temp.length();
        city.completeCode = (int) (done * 100L / bytes.length);
        if (done < bytes.length) {
            report(city, OfflineMapStatus.LOADING);
            handler.post(step);
            return;
        }
        report(city, OfflineMapStatus.UNZIP);
        current = null;
        report(city, temp.renameTo(file(city)) ? OfflineMapStatus.SUCCESS : OfflineMapStatus.EXCEPTION_SDCARD);
        next();
    }

    private void report(OfflineMapCity city, final int status) {
        city.state = status;
        final int completeCode = city.completeCode;
        final String name = city.city;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDownload(status, completeCode, name);
            }
        });
    }

    /** Calls the download listener later from the main looper, unless the manager is destroyed by then. */
    private void post(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }

    private boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private File dir() {
        String dir = MapsInitializer.sdcardDir;
        return dir == null || dir.isEmpty() ? context.getExternalFilesDir("amap") : new File(dir);
    }

    private File file(OfflineMapCity city) {
        return new File(dir(), city.code + ".dat");
    }

    private File temp(OfflineMapCity city) {
        return new File(dir(), city.code + ".dat.tmp");
    }
}
