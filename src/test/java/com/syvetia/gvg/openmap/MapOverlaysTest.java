/*
 * Puts the OpenStreetMap fragment into a real activity and gives it two markers and one searched
 * place. It then draws its osmdroid MapView onto a bitmap-backed Canvas that records the text of
 * every drawText call. From that it checks that the polyline overlay begins at the first marker's
 * position and that the place title is drawn once labels are turned on. GraphicsMode NATIVE makes
 * Robolectric run real Android graphics, so drawing passes through the overlays' draw code.
 */
package com.syvetia.gvg.openmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.R;
import com.syvetia.gvg.fragment.OpenStreetMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void osmTrackLineKeepsItsPointsAndLabelsShowTheTitles() {
        OpenStreetMapFragment fragment = OpenStreetMapFragment.newIntance(null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and idling the main looper runs any work
        // queued during setup, so the map view exists before it is looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The MapView is expected to be the first child of the ll_open_street_map container; any
        // other layout makes this cast fail.
        MapView map = (MapView) ((ViewGroup) fragment.getView().findViewById(R.id.ll_open_street_map)).getChildAt(0);
        MyOverlayItem start = new MyOverlayItem(30.54, 114.30, "start");
        fragment.AddMarkers(Arrays.asList(start, new MyOverlayItem(30.55, 114.31, "")));
        fragment.searchPoi(Arrays.asList(new PoiItem("1", new LatLonPoint(30.5447, 114.3027), "黄鹤楼", "武昌区蛇山")));

        final List<String> texts = new ArrayList<>();
        // Only drawText is overridden; all other drawing still reaches the bitmap, which is sized
        // to the map view.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        map.draw(canvas);
        // The expected value is start.getLatLng() rather than the raw 30.54/114.30, so whatever
        // MyOverlayItem derives must reach the polyline unchanged; a tolerance of 1e-6 degrees of
        // latitude is about 0.1 m.
        GeoPoint first = overlay(map, PolylineOverlay.class).getPoints().get(0);
        LatLng expected = start.getLatLng();
        assertEquals(expected.latitude, first.getLatitude(), 1e-6);
        assertEquals(expected.longitude, first.getLongitude(), 1e-6);

        // setShowText(true) switches labels on. The second draw reuses the canvas, so texts holds
        // both passes, and the assertion message lists everything drawn if the title is missing.
        overlay(map, MapItemizedIconOverlay.class).setShowText(true);
        map.draw(canvas);
        assertTrue(texts.toString(), texts.contains("黄鹤楼"));
    }

    /**
     * Returns the first overlay of the given class in the map's overlay order, or fails the test
     * with the class name if there is none.
     */
    private static <T extends Overlay> T overlay(MapView map, Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }
}
