/*
 * Lists offline map tile archives for one map type and manages their downloads. The map type comes
 * from the launch intent in handleIntent, and it must be set before initData(Bundle) uses it to
 * pick the title and root folder. initData() fills dataList from two sources: unfinished download
 * records in the database, then .zip archives on disk. The adapter's ViewBinder wires each row's
 * buttons and starts a DownloadTask for a pending record, or reattaches one kept in the static
 * taskList. New downloads come back from the area-choice screen through onActivityResult, are
 * stored in the database, and start downloading when their row is first bound.
 */
package com.syvetia.gvg.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.syvetia.gvg.R;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.openmap.DownloadEntity;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.openmap.OffLineDownTools;
import com.syvetia.gvg.utils.DBHelperOpenDownload;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileOpenUtils;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.BoundingBoxE6;

public class OffLineOpenListActivity
    extends BaseActivity {

  private static final String TAG = "OffLineOpenListActivity";

  /**
   * Folder for the current map type, set by getRootPath. Existing archives are scanned here and
   * new downloads are written here, and initData() returns at once while it is empty.
   */
  private String rootPath;

  private TextView tv_title;
  private TextView tv_empty_tip;

  private ListView listView;
  /**
   * 要使用ListView必要要有Adapter 最普通的如下
   */
  private SimpleAdapter adapter;
  private LinearLayout ll_list;

  /**
   * Rows backing the adapter; each map holds display strings plus "path", "img" and the "entity"
   * key read by the binder. initData() clears and refills this same list object, so the adapter
   * only needs notifyDataSetChanged afterwards.
   */
  private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

  /**
   * Blocking dialog shown by deleteFile and dismissed by mHandler when the delete worker reports
   * back.
   */
  private ProgressDialog pd;

  private IMapActivity.MapType mMapType;

  /**
   * Static, so the list outlives this activity instance and a recreated screen can reattach to
   * downloads still running. A task is added when started and removed on resume, on delete or in
   * onPostExecute (unless paused).
   */
  private static List<DownloadTask> taskList = new ArrayList<DownloadTask>();

  /**
   * Built without a looper argument, so it handles messages on the thread that created the
   * activity, the UI thread. The delete worker sends what 0 here so the dialog and list are
   * touched only on that thread.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        if (pd != null) {
          pd.dismiss();
        }
        initData();
        adapter.notifyDataSetChanged();
      }

    }

  };

  /**
   * Shows a progress dialog, then deletes on a plain thread: a folder recursively through
   * FileUtils.deleteDir, otherwise the single file, then the preview image beside it. The results
   * of delete are not checked, and message 0 is always sent afterwards, so the list is rebuilt
   * whether or not anything was removed.
   */
  private void deleteFile(final String path,final String imgPath){
    pd = ProgressDialog.show(OffLineOpenListActivity.this, null, getString(R.string.pdialog_msg_deleting));
    new Thread(){
      @Override
      public void run() {
        Log.d(TAG, "DeleteTask doInBackground=" + path + ", imgPath=" + imgPath);
        File file = new File(path);
        if (file.isDirectory()) {
          FileUtils.deleteDir(file);
        } else {
          file.delete();
        }
        new File(imgPath).delete();
        mHandler.sendEmptyMessage(0);
      }
    }.start();

  }

  /**
   * Linear scan of the shared taskList that returns the first task whose entity id matches, or
   * null when the list is empty or holds no match.
   */
  private DownloadTask findTaskByEntityId(int id) {
    DownloadTask dtt = null;
    if (taskList != null && taskList.size() >= 1) {
      for (DownloadTask dt : taskList) {
        if (dt.getEntityId() == id) {
          dtt = dt;
          break;
        }
      }
    }
    return dtt;
  }

  /*****************************************************************
   * 初始化数据
   *************************************************************/
  private void initData() {
    // Rows for pending database records come first, then rows for archives on disk. Both kinds use
    // the same keys, so one item layout serves them.
    Log.d(TAG, "initData rootPath=" + rootPath);
    if (StringUtil.isEmpty(rootPath)) {
      return;
    }
    File dir = new File(rootPath);
    // listFiles returns null when the folder is missing or not a directory; then dataList is left
    // as it was and only the empty tip is updated.
    if (dir.listFiles() != null) {
      final List<File> files = Arrays.asList(dir.listFiles());
      // Folders sort before files, and within each kind the newest comes first: for a.zip modified
      // at 200 and b.zip at 100, compare(a, b) returns Long.compare(100, 200) = -1, so a is listed
      // first.
      Collections.sort(files, new Comparator<File>() {

        @Override
        public int compare(File file1, File file2) {
          if (file1.isDirectory() && file2.isFile()) {
            return -1;
          } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
          } else {
            return Long.compare(file2.lastModified(), file1.lastModified());
          }
        }
      });
      dataList.clear();

      Map<String, Object> map;
      /** 接下来在显示所有的下载数据 **/
      DBHelperOpenDownload dbh = new DBHelperOpenDownload(this);
      List<DownloadEntity> des = dbh.getMainAll(mMapType.name());
      dbh.close();
      for (DownloadEntity de : des) {
        map = new HashMap<String, Object>();
        // Names are built as area_mapType_min_max in onActivityResult, so
        // "Park_OpenStreetMap_5_14" gives the area "Park" and the level label "5_14". If the name
        // has fewer than four parts, the catch below keeps the unknown-level label.
        String[] names = de.name.split("_");

        String showStr = "层级:未知";

        try {
          showStr = "层级:" + names[2] + "_" + names[3];
          showStr = showStr.replace(".zip", "");
        } catch (Exception e) {
        }

        map.put("txtContent", names[0]);
        // A pending record has no file yet, so it shows the current time and a placeholder size.
        map.put("txtTime", StringUtil.sdf_full.format(new Date()));
        map.put("txtSize", "-- MB"); // 未下载完成时暂无
        map.put("txtLevel", showStr);
        File temp = new File(de.pDestinationFile);
        map.put("txtPath", temp.getName());
        map.put("path", temp.getAbsolutePath());
        // The preview image is expected beside the archive, with the same name ending in .png
        // instead of .zip.
        map.put("img", temp.getPath().replace(".zip", ".png"));

        // The entity is stored under "entity", which the adapter maps to layoutButtom, so the
        // binder receives it there.
        map.put("entity", de);

        dataList.add(map);
        Log.d(TAG, "initData DownloadEntity id=" + de.name);
      }

      /** 扫描本地文件 **/
      for (File f : files) {
        // Only .zip files whose name contains the map type name anywhere are listed, which keeps
        // other map types' archives out when folders are shared.
        if (!f.getPath().endsWith(".zip")) {
          continue;
        }
        if (f.getName().indexOf(mMapType.name()) == -1) {
          continue;
        }
        final String[] names = f.getName().split("_");

        String showStr = "层级:未知";
        try {
          showStr = "层级:" + names[2] + "_" + names[3];
          showStr = showStr.replace(".zip", "");
        } catch (Exception e) {
        }

        map = new HashMap<String, Object>();
        map.put("txtContent", names[0]);
        map.put("txtTime", StringUtil.sdf_full.format(new Date(f.lastModified())));
        map.put("txtLevel", showStr);

        // Bytes are converted to megabytes, so 1,572,864 bytes gives 1.5. When StringUtil.nround
        // yields 0 for the MB value, the size is shown in KB instead.
        double sizeMB = f.length() / 1024.0 / 1024.0;
        if (StringUtil.nround(sizeMB, 2) > 0) {
          map.put("txtSize", StringUtil.nround(sizeMB, 2) + " MB");
        } else {
          map.put("txtSize", StringUtil.nround(sizeMB * 1024, 2) + " KB");
        }
        map.put("txtPath", f.getName());
        map.put("path", f.getAbsolutePath());
        map.put("img", f.getPath().replace(".zip", ".png"));

        // A file on disk gets a synthetic entity with id -1. The binder and the delete handler use
        // that id to treat the row as a finished local archive.
        DownloadEntity entity = new DownloadEntity();
        entity.id = -1;
        entity.pDestinationFile = f.getPath();
        map.put("entity", entity);

        dataList.add(map);
        Log.d(TAG, "initData fileName=" + f.getName());
      }
    }
    if (dataList.size() > 0) {
      tv_empty_tip.setVisibility(View.GONE);
    } else {
      tv_empty_tip.setVisibility(View.VISIBLE);
    }
  }

  public void onClickAdd(View v) {
    Intent intent = new Intent();
    intent.setClass(this, OffLineOpenMapChoiceActivity.class);
    Log.d(TAG, "mapName=" + mMapType.name());
    intent.putExtra("mapType", mMapType.name());
    // Request code 100 is the one onActivityResult accepts.
    startActivityForResult(intent, 100);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Also reached directly from initData(Bundle), which passes the launch intent as the result
    // data.
    if (resultCode == RESULT_OK && requestCode == 100) {
      int zoom_min = data.getIntExtra("zoomMin", 1);
      int zoom_max = data.getIntExtra("zoomMax", 1);
      String cnName = data.getStringExtra("name");
      // The result must carry a "box", because its bounds are read unconditionally further down.
      BoundingBoxE6 b = (BoundingBoxE6) data.getSerializableExtra("box");

      Log.d(TAG, "onActivityResult name=" + cnName);

      // This name becomes both the archive and temp folder name, and initData() later splits it on
      // "_". If the area name itself contains "_", the parts shift.
      String name = cnName + "_" + mMapType.name() + "_" + zoom_min + "_" + zoom_max;

      /*************** 需要添加一个数据进去 ************/
      DownloadEntity de;
      // The screen density is capped at 1.5 and used as the scale parameter of two tile templates:
      // a density of 3.0 becomes 1.5, while 1.0 stays 1.0.
      float dpi = getResources().getDisplayMetrics().density;
      if (dpi > 1.5f) {
        dpi = 1.5f;
      }
      // 地图服务器地址
      String pServerURL = "";

      // Each template holds three %d placeholders for zoom, x and y. A map type not listed here
      // leaves the address empty.
      switch (mMapType) {
      case GoogleSatelliteMap:
        pServerURL = "http://mt2.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + dpi + "&z=%d&x=%d&y=%d&.png";
        break;
      case OpenStreetMap:
        pServerURL = "http://b.tile.openstreetmap.org/%d/%d/%d.png";
        break;
      case LandCoverMap:
        pServerURL = "http://mt2.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + dpi + "&z=%d&x=%d&y=%d&.png";
        break;
      case IntentionMap:
        pServerURL = Constants.INTENTION_TILE_SERVER + "%d/%d/%d.png";
        break;
      }
      Log.d(TAG, "pServerURL=" + pServerURL);

      // 目标压缩文件地址
      String pDestinationFile = rootPath + "/" + name + ".zip";

      // 临时文件夹
      String pTempFolder = rootPath + "/" + name;

      // intentionMap的层级下移3级，最小为1，最大为15
      if (mMapType == IMapActivity.MapType.IntentionMap) {
        // Picking levels 2 to 20 gives -1 to 17, clamped to 1 to 15. The name was built before
        // this step, so the archive name keeps the levels as picked.
        zoom_min = zoom_min - 3;
        zoom_max = zoom_max - 3;
        if (zoom_min < 1) {
          zoom_min = 1;
        }
        if (zoom_max > 15) {
          zoom_max = 15;
        }
      }

      de = new DownloadEntity();
      de.name = name;
      // 地图服务器地址
      de.pServerURL = pServerURL;
      // 目标压缩文件地址
      de.pDestinationFile = pDestinationFile;
      // 临时文件夹
      de.pTempFolder = pTempFolder;
      // zoom最小级别
      de.pMinZoom = zoom_min;
      // zoom最大级别
      de.pMaxZoom = zoom_max;
      // box全下载经纬度
      de.pNorth = b.getLatNorthE6() * 1e-6;
      de.pWest = b.getLonWestE6() * 1e-6;
      de.pSouth = b.getLatSouthE6() * 1e-6;
      de.pEast = b.getLonEastE6() * 1e-6;
      // 地图类型
      de.mapType = mMapType.name();
      // Only the record is inserted here. The rebuilt list binds a row whose id has no task, and
      // the binder starts the download there.
      DBHelperOpenDownload dbh = new DBHelperOpenDownload(this);
      dbh.insertMain(de);
      dbh.close();

      initData();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void handleIntent(Intent intent) {
    super.handleIntent(intent);
    // Enum.valueOf throws if the "mapType" extra is missing or is not a constant name, so every
    // caller must pass one.
    mMapType = IMapActivity.MapType.valueOf(intent.getStringExtra("mapType"));
  }

  /**
   * 初始化UI
   */
  @Override
  public void initView() {
    tv_title = findViewById(R.id.tv_title);
    tv_empty_tip = findViewById(R.id.tv_empty_tip);
    // 实例化列表
    listView = findViewById(R.id.listView);

    // Tapping a row shows or hides its button bar.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View buttomView = view.findViewById(R.id.layoutButtom);
        if (buttomView != null) {
          if (buttomView.getVisibility() == View.VISIBLE) {
            buttomView.setVisibility(View.GONE);
          } else {
            buttomView.setVisibility(View.VISIBLE);
          }
        }
      }
    });
  }

  /**
   * 初始化数据
   */
  @Override
  public void initData(Bundle bundle) {
    String title = "";
    switch (mMapType) {
    case GoogleSatelliteMap:
      title = getString(R.string.off_line_google_map_title);
      break;
    case OpenStreetMap:
      title = getString(R.string.off_line_open_street_map_title);
      break;
    case LandCoverMap:
      title = getString(R.string.off_line_land_cover_map_title);
      break;
    case IntentionMap:
      title = getString(R.string.off_line_intention_map_title);
      break;
    }
    // 初始化标题栏
    new TitleBarUtils(this).setTitle(title).setDefaultLeftImageListener();

    // rootPath must be set before initData() runs below, or the list stays empty.
    getRootPath();

    /**
     * listView
     */
    adapter = new SimpleAdapter(this, dataList, // 数据来源
        R.layout.item_open_offline_list, // 调用自定义布局
        // 动态数组中的数据源的键对应到自定义布局的组件
        new String[] {"txtContent", "txtTime", "txtPath", "txtSize", "txtLevel", "entity"},
        new int[] {R.id.txtContent, R.id.txtTime, R.id.txtPath, R.id.txtSize, R.id.txtLevel, R.id.layoutButtom});

    // 数据装饰者
    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

      // Returning false for every other view leaves SimpleAdapter to set the text.
      @Override
      public boolean setViewValue(View view, Object data, String textRepresentation) {

        // 绑定layoutButtom里面的按钮
        if (view.getId() == (R.id.layoutButtom)) {
          // Row views are recycled, so the listeners are set again on every bind and capture that
          // bind's entity.
          final DownloadEntity entity = (DownloadEntity) data;
          final Button btnStartStop = view.findViewById(R.id.btnStartStop);
          final Button btnSend = view.findViewById(R.id.btnSend);
          final Button btnDelete = view.findViewById(R.id.btnDelete);
          final Button btnView = view.findViewById(R.id.btnView);
          final View line_stop = view.findViewById(R.id.line_stop);
          final TextView txtProgress = view.findViewById(R.id.txtProgress);
          final ProgressBar progressBar = view.findViewById(R.id.progressBar1);
          final LinearLayout pbarLayout = view.findViewById(R.id.ll_pbar);

          btnStartStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // When the entity has no task, the tap does nothing.
              Button btn = (Button) v;
              DownloadTask dtt = entity.task;
              // 如果任务存在，那么执行暂停还是执行开始？
              if (dtt != null) {
                if (!dtt.isPause()) {
                  // 暂停
                  Log.d(TAG, "暂停。。。。。。");
                  Log.d(TAG, "btnStartStop onClick taskList.size=" + taskList.size());
                  // The paused task stays in taskList so a rebind reattaches it instead of starting
                  // the download again. Resuming builds a new DownloadTask in its place because an
                  // AsyncTask can be executed only once.
                  Log.d(TAG, "btnStartStop onClick taskList.size=" + taskList.size());
                  dtt.pause(btn);
                } else {
                  // 开始
                  taskList.remove(dtt);
                  // The old task is removed before the new one is added, so findTaskByEntityId can
                  // only return the new one. The new task reports to this row's progress widgets.
                  DownloadTask dt = new DownloadTask(entity, progressBar, txtProgress);
                  dt.execute();
                  entity.task = dt;
                  btn.setText(R.string.pause);
                  Log.d(TAG, "继续。。。。。。");
                  taskList.add(dt);
                }
              }
            }
          });

          btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The preview image and the shared archive both use the FileProvider authority built
              // from the package name plus ".provider".
              File file = new File(entity.getpDestinationFile().replace(".zip", ".png"));
              Log.d(TAG, "view photo path=" + file.getPath());
              FileOpenUtils.openFile(OffLineOpenListActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            }
          });

          btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Toast.makeText(getBaseContext(), R.string.toast_opening_share, Toast.LENGTH_SHORT).show();
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              // The archive is shared as a content URI, not a file path, through a chooser.
              shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(OffLineOpenListActivity.this, getApplicationContext().getPackageName() + ".provider", new File(entity.pDestinationFile)));
              shareIntent.setType("application/zip");
              startActivity(Intent.createChooser(shareIntent, getString(R.string.choice_share_type)));
            }
          });

          btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              final String imgPath = entity.pDestinationFile.replace(".zip", ".png");
              Log.d(TAG, "delete entity.id=" + entity.id);
              DialogUtil.showTwoBtnDialog(OffLineOpenListActivity.this, null  ,
                  getString(R.string.are_you_sure_delete),
                  getString(R.string.btn_ok), getString(R.string.btn_cancel),
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // There are three cases. A local archive (id -1) loses its zip. A database
                      // record with a task has the task stopped, the record removed and its temp
                      // folder deleted. Anything else only shows a failure toast.
                      if (entity.id == -1) {
                        // 如果是本地文件
                        deleteFile(entity.pDestinationFile,imgPath);
                      } else if (entity.task != null) {
                        // With a null button, pause only saves the progress and cancels the
                        // download tools; the record is deleted just after.
                        entity.task.pause(null);
                        taskList.remove(entity.task);
                        // 这个实体是存在的，记得删除数据库
                        DBHelperOpenDownload dbh = new DBHelperOpenDownload(OffLineOpenListActivity.this);
                        dbh.deleteMain(entity.id);
                        dbh.close();

                        // 并且删除未删除完的文件tempfolder
                        deleteFile(entity.pTempFolder, imgPath);
                      } else {
                        Toast.makeText(OffLineOpenListActivity.this, R.string.toast_delete_failed,
                            Toast.LENGTH_SHORT).show();
                      }
                    }
                  },
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });

            }
          });
          // 如果id=-1则隐藏。
          if (entity.id == -1) {
            view.setVisibility(View.GONE);
            btnStartStop.setVisibility(View.GONE);
            line_stop.setVisibility(View.GONE);
            pbarLayout.setVisibility(View.GONE);
          } else {
            view.setVisibility(View.VISIBLE);
            btnStartStop.setVisibility(View.VISIBLE);
            line_stop.setVisibility(View.VISIBLE);
            pbarLayout.setVisibility(View.VISIBLE);

            // 默认显示暂停状态
            btnStartStop.setText(R.string.pause);

            Log.d(TAG, "setViewValue entity is not null.  id = " + entity.id + ", task=" + entity.task);
            // Binding runs on every row redraw, and initData builds fresh entities with no task.
            // So the static list is searched first, and a running or paused download is reused
            // instead of a second one being started.
            if (entity.task == null) {
              // 首先找一次查找当前任务是否存在
              DownloadTask dtt = findTaskByEntityId(entity.id);
              if (dtt != null) {
                // Gives the surviving task this row's new widgets, so its progress and the 900 and
                // 1000 handler messages reach the visible row.
                dtt.setProgress(progressBar, btnStartStop, txtProgress);
                if (dtt.isPause()) {
                  btnStartStop.setText(R.string.text_continue);
                }
                entity.task = dtt;
                Log.d(TAG, "重新载入界面，连接已有的下载进程成功. dtt.id=" + dtt.getEntityId());
              } else {
                // This branch is how a freshly inserted record starts downloading: the first bind
                // finds no task for its id.
                DownloadTask dt = new DownloadTask(entity, progressBar, txtProgress);
                entity.task = dt;
                dt.execute();
                taskList.add(dt);
                Log.d(TAG, "重新载入界面，连接下载进程失败，重新启动. dtt.id=" + dt.getEntityId());
              }
            }
          }

          return true;
        }
        return false;
      }
    });
    listView.setAdapter(adapter);
    // When launched with a "box" extra, the launch intent is handled as a selection result and a
    // download is queued at once; a recreated screen (bundle set) only lists it again.
    if (bundle != null || getIntent().getSerializableExtra("box") == null) {
      // 执行初始化
      initData();
      adapter.notifyDataSetChanged();
    } else {
      // 保存到数据库
      // 执行下载。然后下载完成，更新数据
      onActivityResult(100, RESULT_OK, getIntent());
    }
  }

  private void getRootPath() {
    // A map type not listed here leaves rootPath unset.
    switch (mMapType) {
    case GoogleSatelliteMap:
      rootPath = FileUtils.getOffLineGooglePath();
      break;
    case OpenStreetMap:
      rootPath = FileUtils.getOffLineOpenStreetPath();
      break;
    case LandCoverMap:
      rootPath = FileUtils.getOffLineLandCoverPath();
      break;
    case IntentionMap:
      rootPath = FileUtils.getOffLineIntentionPath();
      break;
    }

  }

  /**
   * Runs one download through OffLineDownTools off the UI thread. onPreExecute checks the network,
   * doInBackground runs the tools, and the tools' handler drives the button and progress.
   * onPostExecute then either drops the finished record or saves the progress reached.
   */
  public class DownloadTask
      extends AsyncTask<Void, Integer, Boolean> {
    DownloadEntity entity;
    /**
     * Worker count and path separator passed unchanged to OffLineDownTools.run.
     */
    final int pThreadCount = 5;
    final String pFileAppendix = "/";
    /**
     * Set in onPreExecute and read in doInBackground, which returns false at once when no network
     * was found.
     */
    private boolean isConnected = true;
    private boolean isPause = false;

    ProgressBar progress;

    TextView txtProgress;

    /**
     * Message 900 marks a lost network: the button offers continue again and the message text is
     * shown. Message 950 carries [downloaded, cached] and is passed on through publishProgress.
     * Message 1000 marks the button done and disables it.
     */
    OffLineDownTools odt = new OffLineDownTools(new Handler() {
      public void handleMessage(Message msg) {
        if (msg.what == 900) {
          // 网络断开
          if (btnPause != null) {
            btnPause.setText(R.string.text_continue);
            btnPause.setEnabled(true);
          }
          if (msg.obj != null) {
            ToastUtils.show(mContext, msg.obj.toString());
          }
        } else if (msg.what == 950) {
          int[] cpd = (int[]) msg.obj;
          // 更新进度
          publishProgress(cpd[0], cpd[1]);
        } else if (msg.what == 1000) {
          // 所有工作都完成了
          if (btnPause != null) {
            btnPause.setText(R.string.done);
            btnPause.setEnabled(false);
          }
        }
      }
    });
    /**
     * Null until pause or setProgress supplies a button, so the handler checks it first.
     */
    Button btnPause;

    public DownloadTask(DownloadEntity en, ProgressBar progress, TextView txtProgress) {
      this.entity = en;
      this.progress = progress;
      this.txtProgress = txtProgress;
    }

    /**
     * Marks the task paused, disables the given button, saves the bar's current value for the
     * record, then cancels the download tools. The task stays in taskList so a later bind can
     * reattach to it.
     */
    public void pause(Button btnPause) {
      // 停止下载
      this.isPause = true;
      this.btnPause = btnPause;
      if (btnPause != null) {
        btnPause.setText("暂停中");
        btnPause.setEnabled(false);
      }
      // 更新目录到数据库
      if (progress != null) {
        DBHelperOpenDownload dbh = new DBHelperOpenDownload(OffLineOpenListActivity.this);
        dbh.updateMain(entity.id, progress.getProgress());
        dbh.close();
      }
      odt.cancel();
    }

    public boolean isPause() {
      return this.isPause;
    }

    /**
     * 每次重新加载，则需要将当前进度条丢入task中
     */
    public void setProgress(ProgressBar progress, Button btnPause,
        TextView txtProgress) {
      this.progress = progress;
      this.btnPause = btnPause;
      this.txtProgress = txtProgress;
    }

    /**
     * Returns 0 when the task has no entity.
     */
    public int getEntityId() {
      if (entity != null) {
        return entity.id;
      } else {
        return 0;
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      if (!isConnected) {
        return false;
      }
      // 开始执行任务
      Log.d(TAG, "开始下载.....");
      // The boolean from OffLineDownTools.run decides the branch in onPostExecute: true means the
      // archive is complete.
      return odt.run(entity.pServerURL, entity.pDestinationFile, entity.pTempFolder, pThreadCount, pFileAppendix,
          entity.pMinZoom, entity.pMaxZoom, entity.pNorth, entity.pSouth, entity.pEast, entity.pWest, entity.getMapType());
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // 判断网络是否可用
      ConnectivityManager connectivityManager =
          (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      // This is null when no network is active.
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if ((info == null) || (!info.isAvailable())) {
        isConnected = false;
        // Resets the row's bars to zero before doInBackground gives up.
        publishProgress(0, 0);
        ToastUtils.show(OffLineOpenListActivity.this, getString(R.string.toast_no_net_connected));
      } else {
        isConnected = true;
      }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      if (progress != null) {
        // values[0] sets the main bar and the percent label (42 shows "42%"), and values[1] sets
        // the secondary bar.
        int downloaded = values[0];
        progress.setProgress(downloaded); // 下载了多少
        progress.setSecondaryProgress(values[1]); // 已经缓存多少
        // 下载的进度单独在页面侧面显示一个百分比进度
        txtProgress.setText(downloaded + "%");
      }
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      Log.d(TAG, "onPostExecute taskList.size=" + taskList.size());
      // A paused task stays listed so rebinding its row shows continue instead of starting a
      // duplicate download.
      if (!isPause) {
        taskList.remove(this);
      }
      Log.d(TAG, "onPostExecute removed taskList.size=" + taskList.size());
      // On success the database record is deleted and the list rebuilt, so the finished zip
      // reappears as a local row with id -1.
      if (result == true) {
        // 1.删除数据库的数据
        DBHelperOpenDownload dbh = new DBHelperOpenDownload(OffLineOpenListActivity.this);
        dbh.deleteMain(entity.id);
        dbh.close();
        // 2.执行initData
        initData();
        adapter.notifyDataSetChanged();
        Log.d(TAG, "任务结束！下载数据成功结束！删除download data id=" + entity.id);
      } else {
        // 如果是被意外结束的话，那么需要执行数据更新，更新到当前的进度
        if (progress != null) {
          DBHelperOpenDownload dbh = new DBHelperOpenDownload(OffLineOpenListActivity.this);
          dbh.updateMain(entity.id, progress.getProgress());
          dbh.close();
          Log.d(TAG, "任务结束！暂停任务 id=" + entity.id + ", progress=" + progress.getProgress());
        }
      }
    }
  }

  /**
   * Takes the target path in params[0] and the preview image path in params[1], deletes them as
   * deleteFile does, then reloads the list on the UI thread.
   */
  private class DeleteTask
      extends AsyncTask<String, Void, Boolean> {
    /**
     * Separate from the activity's pd field, so mHandler never dismisses this dialog.
     */
    ProgressDialog pd ;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
       pd = ProgressDialog.show(OffLineOpenListActivity.this, null, getString(R.string.pdialog_msg_deleting));
    }
    @Override
    protected Boolean doInBackground(String... params) {
      try {
        String s = params[0];
        Log.d(TAG, "DeleteTask doInBackground=" + s+ ", imgPath=" + params[1]);
        File file = new File(s);
        if (file.isDirectory()) {
          FileUtils.deleteDir(file);
        } else {
          file.delete();
        }
        new File(params[1]).delete();
        return true;
      } catch (Exception e) {

      }
      return false;
    }
    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (pd != null) {
        pd.dismiss();
      }
      initData();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  @Override
  public int getContentViewId() {
    return R.layout.activity_open_offline_list;
  }
}
