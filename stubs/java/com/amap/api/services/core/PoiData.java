// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): the POI data behind it.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Not an SDK class: the places that PoiSearch, GeocodeSearch and AMapLocationClient answer from,
 * read once from the class-path resource /com/amap/api/pois.csv (UTF-8; '#' starts a comment line;
 * columns name,address,province,city,district,citycode,adcode,type,lat,lon).
 */
public final class PoiData {
    public static final String RESOURCE = "/com/amap/api/pois.csv";
    private static List<Poi> all;

    public static final class Poi {
        public final String id, name, address, province, city, district, cityCode, adCode, type;
        public final double lat, lon;

        Poi(String id, String[] f) {
            this.id = id;
            name = f[0];
            address = f[1];
            province = f[2];
            city = f[3];
            district = f[4];
            cityCode = f[5];
            adCode = f[6];
            type = f[7];
            lat = Double.parseDouble(f[8]);
            lon = Double.parseDouble(f[9]);
        }

        /** Province, city (once for a municipality), district, street address and name. */
        public String fullAddress() {
            return province + (city.equals(province) ? "" : city) + district + address + name;
        }

        public double metresTo(double latitude, double longitude) {
            return metres(lat, lon, latitude, longitude);
        }
    }

    private PoiData() {
    }

    public static synchronized List<Poi> all() {
        if (all == null) {
            InputStream in = PoiData.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IllegalStateException("AMap stand-in: " + RESOURCE + " is not on the class path");
            }
            List<Poi> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                int n = 0;
                for (String line = r.readLine(); line != null; line = r.readLine(), n++) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new Poi("P" + n, line.split(",", -1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** The place nearest to the point, or null if none is within maxMetres. */
    public static Poi nearest(double lat, double lon, double maxMetres) {
        Poi best = null;
        double bestMetres = maxMetres;
        for (Poi p : all()) {
            double m = p.metresTo(lat, lon);
            if (m <= bestMetres) {
                best = p;
                bestMetres = m;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres on a sphere of the Earth's mean radius. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
