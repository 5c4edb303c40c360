/*
 * Runs the recording screen: a camera preview, a map fragment picked from the map type in the
 * intent, and a list of recorded points. The recording itself lives in the shared AutoRecordUtil
 * instance, which this activity drives through its button handlers. The activity mirrors that
 * instance's state in recordState and isSoundRecording, and it gets updates through the
 * OnRecordListener callbacks, which redraw the buttons, the list and the map markers. handleIntent
 * must set mapType before initData calls initMap, and autoRecordUtil must be assigned before any
 * text watcher fires. A handler polls once a second for a GPS fix.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.AutoRecordingAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.fragment.GaodeMapFragment;
import com.syvetia.gvg.fragment.GoogleMapFragment;
import com.syvetia.gvg.fragment.IntentionMapFragment;
import com.syvetia.gvg.fragment.LandCoverMapFragment;
import com.syvetia.gvg.fragment.OpenStreetMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.CameraSurfacePreview;

import java.util.List;

public class RecordActivity extends BaseActivity implements AutoRecordUtil.OnRecordListener {

    private CameraSurfacePreview mCameraSurPreview = null;
    private EditText etQhdm;
    private EditText etXjdm;
    private EditText etCyxdm;
    private ImageView btnStart;
    private TextView btnSoundRecordText;
    private ListView listView;
    private AutoRecordingAdapter adapter;
    private TextView txtSoundTime;
    private TextView txtPath;
    private TextView txtTitle;
    private AutoRecordUtil autoRecordUtil;
    private View layoutContent;
    /**
     * Cached sound-recording flag. onClickBeginSound picks start or stop from it, and
     * soundRecordStateChange keeps it current.
     */
    private boolean isSoundRecording = false;
    private IMapActivity.MapType mapType;
    /**
     * Cached record state that onClickBegin branches on. It changes only in initData and in the
     * recordStateChanged callback, not when a button is pressed.
     */
    private int recordState = AutoRecordUtil.RECORD_UNSTARTED;
    private BaseMapFragment currentFragment;
    private View layoutSound;

    @Override
    public int getContentViewId() {
        return R.layout.activity_record;
    }

    @Override
    public void initView() {
        mCameraSurPreview = findViewById(R.id.camera_preview);
        mCameraSurPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview asks the camera to focus. A RuntimeException from the camera
                // is caught and reported with a toast instead of ending the activity.
                try {
                    mCameraSurPreview.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Toast.makeText(RecordActivity.this, R.string.auto_focus_successed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, mContext.getString(R.string.toast_auto_focus_failed));
                }
            }
        });
        etQhdm = findViewById(R.id.etQhdm);
        etXjdm = findViewById(R.id.etXjdm);
        etCyxdm = findViewById(R.id.etCyxdm);
        listView = findViewById(R.id.listView);
        layoutContent = findViewById(R.id.layoutContent);
        layoutSound = findViewById(R.id.ll_sound);
        txtSoundTime = findViewById(R.id.tv_sound_time);
        txtPath = findViewById(R.id.txtPath);
        txtTitle = findViewById(R.id.txtTitle);
        btnStart = findViewById(R.id.iv_play);
        btnSoundRecordText = findViewById(R.id.tv_sound_record);

        // Each watcher writes its trimmed text into the matching field of the shared
        // AutoRecordUtil, so autoRecordUtil must already be assigned when text changes. The
        // setText calls at the end of initData trigger all three watchers.
        etCyxdm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoRecordUtil.cyxdm = etCyxdm.getText().toString().trim();
            }
        });
        etQhdm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoRecordUtil.qhdm = etQhdm.getText().toString().trim();
            }
        });
        etXjdm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoRecordUtil.xjdm = etXjdm.getText().toString().trim();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the GPS poll handled by mHandler, which reposts itself every second until a
        // location is known.
        mHandler.sendEmptyMessageDelayed(3, 1000);
        // Binds the shared recorder to this activity's preview before anything reads its state.
        autoRecordUtil = AutoRecordUtil.getInstance(this, mCameraSurPreview);
        autoRecordUtil.setRecordStateListener(this);
        adapter = new AutoRecordingAdapter(mContext, autoRecordUtil.dataList);
        listView.setAdapter(adapter);

        // Copies the recorder's flags so the buttons match a recording that was already running
        // before this screen opened.
        isSoundRecording = autoRecordUtil.isSoundRecording;
        recordState = autoRecordUtil.recordState;
        // Pause while recording, or while a state-4 recording is restarted below; play otherwise.
        btnStart.setImageResource(recordState == AutoRecordUtil.RECORD_STARTED || recordState == AutoRecordUtil.RECORD_CHANGE_AVTIVITY ? R.drawable.home_pause : R.drawable.home_play);
        if (isSoundRecording) {
            layoutSound.setVisibility(View.VISIBLE);
            btnSoundRecordText.setText(R.string.stop_sound_record);
        } else {
            layoutSound.setVisibility(View.GONE);
            btnSoundRecordText.setText(R.string.sound_record);
        }
        initMap();
        // A recording left in the activity-change state is restarted only after initMap has
        // created currentFragment, which recordData draws markers on.
        if (autoRecordUtil.recordState == AutoRecordUtil.RECORD_CHANGE_AVTIVITY) {
            autoRecordUtil.startRecord();
        }
        // When a binder exists, its small window is closed while this screen is shown.
        if (autoRecordUtil.myBinder != null) {
            autoRecordUtil.myBinder.closeSmallWindow();
        }

        // Restores the three codes kept in the recorder. Each setText fires its watcher, which
        // writes the trimmed value back.
        etQhdm.setText(autoRecordUtil.qhdm);
        etXjdm.setText(autoRecordUtil.xjdm);
        etCyxdm.setText(autoRecordUtil.cyxdm);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // valueOf throws if the extra is missing or does not name a MapType constant, so every
        // caller must pass one.
        mapType = IMapActivity.MapType.valueOf(intent.getStringExtra("mapType"));
    }

    private void initMap() {
        // GaodeMap and TianMap share the same fragment class. Each fragment is created with a null
        // argument.
        switch (mapType) {
            case GaodeMap:
            case TianMap:
                currentFragment = GaodeMapFragment.newIntance(null);
                break;
            case GoogleSatelliteMap:
                currentFragment = GoogleMapFragment.newIntance(null);
                break;
            case OpenStreetMap:
                currentFragment = OpenStreetMapFragment.newIntance(null);
                break;
            case LandCoverMap:
                currentFragment = LandCoverMapFragment.newIntance(null);
                break;
            case IntentionMap:
                currentFragment = IntentionMapFragment.newIntance(null);
                break;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_map, currentFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // 显示当前的Fragment
        fragmentTransaction.show(currentFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();
        // Stored points are read off the main thread from the database at autoRecordUtil.dbPath,
        // and the helper is closed before anything is posted. Markers are added on the UI thread
        // only when at least one point came back, so an empty or null result leaves the map
        // untouched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, autoRecordUtil.dbPath);
                final List<MyOverlayItem> recordData = dbHelperAuto.getPoint(true);
                dbHelperAuto.close();
                if (recordData != null && recordData.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentFragment.AddMarkers(recordData);
                        }
                    });
                }
            }
        }).start();
    }

    public void onClickBegin(View v) {
        // 防止快速点击
        if (CommentUtil.isFastClick()) {
            return;
        }
        // Acts as a three-state toggle: unstarted starts, started pauses, and paused continues.
        // Any other state, such as the activity-change state, is ignored. The button image and
        // recordState change later, through recordStateChanged.
        if (recordState == AutoRecordUtil.RECORD_UNSTARTED) {
            autoRecordUtil.startRecord();
        } else if (recordState == AutoRecordUtil.RECORD_STARTED) {
            autoRecordUtil.recordPause();
        } else if (recordState == AutoRecordUtil.RECORD_PAUSE) {
            autoRecordUtil.continueRecord();
        }
    }

    public void onClickRecordList(View v) {
        Intent intent = new Intent(mContext, ManualCollectionListActivity.class);
        startActivity(intent);
        // After the list opens, onBackPressed finishes this screen so it is not left underneath.
        onBackPressed();
    }

    public void onClickBeginSound(View v) {
        // 防止快速点击
        if (CommentUtil.isFastClick()) {
            return;
        }
        // Start or stop is chosen from the cached flag. Nothing happens before initData has
        // created the recorder.
        if (autoRecordUtil != null) {
            if (isSoundRecording) {
                autoRecordUtil.stopSoundRecord();
            } else {
                autoRecordUtil.startSoundRecord();
            }
        }
    }

    public void onClickOpenClose(View v) {
        // The view is cast to ImageButton, so this handler may only be wired to an ImageButton.
        // The icon switches with the panel's visibility.
        ImageButton imgBtn = (ImageButton) v;
        if (layoutContent.getVisibility() == View.GONE) {
            layoutContent.setVisibility(View.VISIBLE);
            imgBtn.setImageResource(R.drawable.am_shake_back_1);
        } else {
            layoutContent.setVisibility(View.GONE);
            imgBtn.setImageResource(R.drawable.am_shake_back);
        }
    }

    public void onClickClose(View v) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Apart from the call to super, the only effect here is a debug log of the new
        // orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        }
        Log.d(TAG, "onConfigurationChanged newConfig.orientation=" + newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs only when a binder exists. It closes the binder's small window, fetches the
        // shared recorder again with this preview, and registers this activity as its listener
        // again, so callbacks return here after the screen was in the background.
        if (autoRecordUtil != null && autoRecordUtil.myBinder != null) {
            autoRecordUtil.myBinder.closeSmallWindow();
            autoRecordUtil = AutoRecordUtil.getInstance(this, mCameraSurPreview);
            autoRecordUtil.setRecordStateListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If a recording is running and a binder exists, leaving the foreground passes it to the
        // binder's startRecord. Paused or unstarted recordings are not passed on.
        if (autoRecordUtil != null && autoRecordUtil.myBinder != null && autoRecordUtil.recordState == AutoRecordUtil.RECORD_STARTED) {
            autoRecordUtil.myBinder.startRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued handler messages, including the repeating GPS poll, so none reaches the
        // views of a destroyed activity.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        // The preview's surfaceDestroyed is called directly with a null holder before the
        // reference is dropped.
        mCameraSurPreview.surfaceDestroyed(null);
        mCameraSurPreview = null;
        super.onDestroy();
    }

    @Override
    public void noContinueRecord() {
    }

    @Override
    public void recordStateChanged(int recordState) {
        // Stores the state that onClickBegin reads next. Only the started state shows the pause
        // image and the database path; every other state shows play.
        this.recordState = recordState;
        if (recordState == AutoRecordUtil.RECORD_STARTED) {
            btnStart.setImageResource(R.drawable.home_pause);
            txtTitle.setText("数据文件");
            txtPath.setText(StringUtil.replaceSD(autoRecordUtil.dbPath));
        } else {
            btnStart.setImageResource(R.drawable.home_play);
        }
    }

    @Override
    public void soundRecordStateChange(boolean isSoundRecording) {

        this.isSoundRecording = isSoundRecording;
        if (isSoundRecording) {
            layoutSound.setVisibility(View.VISIBLE);
            btnSoundRecordText.setText(R.string.stop_sound_record);
        } else {
            layoutSound.setVisibility(View.GONE);
            btnSoundRecordText.setText(R.string.sound_record);
        }
    }

    @Override
    public void soundRecordChangeTime(String time) {
        txtSoundTime.setText(time);
    }

    @Override
    public void recordData(MyOverlayItem item) {
        // The adapter is reloaded with the recorder's whole list, while only the new item is added
        // to the map, and only once a fragment exists.
        adapter.setData(autoRecordUtil.dataList);
        if (currentFragment != null) {
            currentFragment.addRecordMarker(item);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 repeats every second until ReviewMarkersInMapUtil has a location. For
            // example, if a fix arrives 2.5 s after initData, the checks at 1 s and 2 s repost,
            // and the check at 3 s shows the GPS-connected text and stops the poll.
            if (msg.what == 3) {
                if (ReviewMarkersInMapUtil.getInstance().location != null) {
                    txtPath.setText(R.string.gps_connected);
                } else {
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                }
            }
        }
    };

}
