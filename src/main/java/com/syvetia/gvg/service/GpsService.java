/*
 * Started service that keeps continuous location updates running and copies each fix into the
 * shared ReviewMarkersInMapUtil singleton, then posts true on the current-location bus key so
 * listeners read the new values from that singleton. The first start creates the locator, and
 * later starts only ask it to re-read its interval. Binding is not offered.
 */
package com.syvetia.gvg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.AMapLocUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;

/**
 * 定位服务：持续定位，写入 ReviewMarkersInMapUtil 并发出位置事件；再次启动时重新读取定位间隔
 */
public class GpsService extends Service implements AMapLocUtils.LonLatListener {
    private AMapLocUtils mLocUtils;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates and starts the locator; setOnceLocation(false) asks for
        // repeated fixes.
        if (mLocUtils == null) {
            mLocUtils = AMapLocUtils.newIntance().setOnceLocation(false);
            mLocUtils.getLonLat(this, this);
        } else {
            mLocUtils.setLocationInterval();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void getLonLat(AMapLocation location) {
        ReviewMarkersInMapUtil util = ReviewMarkersInMapUtil.getInstance();
        util.aMapLocation = location;
        // The same object fills both fields, since AMapLocation extends android.location.Location.
        util.location = location;
        util.latitude = location.getLatitude();
        util.longitude = location.getLongitude();
        util.altitude = location.getAltitude();
        util.speed = location.getSpeed();
        util.useTotal = location.getSatellites();
        // The event carries only true; subscribers must read the fields above, which are all set
        // before it is posted.
        LiveEventBus.get(Constants.BUS_KEY_CURRENT_LOCATION, Boolean.class).post(true);
    }

    @Override
    public void onDestroy() {
        if (mLocUtils != null) {
            mLocUtils.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
