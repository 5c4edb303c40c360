/*
 * Drives timed, hands-free photo capture along a track. A single shared instance posts messages to
 * its own Handler, which autofocuses the camera preview and takes a picture; the picture callback
 * hands the JPEG to a background task. That task writes the image and its EXIF position, stores a
 * row through DBHelperAuto at dbPath, schedules the next shot with a speed-dependent delay and
 * posts the new map point back to the handler. Start, pause, stop and sound recording share
 * recordState, recordPath, dbPath and mSR, and report through OnRecordListener. startRecord must
 * run before startSoundRecord, because sound recording needs dbPath.
 */
package com.syvetia.gvg.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.LoginActivity;
import com.syvetia.gvg.activity.MainActivity;
import com.syvetia.gvg.activity.RecordActivity;
import com.syvetia.gvg.base.GVGApplication;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.RecordFrequency;
import com.syvetia.gvg.model.SoundRecordEntity;
import com.syvetia.gvg.service.AutoRecordService;
import com.syvetia.gvg.view.CameraSurfacePreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own Camera.PictureCallback, so every takePicture issued by the handler ends in
 * onPictureTaken below.
 */
public class AutoRecordUtil implements Camera.PictureCallback {
    /**
     * Created eagerly; both getInstance overloads return this one object, so recording state
     * survives screen changes.
     */
    private static final AutoRecordUtil instance = new AutoRecordUtil();
    public static final String TAG = AutoRecordUtil.class.getSimpleName();

    /**
     * Appended to recordPath, so each track folder holds its own database next to its pictures and
     * sound clips.
     */
    public static final String DBNAME = "/Data.db";
    /**
     * Handler message codes. msg_start_record autofocuses before shooting, while msg_recording
     * shoots at once; the save task picks one of the two for the next shot.
     */
    public static final int msg_start_record = 0;
    public static final int msg_recording = 1;
    public static final int msg_stop_record = 2;
    public static final int msg_sound_refreh_time = 3;
    public static final int msg_add_map_line = 4;
    public static final int msg_refresh_camera = 5;
    public static final int msg_continue_record = 6;

    public static final int msg_show_tip_toast =7;

    /**
     * Values of recordState. Only RECORD_STARTED lets a finished save or a failed shot schedule
     * another one; every other state ends the loop after any save still running.
     */
    public static final int RECORD_UNSTARTED = 0;
    public static final int RECORD_STARTED = 1;
    public static final int RECORD_PAUSE = 2;
    public static final int RECORD_STOP = 3;
    public static final int RECORD_CHANGE_AVTIVITY =4;

    public int recordState = RECORD_UNSTARTED;
    private Activity mContext;
    private CameraSurfacePreview mCameraSurPreview;
    /**
     * Non-null from a started clip until stopSoundRecord clears it; stopSoundRecord uses it as its
     * guard.
     */
    private SoundRecordHelper mRecorder = null;
    public boolean isSoundRecording = false;
    private Date mBeginTime;
    /**
     * Last sound clip. It outlives stopSoundRecord so the save task can attach it to a picture,
     * and the next startSoundRecord replaces it.
     */
    private SoundRecordEntity mSR;

    /**
     * Set by startRecord and cleared by msg_stop_record; an empty recordPath is what makes the
     * next startRecord open a new folder.
     */
    public String dbPath;
    public String recordPath;

    public String cyxdm;
    public String qhdm;
    public String xjdm;
    public OnRecordListener recordStateListener;
    /**
     * Recent map points, capped at 20. Its size also decides whether the next shot refocuses
     * first.
     */
    public List<MyOverlayItem> dataList =new ArrayList<>();
    private List<RecordFrequency> frequencys;

    /**
     * Time of the last over-speed warning, used to show that warning at most once every ten
     * minutes.
     */
    private long  preTime = 0;
    public AutoRecordService.MyBinder myBinder;

    // Time of the previously saved picture, shared across save tasks
    private String beforeTime = "0";

    private AutoRecordUtil(){};


