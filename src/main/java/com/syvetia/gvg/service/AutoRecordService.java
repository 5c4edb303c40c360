/*
 * Bound service that owns the floating camera-preview window used during automatic recording and
 * passes record commands to the AutoRecordUtil singleton through MyBinder. Clients bind, set the
 * map type and listener, then call startRecord or continueRecord(path); these set up the util on
 * first use, recreate the window and hand it the new preview. Tapping the window opens
 * RecordActivity for the current map type, calling changeActivity first while recording is under
 * way. Stopping, or destroying the service, removes the window, and destroying also calls the
 * util's onDestroy.
 */
package com.syvetia.gvg.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syvetia.gvg.activity.RecordActivity;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.view.CameraSurfacePreview;

/**
 * 自动采集服务：录制时在悬浮小窗里放相机预览，由 AutoRecordUtil 定时拍照；
 * 点小窗打开全屏的 RecordActivity（按当前地图类型）
 */
public class AutoRecordService extends Service {
    private MyBinder mBinder = new MyBinder();
    private WindowManager mWindowManager;
    private CameraSurfacePreview mSmallPreview;
    /**
     * GaodeMap is used until a client calls setCurrentMapType; the value reaches RecordActivity as
     * the "mapType" extra, by enum name.
     */
    private IMapActivity.MapType mapType = IMapActivity.MapType.GaodeMap;
    /**
     * Kept here so a listener set before the util exists is still applied when initAutoRecordUtil
     * creates it.
     */
    private AutoRecordUtil.OnRecordListener recordListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        closeSmallWindow();
        if (mBinder.autoRecordUtil != null) {
            mBinder.autoRecordUtil.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 显示悬浮小窗，并把其中的预览交给 AutoRecordUtil
     */
    private void showSmallWindow() {
        mSmallPreview = new CameraSurfacePreview(this);
        mSmallPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 录制中切到全屏页面，由 RecordActivity 接着录
                if (mBinder.autoRecordUtil.recordState == AutoRecordUtil.RECORD_STARTED) {
                    mBinder.autoRecordUtil.changeActivity();
                }
                Intent intent = new Intent(AutoRecordService.this, RecordActivity.class);
                intent.putExtra("mapType", mapType.name());
                // NEW_TASK is required when starting an activity from a Service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE sends key input to whatever is beneath, while taps on the window still
        // reach its click listener.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Makes a 90×120 dp window; with bottom-right gravity, x and y are offsets of 10 dp from
        // the right edge and 80 dp from the bottom.
        params.width = CommentUtil.getdip2px(this, 90);
        params.height = CommentUtil.getdip2px(this, 120);
        params.x = CommentUtil.getdip2px(this, 10);
        params.y = CommentUtil.getdip2px(this, 80);
        mWindowManager.addView(mSmallPreview, params);
        mBinder.autoRecordUtil.setmCameraSurPreview(mSmallPreview);
    }

    /**
     * 关闭悬浮小窗并释放其相机
     */
    private void closeSmallWindow() {
        if (mSmallPreview != null) {
            mSmallPreview.surfaceDestroyed(null);
            mWindowManager.removeView(mSmallPreview);
            // Clearing the field makes later calls, such as stopRecord followed by onDestroy, do
            // nothing the second time.
            mSmallPreview = null;
        }
    }

    public class MyBinder extends Binder {
        /**
         * 第一次开始（或继续）录制时才创建
         */
        public AutoRecordUtil autoRecordUtil;

        private void initAutoRecordUtil() {
            // Created once per service instance: the shared util is given this binder and
            // whichever listener is stored at that moment.
            if (autoRecordUtil == null) {
                autoRecordUtil = AutoRecordUtil.getInstance();
                autoRecordUtil.setMyBinder(this);
                autoRecordUtil.setRecordStateListener(recordListener);
            }
        }

        public void setCurrentMapType(IMapActivity.MapType type) {
            mapType = type;
        }

        public void setRecordListener(AutoRecordUtil.OnRecordListener listener) {
            recordListener = listener;
            if (autoRecordUtil != null) {
                autoRecordUtil.setRecordStateListener(listener);
            }
        }

        /**
         * 重新打开小窗后开始录制；recordPath 为空时新建目录
         */
        public void startRecord() {
            initAutoRecordUtil();
            // Closing first means a restart never stacks a second overlay on top of the first.
            closeSmallWindow();
            showSmallWindow();
            autoRecordUtil.startRecord();
        }

        /**
         * 在已有目录中继续录制
         */
        public void continueRecord(String rootPath) {
            initAutoRecordUtil();
            closeSmallWindow();
            showSmallWindow();
            autoRecordUtil.startRecord(rootPath);
        }

        public void pauseRecord() {
            // pauseRecord, continueRecord() and stopRecord use autoRecordUtil without a null
            // check, so one of the start methods must have run first.
            autoRecordUtil.recordPause();
        }

        public void continueRecord() {
            autoRecordUtil.continueRecord();
        }

        public void stopRecord() {
            autoRecordUtil.recordStop();
            closeSmallWindow();
        }

        public void closeSmallWindow() {
            // The qualified call reaches the service's method rather than recursing into this
            // binder method of the same name.
            AutoRecordService.this.closeSmallWindow();
        }
    }
}
