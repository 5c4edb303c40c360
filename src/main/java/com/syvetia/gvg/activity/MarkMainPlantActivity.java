/*
 * Shows one sampling point's photo, voice recording, main plant label and coordinates, and lets
 * the user record, play or delete the recording and choose a main plant type. handleIntent picks
 * the data source: a serialized Site, an index into automatically collected points that
 * GetDataTask loads from rootPath/Data.db, or plain intent extras. The fields soundRecordName,
 * soundRecordTime, mainPlant, latlng and imagePath describe the point on screen. onPageSelected
 * refills them when paging through automatic points, and setViewData draws them. Edits go back
 * through updateDb to either the automatic database or the site database, and the changed record
 * is also handed to ReviewMarkersInMapUtil.
 */
package com.syvetia.gvg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.ImageViewPagerAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.fragment.ImageFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SoundRecordHelper;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采样点详情
 */
public class MarkMainPlantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with startActivityForResult and matched again in onActivityResult.
     */
    private static final int CHOICE_MAIN_PLANT = 0x01;          //选择主要植物类型
    private TextView tv_sound_time, tv_mark, tv_coordinate;
    private Button btn_delete, btn_choice_mark, btn_player;
    private LinearLayout ll_sound;
    private SoundRecordHelper mRecorder = null;
    private ViewPager view_pager;
    private List<Fragment> fragments;


    /**
     * File name relative to rootPath; set to "" or null whenever the current point has no usable
     * recording.
     */
    private String soundRecordName;     //录音文件名称
    /**
     * Length in whole seconds as text, because stopSoundRecord stores duration / 1000; it is
     * formatted by StringUtil.getHMs for the play button.
     */
    private String soundRecordTime;     //录音时长
    private String mainPlant;           //主要植物类型
    private String latlng;              //经纬度
    private String rootPath;            //采集数据路径根目录
    private String imagePath;           //采样点图片路径
    /**
     * True only between a successful startRecord and the next stopSoundRecord; onDestroy uses it
     * to finish an open recording.
     */
    private boolean isSoundRecorder = false;            //判断是否正在录音
    /**
     * Set only when the intent carries an index but no Site; it makes updateDb and delete use
     * DBHelperAuto instead of DBHelperSite.
     */
    private boolean isAutoRecord = false;   //判断当前是自动录制还是人工录制
    private int currentIndex = -1;          //自动采集数据下标
    private Date mBeginTime, mEndTime;      //录音开始的时间与结束时间

    private List<MyOverlayItem> myOverlayItems;     //自动采集数据集合
    private Site site;                              //人工采集数据点信息
    /**
     * Stays null in the two manual modes; when non-null, record edits are also written to this
     * automatic point.
     */
    private MyOverlayItem currentItem;
    private GetDataTask dataTask;
    private ViewPager.OnPageChangeListener onPageChange;
    /**
     * Created lazily for the current file, and released when the page changes or the screen is
     * destroyed.
     */
    MediaPlayer mediaPlay;


    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(R.string.mark_main_plant).setDefaultLeftImageListener();
        view_pager = findViewById(R.id.view_pager);
        tv_sound_time = findViewById(R.id.tv_sound_time);
        ll_sound = findViewById(R.id.ll_sound);
        tv_mark = findViewById(R.id.tv_mark);
        tv_coordinate = findViewById(R.id.tv_coordinate);
        btn_choice_mark = findViewById(R.id.btn_choice_mark);
        btn_choice_mark.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_player = findViewById(R.id.btn_player);
        btn_player.setOnClickListener(this);

        // The listener is kept in onPageChange so initViewPager can call onPageSelected directly.
        view_pager.addOnPageChangeListener(onPageChange = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Relies on myOverlayItems being filled by GetDataTask, whose list order matches
                // the pager's fragment order.
                currentItem = myOverlayItems.get(position);
                soundRecordName = currentItem.soundFile;
                soundRecordTime = currentItem.soundTime;
                mainPlant = currentItem.mainPlant;
                // Latitude comes first, joined to longitude by a full-width comma, the same format
                // used in the Site branch.
                latlng = currentItem.lat + "，" + currentItem.lon;
                imagePath = rootPath + "/" + currentItem.image;
                //切换采样点后播放器需按新录音重新创建
                if (mediaPlay != null) {
                    // The old player holds the previous point's file, so it is dropped here and
                    // playSoundRecord builds a new one.
                    mediaPlay.release();
                    mediaPlay = null;
                }

                setViewData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Three modes follow: a Site means manual data, a valid selectIndex without a Site means
        // automatic data, and otherwise every value comes from separate extras.
        site = (Site) intent.getSerializableExtra("site");
        currentIndex = intent.getIntExtra("selectIndex", -1);

        fragments = new ArrayList<>();

        if (site != null) {
            soundRecordName = site.soundFile;
            soundRecordTime = site.soundTime;
            mainPlant = site.mainPlant;
            // Site stores longitude as lng, whereas automatic items use lon.
            latlng = site.lat + "，" + site.lng;
            rootPath = FileUtils.getManualCollectionPath();
            imagePath = rootPath + "/" + site.image;

            fragments.add(ImageFragment.newIntance(imagePath));
        } else if (currentIndex != -1) {
            //自动采集数据不需要设置数据，在获取数据后通过setViewData()方法设置
            rootPath = intent.getStringExtra("rootPath");
            // Fragments stay empty here; GetDataTask adds one image page per point once the
            // database has been read.
            isAutoRecord = true;
        } else {
            // Fallback mode: no record object is kept, so later edits only change the screen and
            // these fields.
            soundRecordName = intent.getStringExtra("soundRecordName");
            mainPlant = intent.getStringExtra("mainPlant");
            soundRecordTime = intent.getStringExtra("soundRecordTime");
            latlng = intent.getStringExtra("latlng");
            imagePath = intent.getStringExtra("imagePath");
            rootPath = FileUtils.getManualCollectionPath();

            fragments.add(ImageFragment.newIntance(imagePath));
        }
    }

    private void getDatas() {
        //取消正在执行的查询任务
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    private void initViewPager() {
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), fragments);
        view_pager.setAdapter(adapter);

        if (currentIndex > -1) {
            view_pager.setCurrentItem(currentIndex);
            // setCurrentItem(0) on a pager that is already at page 0 fires no page change, so the
            // listener is called by hand to load point 0's fields.
            if (currentIndex == 0) onPageChange.onPageSelected(0); //已在第一页，不会触发页面切换
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // In automatic mode this draws the initial button state; onPageSelected calls setViewData
        // again for each loaded point.
        setViewData();
        if (isAutoRecord) {
            //自动采集数据异步获取采样点数据
            getDatas();
        } else initViewPager();

    }

    /**
     * 设置界面数据，自动采集数据在异步获取数据后设置
     */
    private void setViewData() {
        File soundFile = new File(rootPath + "/" + soundRecordName);
        // A name with no file behind it counts as no recording. For example, a stored
        // "sound_x.wav" that is missing from disk shows the record button and a disabled player,
        // and the name and time are cleared in memory only.
        if (StringUtil.isEmpty(soundRecordName) || !soundFile.exists()) {
            btn_delete.setText(R.string.sound_record);
            btn_player.setText(R.string.sound_play);
            btn_player.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
            btn_player.setClickable(false);
            soundRecordName = "";
            soundRecordTime = "";
        } else {
            btn_delete.setText(R.string.delete_sound_record);
            // Turns the seconds text into a readable length for the play label.
            btn_player.setText(getString(R.string.text_play_and_time, StringUtil.getHMs(soundRecordTime)));
            btn_player.setBackgroundResource(R.drawable.selector_btn_blue);
            btn_player.setClickable(true);
        }

        if (StringUtil.isEmpty(mainPlant)) {
            tv_mark.setText(R.string.please_mark_main_plant_type);
        } else {
            tv_mark.setText(mainPlant);
        }
        tv_coordinate.setText(latlng);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within CommentUtil's fast-click window are ignored.
        if (CommentUtil.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_choice_mark:          //选择主要植物类型
                startActivityForResult(new Intent(this, ChoiceMainPlantActivity.class), CHOICE_MAIN_PLANT);
                break;
            case R.id.btn_delete:               //录音、停止录音或删除录音
                // btn_delete's label is its state: record, stop, or delete. setViewData,
                // startSoundRecord, stopSoundRecord and delete set that label, so changing any of
                // those strings changes the branch taken here.
                if (StringUtil.isEquals(getString(R.string.sound_record), btn_delete.getText().toString())) {
                    //开始录音
                    startSoundRecord();
                } else if (StringUtil.isEquals(getString(R.string.stop_sound_record), btn_delete.getText().toString())) {
                    //停止录音
                    stopSoundRecord();
                } else //删除录音
                    DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_delete_sound_tips), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            delete();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                break;
            case R.id.btn_player:               //播放录音
                playSoundRecord();
                break;
        }
    }

    /**
     * 删除录音
     */
    private void delete() {
        // The file is deleted first; the database and screen change only if that succeeds,
        // otherwise a failure toast is shown.
        if (FileUtils.delFile(rootPath + "/" + soundRecordName)) {
            if (isAutoRecord) {
                DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, rootPath + "/Data.db");
                // The sound row is removed by name before soundRecordName is cleared, because
                // after that the name is gone.
                dbHelperAuto.deleteSound(soundRecordName);
                dbHelperAuto.close();
            }
            // With a null name, updateDb skips saveSound and only writes the cleared record.
            soundRecordName = null;
            btn_player.setText(R.string.sound_play);
            btn_player.setClickable(false);
            btn_delete.setText(R.string.sound_record);

            if (site != null) {
                site.soundFile = "";
                site.soundTime = "";
                updateDb();
            }

            if (currentItem != null) {
                currentItem.soundTime = "";
                currentItem.soundFile = "";
                updateDb();
            }
        } else ToastUtils.show(mContext, getString(R.string.toast_delete_sound_failed));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CHOICE_MAIN_PLANT) {
            // The chosen type goes into whichever record is active and is saved at once, then
            // shown without calling setViewData again.
            mainPlant = data.getStringExtra("mainPlant");
            if (site != null) {
                site.mainPlant = mainPlant;
                updateDb();
            }

            if (currentItem != null) {
                currentItem.mainPlant = mainPlant;
                updateDb();
            }

            tv_mark.setText(mainPlant);
        }
    }


    /**
     * 开始录音
     */
    private void startSoundRecord() {
        // When a recording is already running, this acts as a stop.
        if (isSoundRecorder) {
            stopSoundRecord();
        } else {
            mBeginTime = new Date();
            // The file name is built from the start time. Any existing .wav with that name is
            // deleted first, so two recordings whose formatted times match overwrite each other.
            String fileName = "sound_" + StringUtil.sdf_ymdhm.format(mBeginTime);
            String path = rootPath + "/" + fileName;
            FileUtils.delFile(path + ".wav");
            // The stored name is the path's file name plus ".wav"; this is the name later checked,
            // played and deleted.
            soundRecordName = fileName + ".wav";
            try {
                mRecorder = new SoundRecordHelper(path);
                mRecorder.startRecord();
                isSoundRecorder = true;

                btn_delete.setText(R.string.stop_sound_record);

                // Message 0 starts mHandler's one-second timer loop.
                mHandler.sendEmptyMessage(0);
                ll_sound.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onClickBeginSound prepare() failed", e);
                // If recording fails the name is dropped, and the button keeps its record label.
                soundRecordName = null;
            }
        }

    }


    private void stopSoundRecord() {
        try {
            // Saving happens only after the recorder stops. Any exception in this block is logged
            // and the screen keeps whatever state it had reached.
            mRecorder.stopRecord();
            mEndTime = new Date();
            mRecorder = null;
            isSoundRecorder = false;
            btn_delete.setText(R.string.delete_sound_record);

            ll_sound.setVisibility(View.GONE);
            // Removing pending message 0 ends the timer loop that mHandler keeps rescheduling.
            mHandler.removeMessages(0);


            // The new player reads the finished file to get its length. For example, a 65400 ms
            // clip is stored as "65".
            mediaPlay = MediaPlayer.create(mContext, Uri.parse(rootPath + "/" + soundRecordName));
            // The label reuses the timer's text rather than the measured duration.
            btn_player.setText(getString(R.string.text_play_and_time, tv_sound_time.getText()));
            btn_player.setClickable(true);
            btn_player.setBackgroundResource(R.drawable.selector_btn_blue);
            if (site != null) {
                site.soundFile = soundRecordName;
                site.soundTime = "" + (mediaPlay.getDuration() / 1000);
                updateDb();
            }

            if (currentItem != null) {
                // currentItem.soundFile is left unchanged here, so updateDb sees a new name, calls
                // saveSound and only then sets soundFile.
                currentItem.soundTime = "" + (mediaPlay.getDuration() / 1000);
                updateDb();
            }
        } catch (Exception e) {
            Log.e(TAG, "结束录音失败.", e);
        }
    }

    /**
     *修改数据库信息
     */
    private void updateDb() {
        // Reached only when a Site or currentItem is set. The automatic branch writes to the
        // Data.db file under rootPath.
        if (isAutoRecord) {
            DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, rootPath + "/Data.db");

            // saveSound runs only for a fresh recording, meaning a non-empty name different from
            // the one on the item. Its start and end entries use the item's own coordinates,
            // altitude and speed together with mBeginTime and mEndTime.
            if (!StringUtil.isEmpty(soundRecordName) && !StringUtil.isEquals(currentItem.soundFile, soundRecordName)) {
                dbHelperAuto.saveSound(
                        currentItem.cityCode
                        , currentItem.countyCode
                        , currentItem.samplingLineCode
                        , currentItem.lon + ""
                        , currentItem.lat + ""
                        , StringUtil.sdf_full.format(mBeginTime)
                        , currentItem.alt + ""
                        , currentItem.speed + ""
                        , currentItem.lon + ""
                        , currentItem.lat + ""
                        , StringUtil.sdf_full.format(mEndTime)
                        , currentItem.alt + ""
                        , currentItem.speed + ""
                        , soundRecordName
                );
                currentItem.soundFile = soundRecordName;
            }
            // The map helper gets the edited item or Site, so the marker view can read the updated
            // object.
            ReviewMarkersInMapUtil.getInstance().setClickedOverlayItem(currentItem);
            dbHelperAuto.updateData(currentItem);
            dbHelperAuto.close();
        } else {
            ReviewMarkersInMapUtil.getInstance().setClickedSite(site);
            DBHelperSite dbHelperSite = new DBHelperSite(this);
            dbHelperSite.update(site);
            dbHelperSite.close();
        }
    }

    /**
     * 播放器播放录音
     */
    private void playSoundRecord() {
        if (StringUtil.isEmpty(soundRecordName)) ToastUtils.show(mContext, R.string.toast_unrecording_sound);
        // The player is built once for the current file and reused; a tap while it is playing only
        // shows a toast.
        if (mediaPlay == null) mediaPlay = MediaPlayer.create(mContext, Uri.parse(rootPath + "/" + soundRecordName));
        if (!mediaPlay.isPlaying()) mediaPlay.start();
        else ToastUtils.show(mContext, R.string.toast_sound_playing);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_mark_main_plant;
    }

    /**
     * Each message 0 schedules the next one a second later and shows the time elapsed since
     * mBeginTime, until stopSoundRecord removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                tv_sound_time.setText(StringUtil.getHMS(mBeginTime, new Date()));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A recording still running when the screen closes is stopped and kept, and the player
        // is released.
        if (isSoundRecorder) stopSoundRecord();
        if (mediaPlay != null) mediaPlay.release();
        super.onDestroy();
    }

    /**
     * 异步查询自动采集数据点
     */
    public class GetDataTask extends AsyncTask<Void, Void, List<MyOverlayItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MyOverlayItem> doInBackground(Void... params) {
            DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, rootPath + "/Data.db");
            // The database is read on the background thread, and the helper is closed before the
            // points are handed to onPostExecute.
            List<MyOverlayItem> data = dbHelperAuto.getPoint(false);
            dbHelperAuto.close();
            return data;


        }

        @Override
        protected void onPostExecute(List<MyOverlayItem> data) {
            super.onPostExecute(data);
            myOverlayItems = data;
            // A null result leaves the pager without an adapter. Otherwise there is one page per
            // point in list order, so a page position equals an index into myOverlayItems.
            if (myOverlayItems != null) {
                for (int i = 0; i < myOverlayItems.size(); i++) {
                    // fragments was already created in handleIntent, so the null check only
                    // matters if that step did not run.
                    if (fragments == null) fragments = new ArrayList<>();
                    fragments.add(ImageFragment.newIntance(rootPath + "/" + myOverlayItems.get(i).image));
                }
                initViewPager();
            }

        }
    }

}