    /**
     * Rebinds the shared instance to the current screen and preview and reloads cyxdm from
     * preferences, with "1" as the default; recordState, paths and points are kept.
     */
    public static AutoRecordUtil getInstance(Activity context, CameraSurfacePreview cameraSurfacePreview) {
        instance.setmContext(context);
        instance.setmCameraSurPreview(cameraSurfacePreview);
        instance.cyxdm = SpUtils.getKeyString(Constants.KEY_CYXDM,"1");
        return instance;
    }


    public static AutoRecordUtil getInstance(){
        return instance;
    }

    public void setmContext(Activity context){
        this.mContext = context;
    }

    public void setmCameraSurPreview(CameraSurfacePreview cameraSurPreview) {
        this.mCameraSurPreview = cameraSurPreview;
    }


    public void setRecordStateListener(OnRecordListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    public void setMyBinder(AutoRecordService.MyBinder myBinder){
        this.myBinder = myBinder;
    }

    /**
     * Capture-loop state changes run here one message at a time; the save task reports back only
     * through messages, apart from reading recordState and dataList.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msg_start_record:
                    try {
                        // A successful focus leads to a shot. A failed focus retries every 500 ms
                        // until pause, stop or onDestroy removes the message.
                        mCameraSurPreview.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.d(TAG, "mhandler onAutoFocus success="+success);
                                if (success) {
                                    mHandler.removeMessages(msg_recording);
                                    mHandler.sendEmptyMessage(msg_recording);
                                    ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = false;
                                } else {
                                    mHandler.sendEmptyMessageDelayed(msg_start_record, 500);

                                }
                            }
                        });
                    } catch (Exception e) {
                        // The loop ends here, because no message is reposted after this failure.
                        ToastUtils.show(mContext, mContext.getString(R.string.toast_auto_focus_failed));
                    }

                    break;
                case msg_recording:
                    mHandler.removeMessages(msg_refresh_camera);
                    // speed*3600/1000 turns a per-second metre speed into km/h, e.g. 20 gives 72,
                    // which is above 60. The preTime check then holds the next warning back for
                    // ten minutes.
                    if (StringUtil.nround(ReviewMarkersInMapUtil.getInstance().speed*3600/1000,2)>60 &&
                            preTime + 10*60*1000<System.currentTimeMillis()) {
                        preTime = System.currentTimeMillis();
                        try {
                            // Closes any dialog still shown so that warnings do not stack.
                            if (null != DialogUtil.dialog){
                                DialogUtil.dialog.dismiss();
                            }
                            DialogUtil.showOneBtnDialog(mContext,
                                    mContext.getString(R.string.warning),
                                    mContext.getString(R.string.speed_fast_warning),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }catch (WindowManager.BadTokenException e){
                            // The window of mContext is gone; the shot still goes ahead.
                            e.printStackTrace();
                        }
                    }
                    // The listener hears RECORD_STARTED once per start or resume, not on every
                    // shot.
                    if ( recordState != RECORD_STARTED) {
                        recordState = RECORD_STARTED;
                        if ( recordStateListener != null ) {
                            recordStateListener.recordStateChanged(RECORD_STARTED);
                        }
                    }
                    try {
                        if (mCameraSurPreview != null) {
                            mCameraSurPreview.takePicture(AutoRecordUtil.this);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "相机错误",e);

                        if (mHandler.hasMessages(msg_recording))
                            mHandler.removeMessages(msg_recording);

                        // Inside RecordActivity the shot is retried after 300 ms. Elsewhere the
                        // service binder closes its small window and restarts recording.
                        if(mContext instanceof RecordActivity &&
                                recordState == RECORD_STARTED){
                            mHandler.removeMessages(msg_recording);
                            mHandler.sendEmptyMessageDelayed(msg_recording, 300);
                        }else {
                            if (myBinder != null) {
                                myBinder.closeSmallWindow();
                                myBinder.startRecord();
                            }
                        }
                    }
                    break;
                case msg_stop_record:
                    // Cancels the pending shot or autofocus start, marks the newest map point as
                    // the track end and clears the paths after the listener has read them.
                    recordState = RECORD_STOP;
                    mHandler.removeMessages(msg_start_record);
                    mHandler.removeMessages(msg_recording);
                    if (dataList != null && dataList.size()>0){
                        dataList.get(dataList.size()-1).pType = "end";
                    }

                    if (recordStateListener != null) {
                        recordStateListener.recordStateChanged(recordState);
                    }
                    dbPath = null;
                    recordPath = null;
                    break;
                case msg_continue_record:
                    // Lets startRecord(String) run continueRecord on the handler's thread.
                    continueRecord();
                    break;
                case msg_sound_refreh_time:
                    // Reposted before the listener call so the one-second tick keeps running. Only
                    // stopSoundRecord or onDestroy removes it.
                    mHandler.sendEmptyMessageDelayed(msg_sound_refreh_time, 1000);
                    if ( recordStateListener != null ) {
                        recordStateListener.soundRecordChangeTime(StringUtil.getHMS(mBeginTime,new Date()));
                    }
                    break;
                case msg_add_map_line:
                    MyOverlayItem item = (MyOverlayItem) msg.obj;
                    // The first point of a new or cleared list marks the track start. Only the
                    // newest 20 points stay: the 21st add drops the oldest.
                    if ( dataList.size() == 0) {
                        item.pType = "start";
                    }
                    dataList.add(item);
                    if (dataList.size()>20){
                        dataList.remove(0);
                    }
                    if ( recordStateListener !=null ) {
                        recordStateListener.recordData(item);
                    }
                    break;
                case msg_show_tip_toast:
                    // msg.obj must be set; its toString is shown as the toast text.
                    ToastUtils.show(mContext,msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            new SavePictureTask().execute(data);
            camera.startPreview();
        }catch (RuntimeException e){
            if(recordState == RECORD_STARTED){
                mHandler.removeMessages(msg_recording);
                mHandler.sendEmptyMessageDelayed(msg_recording, 500);
            }
        }
    }

    /**
     * Runs once per picture, with params[0] holding the JPEG bytes. It returns nothing; its
     * results go back to the handler as messages.
     */
    public class SavePictureTask extends AsyncTask<byte[], String, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            // The picture name comes from the current time through sdf_ymdhm and is written under
            // recordPath.
            String recordTime = StringUtil.sdf_ymdhm.format(new Date());
            String picName = recordTime + ".jpg";
            String picPath = recordPath + "/" + picName;
            File pic = new File(picPath);
            try {
                FileOutputStream fos = new FileOutputStream(pic.getPath());
                fos.write(params[0]);
                fos.close();
                LogUtil.d(TAG,"picture is save. picture=" + pic.getPath());
                DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(),dbPath);
                double lat = ReviewMarkersInMapUtil.getInstance().latitude;
                double lon = ReviewMarkersInMapUtil.getInstance().longitude;
                double alt = ReviewMarkersInMapUtil.getInstance().altitude;

                // The EXIF gets the same position that the database row stores.
                CommentUtil.writeExif(picPath,lat,lon,alt);

                double speed = StringUtil.nround(ReviewMarkersInMapUtil.getInstance().speed*3600/1000,2);
                String jssj = StringUtil.sdf_full.format(new Date());
                String soundFile = "";
                String soundTime = "";
                // A finished clip is attached only if it started after the previous saved picture
                // and ended before this one. E.g. previous picture 10:00:05, clip
                // 10:00:06–10:00:08, this picture 10:00:09: attached. A clip begun at 10:00:04 is
                // attached to neither picture.
                if ( mSR != null && StringUtil.isNotEmpty(mSR.jssj)
                        && StringUtil.sdf_full.parse(mSR.kssj).after(StringUtil.sdf_full.parse(beforeTime))
                        && StringUtil.sdf_full.parse(mSR.jssj).before(StringUtil.sdf_full.parse(jssj))){
                    soundFile = mSR.lywj;
                    // Duration is stored in whole seconds, e.g. 12500 ms gives "12". The player
                    // is only read and released; a clip it cannot open keeps no duration.
                    MediaPlayer player = MediaPlayer.create(GVGApplication.getAppContext(),Uri.parse(recordPath + "/" + soundFile));
                    if (player != null) {
                        soundTime = "" + player.getDuration()/1000;
                        player.release();
                    }
                }
                // Moves the window start up to this picture, so an attached clip cannot also
                // attach to a later picture.
                beforeTime = jssj;
                // saveData returns the new row id, which the map item carries.
                int id = helper.saveData(qhdm, xjdm, cyxdm, lon + "", lat + "", alt + "", speed + "", jssj, picName,
                        soundFile, soundTime, ReviewMarkersInMapUtil.getInstance().leftOrRight, "");
                helper.close();
                LogUtil.d(TAG,"data is saved!");

                MyOverlayItem item = new MyOverlayItem(id, qhdm, xjdm, cyxdm, lon + "", lat + "", alt + "", speed + "", jssj, picName,
                        soundFile, soundTime, ReviewMarkersInMapUtil.getInstance().leftOrRight, "");
                // Only while recording. The size is checked before msg_add_map_line adds this
                // point, so sizes 0, 1 and 2 mean the first three pictures each lead to an
                // autofocus; from the fourth on, shots go straight to the camera.
                if ( recordState == RECORD_STARTED ) {
                    if (dataList.size()<3){
                        mHandler.sendEmptyMessageDelayed(msg_start_record, getDelayMillis());
                    }else {
                        mHandler.sendEmptyMessageDelayed(msg_recording, getDelayMillis());
                    }
                }
                // Posted after scheduling; the handler adds the point and reports it to the
                // listener.
                mHandler.sendMessage(mHandler.obtainMessage(msg_add_map_line,item));
            }catch (Exception e){
                // Any failure here, whether from the file, EXIF, date parsing or the database,
                // stops the whole recording.
                Log.e(TAG,"保存数据出错。",e);
                mHandler.sendMessage(mHandler.obtainMessage(msg_stop_record,e));
            }
            return null;
        }
    }

    /**
     * Reloads and sorts the speed table on each start or resume. When no table is saved it stays
     * null and getDelayMillis uses the fixed delay.
     */
    private void getAutoFrequencys(){
        frequencys = getFrequencys();
        if ( frequencys != null) {
            Collections.sort(frequencys);
        }
    }

    /**
     * Fixed mode is the default and returns the saved fixed delay, 3000 ms if none is set.
     * Otherwise the fixed delay is only the fallback and the sorted table overrides it.
     */
    private long getDelayMillis(){
        long delayMillis = 3000;
        if ( !SpUtils.getKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true) ) {
            double speed = StringUtil.nround(ReviewMarkersInMapUtil.getInstance().speed*3600/1000,2);
            delayMillis = SpUtils.getKeyLong(Constants.KEY_FIXED_FREQUENCY, 3000);
            // Example table with speeds 10/30/60 and delays 5000/3000/1000 ms. At 5 km/h the first
            // row gives 5000. At 20 it uses the lower row, 5000, and at 45 it gives 3000. Above 60
            // it gives 1000. A speed exactly equal to a row's speed takes that row, e.g. 30 gives
            // 3000 and 60 gives 1000.
            if ( frequencys != null && frequencys.size()>0 ) {
                // The loop never breaks, so a later matching row overwrites an earlier one. With a
                // one-row table only the i==0 branch runs, so a speed above that row keeps the
                // fixed delay. The lookup relies on the order Collections.sort gives from
                // RecordFrequency's natural ordering.
                for (int i=0; i < frequencys.size(); i++){
                    if ( i==0 ) {
                        if ( frequencys.get(i).speed >= speed ) {
                            delayMillis = frequencys.get(i).frequency;
                        }
                    } else {
                        if ( frequencys.get(i-1).speed <= speed && frequencys.get(i).speed > speed ) {
                            delayMillis = frequencys.get(i-1).frequency;
                        } else if ( i == frequencys.size()-1 && frequencys.get(i).speed <= speed ) {
                            delayMillis = frequencys.get(i).frequency;
                        }
                    }
                }
            }
        } else {
            delayMillis = SpUtils.getKeyLong(Constants.KEY_FIXED_FREQUENCY, 3000);
        }
        return delayMillis;
    }

    /**
     * The table is stored as a JSON array of RecordFrequency. An empty or missing string gives
     * null, and Gson throws on malformed JSON.
     */
    private List<RecordFrequency> getFrequencys(){
        List<RecordFrequency> frequencys = null;
        String json = SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, "");
        if (StringUtil.isNotEmpty(json)) {
            frequencys = new Gson().fromJson(json, new TypeToken<ArrayList<RecordFrequency>>() {
            }.getType());
        }
        return frequencys;
    }

    /**
     * An empty recordPath means a fresh track: a folder named from the current hour, a new dbPath
     * and an emptied point list, so the next point becomes the start. Otherwise the folder and
     * points are kept and only dbPath is rebuilt, as when resuming after a pause.
     */
    public void startRecord() {
        if(StringUtil.isEmpty(recordPath)) {
            recordPath = FileUtils.getFileDirPathByName(StringUtil.sdf_ymdh.format(new Date()));
            this.dbPath = recordPath + DBNAME;
            dataList.clear();
            continueRecord();
        }else {
            this.dbPath = recordPath + DBNAME;
            continueRecord();
        }
    }

    /**
     * Resumes into a given folder without clearing dataList, and goes through the handler.
     */
    public void startRecord(String recordPath) {
        this.recordPath = recordPath;
        this.dbPath = recordPath + DBNAME;
        mHandler.sendEmptyMessage(msg_continue_record);
    }

    /**
     * Removing the pending start first keeps a single autofocus loop if this runs twice in a row.
     */
    public void continueRecord(){
        getAutoFrequencys();
            mHandler.removeMessages(msg_start_record);
            mHandler.sendEmptyMessageDelayed(msg_start_record, 500);
    }
    /**
     * Drops the queued steps. A save still running sees RECORD_PAUSE and schedules nothing, but
     * still posts its point. The paths stay set, so the next startRecord resumes the same folder.
     */
    public void recordPause(){
        mHandler.removeMessages(msg_start_record);
        mHandler.removeMessages(msg_recording);
        recordState = RECORD_PAUSE;
            if ( recordStateListener != null ) {
                recordStateListener.recordStateChanged(RECORD_PAUSE);
            }
    }

    /**
     * Stops only queued shots. An autofocus still queued as msg_start_record goes on to shoot and
     * sets RECORD_STARTED again. A save in flight sees the new state and does not reschedule.
     */
    public void changeActivity(){
        mHandler.removeMessages(msg_recording);
        recordState = RECORD_CHANGE_AVTIVITY;
    }

    /**
     * Stop is handled asynchronously by the handler, which clears the paths once the listener has
     * kept them. The sound clip is saved first, because stopSoundRecord writes to dbPath.
     */
    public void recordStop() {
        mHandler.sendEmptyMessage(msg_stop_record);
        if ( isSoundRecording ) {
            stopSoundRecord();
        }
    }

    /**
     * Works as a toggle. Without a login it offers LoginActivity and records nothing; without
     * dbPath it asks for recording to be started first; while a clip is running it stops that
     * clip.
     */
    public void startSoundRecord(){
        if ( !AccountUtil.getInstance(mContext).isLogin() ) {
            DialogUtil.showTwoBtnDialog(mContext,
                    mContext.getString(R.string.dialog_title_hint),
                    mContext.getString(R.string.msg_unlogin),
                    mContext.getString(R.string.btn_go_to_login),
                    mContext.getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return ;
        }

        if ( dbPath == null || dbPath.equals("") ) {
            ToastUtils.show(mContext, R.string.toast_mast_start_record);
            return ;
        }
        if ( isSoundRecording ) {
            stopSoundRecord();
        } else {
            mBeginTime = new Date();
            // The clip is stored with ".wav" added; the save task opens it under that name in
            // recordPath.
            String soundName = "sound_" + StringUtil.sdf_ymdhm.format(new Date());
            String soundRecordFilePath = recordPath + "/" + soundName;
            try {
                mRecorder = new SoundRecordHelper(soundRecordFilePath);
                mRecorder.startRecord();
                isSoundRecording = true;
                mSR = new SoundRecordEntity();
                mSR.lywj = soundName + ".wav";
                mSR.qhdm = qhdm;
                mSR.xjdm = xjdm;
                mSR.cyxdm = cyxdm;
                mSR.kswd = ReviewMarkersInMapUtil.getInstance().latitude + "";
                mSR.ksjd = ReviewMarkersInMapUtil.getInstance().longitude + "";
                mSR.ksgc = ReviewMarkersInMapUtil.getInstance().altitude + "";
                mSR.kssd = 	StringUtil.nround(ReviewMarkersInMapUtil.getInstance().speed*3600/1000,2) + "";
                // kssj is what the save task compares with the previous picture time.
                mSR.kssj = StringUtil.sdf_full.format(new Date());
                if ( recordStateListener != null ) {
                    recordStateListener.soundRecordStateChange(isSoundRecording);
                }
                mHandler.sendEmptyMessage(msg_sound_refreh_time);
            } catch (Exception e) {
                Log.e(TAG, "onClickBeginSound prepare() failed.", e);
                // On failure the dialog closes the current screen unless it is MainActivity.
                DialogUtil.showOneBtnDialog(mContext,
                        mContext.getString(R.string.dialog_title_sound_error),
                        mContext.getString(R.string.msg_start_sound_record_failed) + e.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ( !(mContext instanceof MainActivity) ) {
                                    mContext.finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Does nothing without a recorder. Otherwise it records the end time and position, writes the
     * clip row to dbPath and stops the timer. mSR keeps its jssj, which lets the next picture
     * claim the clip.
     */
    public void stopSoundRecord() {
        if( mRecorder == null ) {
            return ;
        }else {
            try {
                mRecorder.stopRecord();
                mRecorder = null;
                mSR.jssj = StringUtil.sdf_full.format(new Date());
                mSR.jswd = ReviewMarkersInMapUtil.getInstance().latitude + "";
                mSR.jsjd = ReviewMarkersInMapUtil.getInstance().longitude + "";
                mSR.jsgc = ReviewMarkersInMapUtil.getInstance().altitude + "";
                mSR.jssd = StringUtil.nround(ReviewMarkersInMapUtil.getInstance().speed*3600/1000,2) + "";
                DBHelperAuto dbHelper = new DBHelperAuto(mContext, dbPath);
                dbHelper.saveSound(mSR.qhdm, mSR.xjdm, mSR.cyxdm, mSR.ksjd, mSR.kswd, mSR.kssj,
                        mSR.ksgc, mSR.kssd, mSR.jsjd, mSR.jswd, mSR.jssj, mSR.jsgc,
                        mSR.jssd, mSR.lywj);
                dbHelper.close();
                isSoundRecording = false;
                mHandler.removeMessages(msg_sound_refreh_time);
                if ( recordStateListener != null ) {
                    recordStateListener.soundRecordStateChange(isSoundRecording);
                }
            }catch (Exception e) {
                Log.e(TAG, "结束录音失败.", e);
                DialogUtil.showOneBtnDialog(mContext,
                        mContext.getString(R.string.dialog_title_sound_error),
                        mContext.getString(R.string.msg_start_sound_record_failed) + e.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ( !(mContext instanceof MainActivity) ) {
                                    mContext.finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Cancels the queued loop, stop, timer and map messages; a stop still queued is lost and the
     * paths stay set. The preview is then torn down and dropped, so getInstance must supply a new
     * one before recording again.
     */
    public void onDestroy() {
        if ( mHandler != null ) {
            mHandler.removeMessages(msg_start_record);
            mHandler.removeMessages(msg_recording);
            mHandler.removeMessages(msg_stop_record);
            mHandler.removeMessages(msg_sound_refreh_time);
            mHandler.removeMessages(msg_add_map_line);
        }
        if ( mCameraSurPreview != null ) {
            mCameraSurPreview.surfaceDestroyed(null);
            mCameraSurPreview = null;
        }
    }

    /**
     * recordStateChanged receives RECORD_* values and recordData each new map point; the sound
     * callbacks report the toggle and the elapsed time.
     */
    public interface OnRecordListener {
        public void recordStateChanged(int state);
        public void soundRecordStateChange(boolean isSoundRecord);
        public void soundRecordChangeTime(String time);
        public void recordData( MyOverlayItem data );
        public void noContinueRecord();

    }
}
