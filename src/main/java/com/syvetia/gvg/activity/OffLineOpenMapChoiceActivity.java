/*
 * Lets the user frame an area on an osmdroid map and choose zoom levels, then hands that area and
 * those levels back to the calling screen for an offline download. mapType is parsed from the
 * intent in handleIntent and selects the tile source, the offline folder and the location
 * overlay's behaviour, so it must be set before initData runs; a null value would make each switch
 * on it throw. initData chains a filesystem cache, archive packs and a network downloader into one
 * tile provider, then adds the map view and its overlays. onSure opens a dialog of level
 * checkboxes that shows a tile count and size estimate, and on confirm starts a screenshot of the
 * map, sets a RESULT_OK intent and finishes.
 */
package com.syvetia.gvg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.openmap.GoogleMapsTileSource;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.openmap.IntentionMapTileSource;
import com.syvetia.gvg.openmap.LocationOverlay;
import com.syvetia.gvg.openmap.MapItemizedIconOverlay;
import com.syvetia.gvg.openmap.OffLineDownTools;
import com.syvetia.gvg.openmap.ResourceProxyImpl;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.BottomDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class OffLineOpenMapChoiceActivity extends BaseActivity {
    /**
     * Stays null until initData builds it; zoom, centering, the visible-box calculation and the
     * screenshot all read it afterwards.
     */
    private MapView mMapView = null;
    private IMapController mMapControl;
    private ResourceProxyImpl mResourceProxy;
    /**
     * Captured in initView and read by setMapOption and getTileSource for the screen density, so
     * it must be assigned before initData.
     */
    private DisplayMetrics dm;

    private IMapActivity.MapType mapType;

    /**
     * Declared as MyLocationNewOverlay but holds a LocationOverlay; the touch overlay reads it on
     * every touch, so it must be assigned before touches arrive.
     */
    private MyLocationNewOverlay mLocationOverlay;

    private LinearLayout ll_map, ll_choise_tip;

    @Override
    public int getContentViewId() {
        return R.layout.activity_off_line_open_map_choice;
    }

    @Override
    protected void handleIntent(Intent i) {
        super.handleIntent(i);
        // Enum.valueOf throws IllegalArgumentException when the extra names no MapType constant,
        // and NullPointerException when the extra is absent.
        mapType = IMapActivity.MapType.valueOf(i.getStringExtra("mapType"));
    }

    /**
     * Folder for this map type's screenshots; its entry count also numbers the default pack name
     * in onSure. Stays null for any type the switch does not list.
     */
    private File getOfflineDir() {
        File offLineDir = null;
        switch (mapType) {
            case GoogleSatelliteMap:
                offLineDir =FileUtils.getOffLineGoogleDir();
                break;
            case OpenStreetMap:
                offLineDir =FileUtils.getOffLineOpenStreetDir();
                break;
            case LandCoverMap:
                offLineDir = FileUtils.getOffLineLandCoverDir();
                break;
            case IntentionMap:
                offLineDir = FileUtils.getOffLineIntentionDir();
                break;
        }
        return offLineDir;
    }

    @Override
    public void initView() {
        TitleBarUtils titleBarUtils = new TitleBarUtils(OffLineOpenMapChoiceActivity.this);
        titleBarUtils.setTitle(R.string.activity_choice_open_map_off_line_title).setDefaultLeftImageListener();

        dm = mContext.getResources().getDisplayMetrics();

        ll_map = findViewById(R.id.ll_map);
        ll_choise_tip = findViewById(R.id.ll_choise_tip);
    }

    //左上角提示框关闭点击事件
    public void OnTipClose(View view) {
        // Debounces repeated taps so only one dialog opens.
        if (CommentUtil.isFastClick()) {
            return;
        }
        // The first button hides the tip for this visit only; the second also stores false under
        // KEY_OFFLINE_TIP, which initData reads to keep the tip hidden next time.
        DialogUtil.showTwoBtnDialog(this, getString(R.string.dialog_title_hint),
                getString(R.string.msg_close_choice_offline_map_eare_hint),
                getString(R.string.close),
                getString(R.string.not_shown_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ll_choise_tip.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpUtils.putKeyBoolean(Constants.KEY_OFFLINE_TIP,false);
                        ll_choise_tip.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });



    }

    private int mInitZoom = 0;

    @Override
    public void initData(Bundle savedInstanceState) {

        // The tip shows by default because the key falls back to true when nothing is stored yet.
        ll_choise_tip.setVisibility(SpUtils.getKeyBoolean(Constants.KEY_OFFLINE_TIP,true)?View.VISIBLE:View.GONE);
        /*
         * Create a TileProvider to add to the overlay to access files downloaded
		 * with the OpenStreetMapTileDownloader.
		 */
        mResourceProxy = new ResourceProxyImpl(this);
        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);
        final TileWriter tileWriter = new TileWriter();
        // The three modules go into MapTileProviderArray in this order, and osmdroid asks each one
        // in turn for a tile: first the filesystem cache, then the archive packs, then the network
        // downloader.
        final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(
                simpleReceiver, null);
        // findArchiveFiles runs only once here, so the provider sees only the packs present in the
        // folder at this moment.
        final MapTileFileArchiveProvider fileArchiveProvider = new MapTileFileArchiveProvider(
                simpleReceiver, null, findArchiveFiles());
        final NetworkAvailabliltyCheck networkAvailabliltyCheck = new NetworkAvailabliltyCheck(
                OffLineOpenMapChoiceActivity.this);
        final MapTileDownloader downloaderProvider = new MapTileDownloader(null,
                tileWriter, networkAvailabliltyCheck);

        /**
         * Note 2 or more overlays should share their TileProviders and
		 * TileWriter
		 */
        MapTileProviderArray resultArray = new MapTileProviderArray(getTileSource(),
                simpleReceiver, new MapTileModuleProviderBase[]{
                fileSystemProvider, fileArchiveProvider, downloaderProvider});

        mMapView = new MapView(this, mResourceProxy, resultArray);
        mMapControl = this.mMapView.getController();
        mMapView.setMultiTouchControls(true);
        ll_map.addView(mMapView);
        // setMapOption calls getTileSource a second time. For the satellite and terrain types the
        // static source built by the first call is reused, because mDensity no longer changes
        // between the two calls.
        setMapOption();
        // An invisible overlay: draw paints nothing, the tap and long-press handlers just defer to
        // super, and onTouchEvent only watches drags.
        mMapView.getOverlayManager().add(new Overlay(this) {

            // Screen coordinates of the last ACTION_DOWN, kept so that ACTION_UP can measure how
            // far the finger moved.
            private float sx, sy;

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent pEvent,
                                                final MapView pMapView) {
                return super.onSingleTapConfirmed(pEvent, pMapView);
            }

            @Override
            public boolean onLongPress(MotionEvent event, MapView mapView) {
                return super.onLongPress(event, mapView);
            }

            @Override
            protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
            }

            @Override
            public boolean onTouchEvent(MotionEvent event, MapView mapView) {
                // While follow mode is on, a gesture that moves more than 50 px on either axis
                // turns following off. For example, down at (100,100) and up at (100,170) gives
                // disy 70, so following stops. Super is always called, so the map still pans.
                if (mLocationOverlay.isFollowLocationEnabled()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sx = event.getX();
                        sy = event.getY();

                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float disx = Math.abs(event.getX() - sx);
                        float disy = Math.abs(event.getY() - sy);
                        LogUtil.d(TAG, "setOnMapTouchListener x=" + disx + ", y=" + disy);
                        if (disx > 50 || disy > 50) {
                            mLocationOverlay.disableFollowLocation();
                        }
                    }

                }
                return super.onTouchEvent(event, mapView);

            }
        });

        // This overlay gets the map type and its own ResourceProxyImpl, and it draws the person
        // bitmap for the user's position.
        mLocationOverlay = new LocationOverlay(new GpsMyLocationProvider(this), mMapView,
                new ResourceProxyImpl(this), this, mapType);
        mLocationOverlay.setPersonIcon(BitmapFactory.decodeResource( getResources(),
                R.drawable.person));
        mMapView.getOverlays().add(mLocationOverlay);

        // Following starts off. Only onLocation turns it on, and the touch overlay turns it off
        // again after a drag.
        mLocationOverlay.disableFollowLocation();
        /******* 初始化地图结束 *************/


        /**************** 标点 **************/
        //用来标点线的ItemizedIconOverlay  层级关系在LocationOverlay覆盖层之下
        mItemOverlay = new MapItemizedIconOverlay<OverlayItem>(OffLineOpenMapChoiceActivity.this, new ArrayList<OverlayItem>(),
                onMarkerClickListener);
        // The marker overlay starts with an empty item list, and onMarkerClickListener handles
        // taps on its items.
        mMapView.getOverlays().add(mItemOverlay);
        /**************** 标点 end **************/


        mMapControl.setZoom(mInitZoom != 0 ? --mInitZoom : 14);
        // mInitZoom is 0 here, so the zoom just set is 14; a nonzero value would be decremented
        // first. The map is centered only when GPSUtil returns a main point; otherwise it keeps
        // its current center.
        LatLng mPoint = getMainPoint();
        if (mPoint != null) {
            mMapControl.setCenter(toGeoPoint(mPoint));
        }
        // Starts location updates for the overlay, whose last fix onLocation uses when GPSUtil has
        // no main point.
        mLocationOverlay.enableMyLocation();

    }

    public LatLng getMainPoint() {
        return GPSUtil.getMainPoint();
    }

    //设置地图选项
    private float mDensity = 1.0f;
    /**
     * Written by getTileSource and applied by setMapOption: tiles for the satellite and terrain
     * sources are not scaled to dpi, while tiles for the other two types are.
     */
    private boolean mScaledToDpi = false;

    /**
     * getTileSource must be called before setTilesScaledToDpi, because the call is what updates
     * mScaledToDpi for the current map type.
     */
    private void setMapOption() {
        LogUtil.d(TAG,
                "DisplayMetrics.density=" + dm.density + ",256 * dm.density=" + 256 * dm.density + ", mDensity=" + mDensity);

        //清理下缓存先
        mMapView.getTileProvider().clearTileCache();
        LogUtil.d(TAG, "清理tile缓存........");

        mMapView.setTileSource(getTileSource());
        mMapView.setTilesScaledToDpi(mScaledToDpi);
        LogUtil.d(TAG, "setMapOption mMapType=google卫星图, mScaledToDpi=" + mScaledToDpi);
    }


    /**
     * Static, so they outlive this activity and are shared by later instances. Each is rebuilt
     * only when it is null or the clamped density has changed.
     */
    private static OnlineTileSourceBase ms_googleSatellite;
    private static OnlineTileSourceBase ms_googleTerrain;

    /**
     * Picks the tile source from mapType and sets mScaledToDpi as a side effect. For example, with
     * dm.density 2.0, mDensity is clamped to 1.5, which is appended to the URLs as the scale
     * value, while the tile size is (int)(256*2.0)=512.
     */
    private ITileSource getTileSource() {
        ITileSource tileSource = null;

        // Remembers the previous clamped density, so the cached static sources are rebuilt only
        // when it changes.
        float _old_density = mDensity;
        mDensity = dm.density;
        mScaledToDpi = false;
        // Caps the tile scale at 1.5; densities of 1.5 or less pass through unchanged.
        if (dm.density > 1.5) {
            mDensity = 1.5f;
        }

        switch (mapType) {
            case GoogleSatelliteMap:

                String url1 = "http://mt1.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;
                String url2 = "http://mt2.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;
                String url3 = "http://mt3.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;

                if (ms_googleSatellite == null || _old_density != mDensity) {
                    // Google Satellite
                    ms_googleSatellite = new GoogleMapsTileSource("GoogleSatellite", null, 1, 19, (int) (256 *
                            dm.density), ".png", new String[]{
                            url1, url2, url3});
                }
                mScaledToDpi = false;
                tileSource = ms_googleSatellite;

                break;
            case OpenStreetMap:
                // The library's built-in MAPNIK source, scaled to dpi by the map view rather than
                // through a URL scale value.
                tileSource = TileSourceFactory.MAPNIK;
                mScaledToDpi = true;
                break;
            case LandCoverMap:

                url1 = "http://mt1.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;
                url2 = "http://mt2.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;
                url3 = "http://mt3.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;

                if (ms_googleTerrain == null || _old_density != mDensity) {
                    // Google Terrain
                    ms_googleTerrain = new GoogleMapsTileSource("GoogleTerrain", null, 1, 18, (int) (256 *
                            dm.density), ".png", new String[]{
                            url1, url2, url3});
                }
                tileSource = ms_googleTerrain;
                mScaledToDpi = false;
                break;
            case IntentionMap:
                // A new instance on each call, using fixed 256 px tiles, levels 0 to 15 and the
                // single server from Constants.
                int minTileSize = 256;
                tileSource = new IntentionMapTileSource("Mapnik", 0, 15, minTileSize, ".png", new
                        String[]{
                        Constants.INTENTION_TILE_SERVER
                });
                mScaledToDpi = true;
                break;
            default:
                tileSource = null;
                break;

        }

        return tileSource;
    }


    /**
     * Animates rather than jumps to the point. Any exception, such as a NullPointerException when
     * initData has not created the controller yet, is only logged.
     */
    public void setCenter(LatLng latlong) {
        try {
            mMapControl.animateTo(toGeoPoint(latlong));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }
    }

    /***
     * 将EMapView使用的GeoPoint转换为LatLng使用的点
     */
    public static LatLng toLatLng(final IGeoPoint geo) {
        // Copies latitude and longitude in degrees as they are, with no datum change.
        return new LatLng(geo.getLatitude(), geo.getLongitude());
    }

    public static GeoPoint toGeoPoint(final LatLng latlng) {
        return new GeoPoint(latlng.latitude, latlng.longitude);
    }


    /**
     * 查找离线包，由于缓存用的统一缓存路径,故只查找OpenStreetMap目录
     *
     * @return 离线地图包
     */
    private IArchiveFile[] findArchiveFiles() {
        //遍历该目录，查找离线包
        final ArrayList<IArchiveFile> files = new ArrayList<IArchiveFile>();

        // listFiles returns null when the folder is missing or unreadable, which then yields an
        // empty array. Files that ArchiveFileFactory does not recognise come back null and are
        // skipped.
        final File[] offLineFiles = FileUtils.getOffLineOpenStreetDir().listFiles();
        if (offLineFiles != null) {
            for (final File file : offLineFiles) {
                final IArchiveFile f = ArchiveFileFactory.getArchiveFile(file);
                if (f != null) {
                    files.add(f);
                }
            }
        }
        return files.toArray(new IArchiveFile[files.size()]);
    }

    /*************** 标点 **************/

    private MapItemizedIconOverlay<OverlayItem> mItemOverlay;


    /**
     * A single tap returns true, which consumes the event. A long press returns false, so other
     * overlays can still handle it.
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onMarkerClickListener =
            new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

                @Override
                public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                    return true;
                }

                @Override
                public boolean onItemLongPress(final int index, final OverlayItem item) {
                    return false;
                }

            };
    /*************** 标点 end **************/


    /**
     * 下载离线地图
     */
    public void onSure(View view) {
        if (CommentUtil.isFastClick()) {
            return;
        }

        // The visible area is captured once, when the dialog opens; the size estimates and the
        // returned box both use this snapshot.
        final BoundingBoxE6 box = getOfflieBox();
        // Number of level checkboxes per table row.
        final int SCALE = 4;

        // Levels offered start one below the current zoom, but never below 1. Rows hold SCALE
        // boxes each, and the row count is always based on ZOOM_END 18. For example, zoom 14 gives
        // start 13, ZOOM_LINE 6 and 2 rows: 13-16 and 17-18.
        final int _zoom_min = mMapView.getZoomLevel() - 1;
        final int ZOOM_START = _zoom_min < 1 ? 1 : _zoom_min;
        int ZOOM_END = 18;
        final int ZOOM_LINE = (ZOOM_END - ZOOM_START + 1);
        final int TABLE_LINE = (ZOOM_LINE / SCALE) + ((ZOOM_LINE % SCALE) > 0 ? 1 : 0);

        BottomDialog dialog = new BottomDialog(mContext, R.layout.dialog_offline_selector, Gravity.CENTER);

        final  TableLayout  tableLayout = (TableLayout) dialog.getView(R.id.tableLayout);
        final TextView txtSize = (TextView) dialog.getView(R.id.txtSize);
        TextView tvSure = (TextView) dialog.getView(R.id.tv_sure);
        TextView tvSuggest = (TextView) dialog.getView(R.id.tv_suggest);

        // For IntentionMap the last level drops to 13, but the row count was already computed with
        // 18. The break inside the loop therefore stops adding boxes, and extra rows are left
        // empty.
        if (IMapActivity.MapType.IntentionMap == mapType) {
            tvSuggest.setVisibility(View.GONE);
            ZOOM_END = 13;
        }

        // When the start reaches the end level, i steps back one. For example, IntentionMap at
        // zoom 14 gives start 13 and end 13, so i becomes 12 and the dialog offers 12 (checked)
        // and 13. At zoom 20 with end 18, start 19 becomes 17, so 17 and 18 are offered.
        int i = ZOOM_START;
        if (i >= ZOOM_END) {
            i = ZOOM_END - 1;
        }
        // Guarantees at least one row when the current zoom is 20 or more and ZOOM_LINE is zero or
        // negative.
        int l = TABLE_LINE > 0 ? TABLE_LINE : 1;
        for (int k = 0; k < l; k++) {
            TableRow tableRow = new TableRow(mContext);
            for (int p = 0; p < SCALE; p++) {
                if (i > ZOOM_END) {
                    break;
                }
                CheckBox checkBox = new CheckBox(mContext);
                checkBox.setText(i + "");
                // Every level below ZOOM_END starts checked, and the top level starts unchecked.
                // For example, zoom 14 checks 13 to 17 and leaves 18 clear.
                if (i < ZOOM_END) {
                    checkBox.setChecked(true);
                }
                tableRow.addView(checkBox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the lowest and highest checked levels count, so unchecking a level
                        // in the middle does not change the estimate. The E6 box values are turned
                        // back into degrees by multiplying by 0.000001.
                        int zooms[] = checkLevel(tableLayout);
                        if (zooms[0] == -1 || zooms[1] == -1) {
                            txtSize.setVisibility(View.GONE);
                            txtSize.setText("");
                        } else {
                            final int fileCnt = OffLineDownTools.runFileExpecter(zooms[0],
                                    zooms[1], box.getLatNorthE6() * (0.000001), box.getLatSouthE6()
                                            * (0.000001), box.getLonEastE6() * (0.000001),
                                    box.getLonWestE6() * (0.000001));

                            Log.d(TAG, "fileCnt=" + fileCnt);
                            String size = OffLineDownTools.sumTotalSize(fileCnt, mapType, mContext);

                            txtSize.setVisibility(View.VISIBLE);
                            txtSize.setText("文件数:" + fileCnt + "，大小约:" + size);
                        }
                    }
                });
                i++;
            }
            tableLayout.addView(tableRow);
        }
        dialog.getView(R.id.tv_cancle, true);
        final EditText dtFileName = (EditText) dialog.getView(R.id.dtFileName);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name becomes 离线(n+1), where n is the number of entries in the offline
                // folder; for example, 3 entries give 离线(4). The name is written back into the
                // field so the user can see it.
                String dialogText = dtFileName.getText().toString();
                final File offLineDir = getOfflineDir();
                if (StringUtil.isEmpty(dialogText)) {
                    String fileNames[] = offLineDir.list();
                    if(fileNames!=null){
                        dialogText = "离线(" + (fileNames.length + 1) + ")";
                    }else {
                        dialogText = "离线"+ "(1)";
                    }
                    dtFileName.setText(dialogText);
                }
                // Names may not contain underscores, because the screenshot file name uses
                // underscores to separate the name, type, min and max fields.
                if (dialogText.indexOf("_") != -1) {
                    ToastUtils.show(mContext, getString(R.string.toast_name_has_Illegal), Toast.LENGTH_SHORT);
                    return;
                }

                //检查zoom
                int zooms[] = checkLevel(tableLayout);
                if(zooms[0]==-1 || zooms[1]==-1){
                    ToastUtils.show(mContext, getString(R.string.toast_choice_map_level), Toast.LENGTH_SHORT);
                    return;
                }


                dialog.dismiss();

                //截屏
                String filename = dialogText + "_" + mapType.name() + "_"+zooms[0]+"_"+zooms[1]+".png";
                final String filePath = offLineDir.getPath() + "/" + filename;
                // The screenshot is written on a background thread; the result below is set and
                // the activity finishes without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.takeScreenShot(mMapView, filePath);
                    }
                }).start();

                Intent intentResult = new Intent();
                intentResult.putExtra("mapType", mapType.name());
                intentResult.putExtra("zoomMin", zooms[0]);
                intentResult.putExtra("zoomMax", zooms[1]);
                intentResult.putExtra("name", dialogText);
                // The cast requires BoundingBoxE6 to be Serializable, and the caller reads the box
                // back as a serializable extra.
                intentResult.putExtra("box", (Serializable) box);
                intentResult.putExtra("imgPath", filePath);
                setResult(RESULT_OK,intentResult);
                finish();

            }
        });
        dialog.show();
    }

    //获取屏幕可视区域坐标
    public BoundingBoxE6 getOfflieBox() {
        // The top-left pixel gives north and west, and the bottom-right gives south and east. They
        // are passed in the constructor's order: north, east, south, west.
        final GeoPoint topLeft = (GeoPoint) mMapView.getProjection().fromPixels(0, 0);
        final GeoPoint bottomRight = (GeoPoint) mMapView.getProjection().fromPixels(mMapView.getWidth(),
                mMapView.getHeight());
        return new BoundingBoxE6(topLeft.getLatitude(), bottomRight.getLongitude(), bottomRight
                .getLatitude(), topLeft.getLongitude());
    }

    //放大
    public void onZoomIn(View view) {
        mMapControl.zoomIn();
    }

    //缩小
    public void onZoomOut(View view) {
        mMapControl.zoomOut();
    }

    //定位图标点击
    public void onLocation(View view) {
        // Turns following on first. If GPSUtil has no main point, it shows a toast and falls back
        // to the overlay's last fix; with no fix either, the map stays where it is.
        mLocationOverlay.enableFollowLocation();
        final LatLng mPoint = getMainPoint();
        if (mPoint != null) {
            setCenter(mPoint);
        } else {
            ToastUtils.show(mContext, getString(R.string.toast_locationning_tip));
            //获取mLocationOverlay的当前位置
            GeoPoint myLocation = mLocationOverlay.getMyLocation();
            if (null != myLocation) {
                setCenter(toLatLng(myLocation));
            }
        }

    }


    /**
     * 判断选中地图等级
     */
    private int[] checkLevel(TableLayout layout) {
        // Assumes every child of the layout is a TableRow of CheckBoxes whose labels are integers.
        // The first checked level seeds both bounds from the -1 sentinel; for example, checked 13
        // and 15 give {13, 15}, and none checked gives {-1, -1}.
        int max = -1, min = -1;
        for (int p = 0; p < layout.getChildCount(); p++) {
            TableRow row = (TableRow) layout.getChildAt(p);
            for (int c = 0; c < row.getChildCount(); c++) {
                CheckBox checkBox = (CheckBox) row.getChildAt(c);
                if (checkBox.isChecked()) {
                    int level = Integer.parseInt(checkBox.getText().toString());
                    if (min == -1) {
                        min = level;
                    }
                    if (max == -1) {
                        max = level;
                    }

                    //取最大最小值
                    if (level > max) {
                        max = level;
                    }
                    if (level < min) {
                        min = level;
                    }
                }
            }
        }

        LogUtil.d(TAG,"min=" + min + ", max=" + max);

        return new int[]{min, max};

    }


}
