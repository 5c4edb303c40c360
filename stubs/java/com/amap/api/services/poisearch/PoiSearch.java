// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): POI search, local data.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Searches PoiData: the keyword must be in the name, address or type (empty matches all), the type
 * in the type, the city equal to the city code or adcode or in the city name; with a bound, only
 * places within its radius, each with its distance, nearest first when the bound asks for it. The
 * first page goes to the listener from the main looper with code 1000.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, type, city;
        int pageSize = 20;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) { this.query = query; }
    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }
    public void setBound(SearchBound bound) { this.bound = bound; }

    public void searchPOIAsyn() {
        Query q = query;
        SearchBound b = bound;
        ArrayList<PoiItem> hits = new ArrayList<>();
        for (PoiData.Poi p : PoiData.all()) {
            boolean keyword = p.name.contains(q.keyword) || p.address.contains(q.keyword) || p.type.contains(q.keyword);
            boolean city = q.city.isEmpty() || q.city.equals(p.cityCode) || q.city.equals(p.adCode) || p.city.contains(q.city);
            double metres = b == null ? -1 : p.metresTo(b.center.getLatitude(), b.center.getLongitude());
            boolean inBound = b == null || metres <= b.radius;
            if (keyword && p.type.contains(q.type) && city && inBound) {
                PoiItem item = new PoiItem(p.id, new LatLonPoint(p.lat, p.lon), p.name, p.address);
                if (b != null) {
                    item.setDistance((int) Math.round(metres));
                }
                hits.add(item);
            }
        }
        if (b != null && b.distanceSort) {
            hits.sort(Comparator.comparingInt(PoiItem::getDistance));
        }
        final PoiResult result = new PoiResult(new ArrayList<>(hits.subList(0, Math.min(hits.size(), q.pageSize))));
        final OnPoiSearchListener l = listener;
        main.post(() -> {
            if (l != null) {
                l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
