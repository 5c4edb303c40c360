/*
 * Runs an AR screen that measures a tree's height and its diameter at breast height, classifies
 * the plant from a camera frame, and stores each result with location and time in a local SQLite
 * table. onCreate checks the device, sets up the ARCore session and wires the buttons. Tapping a
 * detected plane places a base node, and the slider stretches that node to the height in
 * centimeters. In diameter mode, onUpdateFrame gathers confident point-cloud points in a thin
 * height band near the base and fits a circle to them. Saving snapshots the latest frame, runs
 * recognition on a worker thread, then opens a dialog that writes the row.
 */
package cn.seltalor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.seltalor.helper.MyDBOpenHelper;
import cn.seltalor.helper.PermissionHelper;

import com.baidu.aip.imageclassify.AipImageClassify;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.NotYetAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;
import com.syvetia.gvg.R;

import java.io.ByteArrayOutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * The mode flags, the base node and the running measurements live in fields shared by the tap
 * listener, the slider listener and the per-frame callback. All of these run on the UI thread;
 * only the recognition request runs on its own thread.
 */
public class ForestMeasureActivity extends AppCompatActivity {

    /**
     * Compared against the device's OpenGL ES version string, which is parsed as a double; for
     * example "3.1" passes and "2.0" fails.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;
    
    // 定义一个纳秒攒1秒的值，主要用于求FPS的换算
    private static final long mulSecondToNanoSecond = 1000l * 1000l * 1000l;
    // 用于分类
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    // 用于float转换
    private DecimalFormat form_numbers = new DecimalFormat("#0.000 m");
    //上升参数
    private float upDistance = 0;
    //第一个锚点
    private Anchor anchor1 = null;
    //第二个锚点
    private Anchor anchor2 = null;
    //Anchorlist
    List<AnchorNode> anchorNodes = new ArrayList<>();
    // 渲染目标锚点图标
    private ModelRenderable andyRenderable;
    //选择高度or选择胸径 控制变量
    private boolean measure_height = true;
    /**
     * These two flags select what a tap and each frame do. Height mode has measure_height true.
     * Diameter mode has measure_DBH true, and only then does onUpdateFrame collect points.
     * Pressing save clears both flags, so point collection stops.
     */
    private boolean measure_DBH = false;
    // 保存记录数组
    private ArrayList<String> arl_saved = new ArrayList<>();
    
    // 红色渲染部件
    private ModelRenderable redSphereRenderable;
    /**
     * Filled in asynchronously by drawLine once its material is ready, so it may still be null
     * when first read.
     */
    private ModelRenderable lineRenderable;
    private ModelRenderable myRenderable;
    /**
     * The base node of the current tree. The slider stretches it vertically, and its world
     * position is the centre that the diameter filter measures points against.
     */
    private AnchorNode myanchornode;
    /**
     * The hit from the latest plane tap. ascend builds its raised anchor from this hit's trackable
     * and pose, so it needs at least one tap first.
     */
    private HitResult myhit;
    // AR的fragment
    private ArFragment arFragment;
    // 当前相机画面（用于智能识别）
    private byte[] arImage;
    // 保存到相册的图片名
    private String imageName;
    // 进度条上方提示信息
    private TextView text;
    // 高度(米)
    private float fl_measurement = 0;
    // 胸径(米)
    private float DBH_measurement = 0;


    /**
     * Holds the recognition result as a JSON array string. It stays empty when no frame was
     * captured or recognition failed, and the save dialog may overwrite it with edited text.
     */
    private String AIMessage = "";

    //点云数据结构
    private AccumulatedPointCloud mAccumulatedPointCloud;
    //点云显示
    private PointCloudNode mPointCloudNode;
    //世界坐标到屏幕像素转换器
    private WorldToScreenTranslator mWorldToScreenTranslator;
    //跟踪状态
    private TrackingState mTrackingState;
    /**
     * The latest tracking state, failure reason, feature count and frame rate are stored here on
     * every frame by onUpdateFrame.
     */
    private TrackingFailureReason mTrackingFailureReason;
    /**
     * Nanosecond timestamp of the previous frame; it starts at 0, so the first computed rate uses
     * the whole timestamp as its interval.
     */
    private long previousTimestamp = 0;
    private int mNumberOfFeatures=0;
    private double mUpdateRate = 0.0;
    /**
     * 高度调节条
     */
    private SeekBar sk_height_control;
    /**
     * 选择胸径按钮
     * 选择高度按钮
     * 保存按钮
     * 分享按钮
     */
    private Button btn_DBH, btn_height, btn_save;
    private ImageButton btn_share;

    /**
     * Taken from the helper each time a row is saved, and kept in this field afterwards.
     */
    private SQLiteDatabase db;
    private LocationManager lm;

    /**
     * Opens "Forest.db" at schema version 1; saveData inserts into its "parameter" table.
     */
    private MyDBOpenHelper myDBHelper;
  
    private static final String TAG = ForestMeasureActivity.class.getSimpleName();

    /**
     * The setup order matters. The device check may finish the activity and return before any view
     * exists. setContentView must run before the fragment and views are looked up. The session is
     * set up after the frame listener is registered but before the point-cloud node is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // An unsupported device has already been finished by the check, so the rest of the setup
        // is skipped.
        if (!checkIsSupportedDeviceOrFinish(this)) {
            return;
        }
        // The permission requests are asynchronous; setup continues without waiting for the user's
        // answer.
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this);
        }
        if(!PermissionHelper.hasGPSPermission(this)){
            PermissionHelper.requestGPSPermission(this);
        }

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // If GPS is off, a toast is shown and the system location settings screen is opened. Setup
        // continues either way, and saveData later falls back to zero coordinates when no location
        // is known.
        boolean ok = isGpsAble(lm);
        if (!ok) {
            Toast.makeText(this, "请打开GPS~", Toast.LENGTH_SHORT).show();
            openGPS();
        }

        // The name and version passed here decide which database file and schema version the
        // helper opens.
        myDBHelper=new MyDBOpenHelper(this,"Forest.db",null,1);

setContentView(R.layout.activity_seltalor);

        // This policy turns off StrictMode's checks on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());

        //设置当前视图状态的监听器，在当前视图中绘制屏幕像素点
        arFragment = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.ux_fragment);


        // onUpdateFrame runs once per scene update and drives tracking display, frame capture and
        // diameter fitting.
        arFragment.getArSceneView()
                .getScene()
               .addOnUpdateListener(this::onUpdateFrame);

       // A failed setup only shows a toast; the activity keeps running without the configured
       // session.
       initSession(this);
        //点云

        mPointCloudNode = new PointCloudNode(this);
        // The point-cloud node is attached to the scene so it renders along with the other scene
        // nodes.
        arFragment.getArSceneView().getScene().addChild(mPointCloudNode);


        // Projects world points to image pixels so getScreenPixel can read each point's colour.
        mWorldToScreenTranslator = new WorldToScreenTranslator();
        
      //findViewById
       text=findViewById(R.id.text);
       sk_height_control=findViewById(R.id.sk_height_control);
       btn_height=findViewById(R.id.btn_height);
        btn_save=findViewById(R.id.btn_save);
        btn_DBH=findViewById(R.id.btn_DBH);
        btn_share=findViewById(R.id.btn_share);
        // The slider stays disabled until a base is tapped or diameter mode is chosen with a base
        // already placed.
        sk_height_control.setEnabled(false);
        //设置各按钮的监听器
        btn_DBH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh accumulator discards points from any earlier diameter attempt, so each
                // press starts the fit from zero.
                mAccumulatedPointCloud=new AccumulatedPointCloud();
                mAccumulatedPointCloud.clearNumberOfFeatures();
                measure_height = false;
                measure_DBH = true;
                DBH_measurement = 0;
                //唤醒rangebar，方便高度调整
                if (myanchornode != null) {
                    sk_height_control.setEnabled(true);
                    // A progress of 130 means 130 cm. The slider listener turns that into 1.3 m
                    // and centres the point band there; setting fl_measurement right after keeps
                    // the same value.
                    sk_height_control.setProgress(130);
                    fl_measurement = 1.3f;
                    text.setText(R.string.move_around);
                } else {
                    text.setText(R.string.click_base);
                }
            }
        });
        //选择高度监听器，清除前次数据，重开
        btn_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetLayout sets the slider to 10, which makes the listener set fl_measurement
                // to 0.1. The assignment two lines below then brings it back to 0, so save refuses
                // until the user measures.
                resetLayout();
                measure_height = true;
                fl_measurement = 0;
                measure_DBH=false;
               // This restores a 10 m range, in case the slider widened itself on an earlier
               // measurement.
               sk_height_control.setMax(1000);
                text.setText(R.string.click_base);
            }
        });
        //保存监听器
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both modes stops onUpdateFrame from adding points while the dialog is
                // open.
                measure_height = false;
                measure_DBH = false;
                //保存
                Runnable save = () -> {
                    if (fl_measurement != 0) {
                        saveDialog();
                    } else {
                        Toast.makeText(ForestMeasureActivity.this, R.string.make_measure, Toast.LENGTH_SHORT).show();
                    }
                };
                //拍照识别
                byte[] pic = arImage;
                // The frame is copied into a local before the thread starts, because onUpdateFrame
                // replaces arImage on every frame.
                if (pic != null) {
                    text.setText("初始化智能识别");
                    // The request runs off the UI thread; the save dialog follows its result.
                    new Thread(() -> {
                        // A new client is built for each save. The connection timeout is 3 s and
                        // the socket timeout is 30 s, which bounds how long the dialog can be
                        // delayed.
                        AipImageClassify client = new AipImageClassify(APP_ID, API_KEY, SECRET_KEY);
                        client.setConnectionTimeoutInMillis(3000);
                        client.setSocketTimeoutInMillis(30000);
                        // This blocks the worker thread and returns an empty string on any
                        // failure, so the UI callback always runs.
                        String message = plant(client, pic);
                        runOnUiThread(() -> {
                            if (isDestroyed()) {
                                return;
                            }
                            // The callback returns early if the activity was destroyed while the
                            // request ran, so no view is touched after that.
                            AIMessage = message;
                            if (AIMessage!="")
                                text.setText(AIMessage);
                            // The dialog opens only after recognition finishes, so the dialog
                            // shows the fresh AIMessage and image name.
                            save.run();
                        });
                    }).start();
                } else {
                    // When no frame has been captured yet, the save skips recognition and goes
                    // straight to the dialog check.
                    save.run();
                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Each saved line is joined with a newline, and trim drops the trailing one. Two
                // records give "A\nB".
                if (arl_saved.size()>0){
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String message = "";
                    for (String mess : arl_saved) {
                        message += mess;
                        message += "\n";
                    }
                    message = message.trim();
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Forest Watch");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, "Share via"));
                }
                else {
                    Toast.makeText(ForestMeasureActivity.this, R.string.save_measure, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //调节高度，到达上限时扩大量程
        sk_height_control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in centimeters and fl_measurement is in meters. For example, 130
                // gives 1.3 m, shown as "1.300 m".
                upDistance = progress;
                fl_measurement = upDistance / 100;
                text.setText(getResources().getString(R.string.Height) + ": " + form_numbers.format(fl_measurement));
                // A screen rebuilt after a turn restores the slider before any base is placed.
                if (myanchornode != null) {
                    // The base model's vertical scale is progress / 10, so 130 stretches it by 13
                    // while x and z stay at 1.
                    myanchornode.setLocalScale(new Vector3(1, upDistance / 10, 1));
                }
                // Reaching the end doubles the range, for example from 1000 to 2000, and sets the
                // same progress again. That call re-enters this listener, which finds the slider
                // no longer at its maximum. The slider is then disabled for one second so a
                // continuing drag does not jump.
                if (progress == seekBar.getMax()) {
                    sk_height_control.setEnabled(false);
                    seekBar.setMax(progress * 2);
                    sk_height_control.setProgress(progress);
                    //划至边界的时候 禁用1秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sk_height_control.setEnabled(true);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //绘制模组
        drawModel();
    }

    /**
     * Initializes an AR session with ARCore and attaches it to the AR fragment.
     * Failures are reported through a Toast.
     *
     * @param context Activity or Application context, required to check if AR is present.
     */
    private void initSession(Context context) {
        // An empty message after the try means success. Any other value is shown as a centred
        // toast and also logged.
        Exception exception = new Exception();
        String message = "Session resume failed";
        // 让ARCore知道我们要使用共享摄像头
        try {
            // Requesting the shared camera feature lets the app read camera images alongside
            // ARCore tracking.
            Session session = new Session(context, EnumSet.of(Session.Feature.SHARED_CAMERA));
            // 过滤拿到我们我们需要的FPS的CameraConfig
            CameraConfigFilter filter = new CameraConfigFilter(session);
            // 通过setTargetFps来筛选出我们最终需要的CameraConfig
            filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30));
            // 通过上面的FPS的过滤后，获取所有他支持的CameraConfig
            List<CameraConfig> supportedCameraConfigs = session.getSupportedCameraConfigs(filter);
            
                Log.i(TAG, "Size of supported CameraConfigs list is " + supportedCameraConfigs.size());

                // The camera config is chosen and set while the session is paused, then the
                // session is resumed before it is configured.
                session.pause();
            // 取出第一个CameraConfig
            CameraConfig cameraConfig = supportedCameraConfigs.get(0);
            // 我们选择ImageSize最大的一个CameraConfig
            for (int i = 1; i <supportedCameraConfigs.size(); i++) {
                // This keeps the config with the tallest image. For heights 480, 720 and 1080 the
                // 1080 config wins, and ties keep the earlier one. An empty list throws at get(0),
                // which the generic catch turns into a toast.
                if (supportedCameraConfigs.get(i).getImageSize().getHeight() > cameraConfig
                        .getImageSize()
                        .getHeight()) {
                    cameraConfig = supportedCameraConfigs.get(i);
                        Log.i(TAG, "Index of CameraConfigs list is " + i);

                }
            }
            // 设置我们选择的CameraConfig
            session.setCameraConfig(cameraConfig);
            // The settings below use the latest camera image as the update mode and auto focus.
            // They also enable HDR light estimation and detection of both horizontal and vertical
            // planes.
            session.resume();
            Config config = session.getConfig();
            config.setFocusMode(Config.FocusMode.AUTO);
            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
            config.setLightEstimationMode(Config.LightEstimationMode.ENVIRONMENTAL_HDR);
            config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
            session.configure(config);

            // Handing the session to the scene view replaces the fragment's default session, so
            // frames come from this configuration.
            arFragment.getArSceneView().setupSession(session);
            // Clearing the message marks success, so no toast is shown.
            message = "";
        } catch (UnavailableDeviceNotCompatibleException e) {
            //不支持AR
            message =getResources().getString(R.string.not_support_AR);
        } catch (UnavailableArcoreNotInstalledException e) {
            //请安装ARCore
            message=getResources().getString(R.string.install_ARCore);
        } catch (UnavailableSdkTooOldException e) {
            message = "Please update ARCore";         //请升级ARCore
        } catch (UnavailableApkTooOldException e) {
            message = "Please update this app";      // 请升级这个app
        } catch (CameraNotAvailableException e) {
            // 相机不可用时保留默认提示
        }catch (Exception e){
            message = e.toString();
        }

        if (message != ""  ) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        Log.e("initSession", message);
    }

 // 判断出GPS是否开启了
    private boolean isGpsAble(LocationManager lm) {
        // Only the GPS provider is checked; network location alone still counts as off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

 // 程序里打开GPS

    private void openGPS() {
    // The settings screen is started for a result with request code 0, but no handler for that
    // result appears here.
    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }


    /**
     * Runs on a worker thread, so each status update is posted to the UI thread. The frame bytes
     * are decoded, rotated and saved to the gallery, which records imageName. Then the unrotated
     * bytes are sent to plant detection. Any exception is logged and yields an empty string.
     */
    private String plant(AipImageClassify client,  byte[] pic){
        String result="";
        try{
            // 传入可选参数调用接口
            HashMap<String, String> options = new HashMap<String, String>();
            // With "baike_num" set to "0", the request asks for no extra encyclopedia entries with
            // each result.
            options.put("baike_num", "0");
            runOnUiThread(() -> text.setText("获取图片"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);

            // 旋转bitmap
            Matrix m = new Matrix();
            // The 90° turn makes the saved picture portrait, matching how imageToBitmap rotates
            // frames for pixel lookup.
            m.setRotate(90);

            Bitmap bitmap_new = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            runOnUiThread(() -> text.setText("保存图片"));
           imageName = Utils.saveBitmapToGallery(this,bitmap_new);
            runOnUiThread(() -> text.setText("识别图片"));

            // The original bytes are sent, not the rotated bitmap, so rotation affects only the
            // saved gallery image.
            JSONObject res = client.plantDetect(pic, options);
            Log.d("plant", res.toString(2));
            // Only the "result" array is kept, as its JSON text; a reply without it throws and
            // falls back to "".
            result = res.getJSONArray("result").toString();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("plant", e.toString());
        }
        return result;

    }

    //ArCoreAp 逐帧	更新渲染
    private void onUpdateFrame(FrameTime frameTime) {
        // The fragment's own update must run first so that plane detection and taps keep working.
        arFragment.onUpdate(frameTime);
        Frame frame = arFragment.getArSceneView().getArFrame();
        // There is no frame until the session has produced one.
        if (frame == null) {
            // Without a frame there is no camera, timestamp or image to read.
            return;
        }
        Camera camera = frame.getCamera();
        //FPS计算：等于1秒除以1帧到帧的时间差
        long timestamp = frame.getTimestamp();
        long difTime = timestamp - previousTimestamp;
        // The rate is one second in nanoseconds divided by the frame interval. An interval of
        // 33,333,333 ns gives about 30 updates per second.
        double updateRate = (double) mulSecondToNanoSecond / difTime;
        previousTimestamp = timestamp;
        //跟踪状态监控，测多点跟踪状态
        TrackingState trackingState = camera.getTrackingState();
        TrackingFailureReason failureReason = camera.getTrackingFailureReason();
        displayTrack(trackingState, failureReason);

        Pose pose = frame.getAndroidSensorPose();
        double rx = pose.qx();
        double ry = pose.qy();
        double rz = pose.qz();
        double rw = pose.qw();
        double ax = pose.tx();
        double ay = pose.ty();
        double az = pose.tz();


        try {
            // The tracking values are stored before the image is acquired, so they are recorded
            // even when no camera image is ready yet.
            mTrackingState = trackingState;
            mTrackingFailureReason = failureReason;
            mUpdateRate = updateRate;

            // This throws NotYetAvailableException during the first frames, which skips the rest
            // of this frame.
            Image image = frame.acquireCameraImage();
            Bitmap bitmap = imageToBitmap(image);
            // The raw frame is kept for recognition on save. The image is then closed, because
            // ARCore allows only a few acquired camera images at once.
            arImage = Utils.imageToByteArray(image);
            image.close();

            // Points are collected only in diameter mode after a base has been placed, because the
            // band and distance filters are measured from the base node.
            if (measure_DBH && myanchornode != null) {
                // The count is read once before the loop, so the on-screen count and the fit
                // threshold lag behind the points appended during this frame.
                int numberOfFeatures = mAccumulatedPointCloud.getNumberOfFeatures();
                mNumberOfFeatures = numberOfFeatures;

                // Each point takes four floats: x, y, z, then confidence. A buffer limit of 400
                // therefore holds 100 points.
                PointCloud pointCloud = frame.acquirePointCloud();
                IntBuffer ids = pointCloud.getIds();
                FloatBuffer points = pointCloud.getPoints();

                for (int i = 0; i < points.limit() / 4; i++) {

                        float px = points.get(i * 4);
                        float py = points.get(i * 4 + 1);
                        float pz = points.get(i * 4 + 2);
                        float confidence = points.get(i * 4 + 3);

                        // Points below 0.5 confidence are dropped before any projection or colour
                        // lookup.
                        if (confidence < 0.5) {
                            continue;
                        }

                        int id = ids.get(i);          // 点云编号
                        Vector3 color = getScreenPixel(new float[]{px, py, pz}, bitmap);  // 点云RGB颜色
                        Vector3 base = myanchornode.getWorldPosition();                 // 目标植物底部世界坐标

                        // A point is skipped when it falls outside the camera image, when its id
                        // is outside the accepted range, or when it lies more than 2 m from the
                        // base along x or z.
                        if (color == null || !(id >= 0 && id <= 26000000) || (Math.abs(px - base.x) > 2)  || (Math.abs(pz - base.z) > 2) ) {
                            continue;
                        }
                        // The band is the breast height ±0.05 m above the base. At 1.3 m, points
                        // must lie between base.y + 1.25 and base.y + 1.35; the fallback band is
                        // the same 1.25–1.35 when the height is 0.
                        float delta = 0.05f;
                        float maxOffset = (fl_measurement != 0) ? fl_measurement + delta : 1.35f; // 点的高度上限
                        float minOffset = (fl_measurement != 0) ? fl_measurement - delta : 1.25f; // 点的高度下限
                        if (py > base.y + maxOffset || py < base.y + minOffset) {                     // 筛掉胸径以上和胸径以下的点，减轻不相关点的计算量
                            continue;
                        }

                    // Each kept point is added to the accumulator along with its RGB colour, so
                    // the fit below uses every point gathered since diameter mode began.
                    mAccumulatedPointCloud.appendPointCloud(id, px, py, pz, color.x, color.y, color.z);
                    text.setText(getResources().getString(R.string.num_features)
                            + String.format(Locale.US, ":%06d", numberOfFeatures));

                        // 拟合运算需要一定数量的点，默认大于20个点尝试拟合
                        if (numberOfFeatures > 20) {
                            // The fit is rerun after every accepted point once more than 20
                            // features were counted, so the latest displayed diameter reflects all
                            // points so far.
                            float radius = circleLeastFit(); //计算拟合出来的圆的半径
                            // The negated test also rejects NaN, which a degenerate fit produces.
                            if (!(radius > 0)) {   // 若计算失败，则跳过
                                continue;
                            }
                            // The diameter is twice the fitted radius; a radius of 0.15 m gives
                            // 0.300 m.
                            float dbh = radius * 2;
                            text.setText(getResources().getString(R.string.DBH)
                                    + String.format(Locale.US, ":%.3f m", dbh));
                            DBH_measurement = dbh;
                        }
                    }
                // The buffers belong to the point cloud, so it is released only after the loop.
                pointCloud.release();
                }

        } catch (NotYetAvailableException e) {
            // Missing camera images are common at session start; the frame is simply skipped and
            // the next one tries again.
            Log.d(TAG, "onUpdateFrame: Something is wrong.");
            e.printStackTrace();
        }

    }

    //根据上面收集的跟踪状态实时展示状态信息
    private void displayTrack(TrackingState trackingState, TrackingFailureReason failureReason) {
        // PAUSED disables only the height button; the diameter button keeps whatever state it had
        // before.
        if (trackingState == TrackingState.PAUSED) {      // 暂停时不允许测量
            btn_height.setEnabled(false);
        } else if (trackingState == TrackingState.STOPPED) { // 停止时不给任何反应

        } else if (trackingState == TrackingState.TRACKING) {
            btn_height.setEnabled(true);
            btn_DBH.setEnabled(true);
        } else {
            String text = getResources().getString(R.string.finding_ground);
            btn_height.setEnabled(false);
            btn_DBH.setEnabled(false);
        }

        String trackMode = "ERROR?";      // 跟不上时给出错误提示
        if (failureReason == TrackingFailureReason.BAD_STATE) {
            trackMode = "BAD STATE";
        } else if (failureReason == TrackingFailureReason.CAMERA_UNAVAILABLE) {
            trackMode = "CAMERA_UNAVAILABLE";
        } else if (failureReason == TrackingFailureReason.EXCESSIVE_MOTION) {
            trackMode = "FAST MOTION";
        } else if (failureReason == TrackingFailureReason.INSUFFICIENT_FEATURES) {
            trackMode =  "LOW FEATURES";
        } else if (failureReason == TrackingFailureReason.INSUFFICIENT_LIGHT) {
            trackMode ="LOW LIGHT";
        } else if (failureReason == TrackingFailureReason.NONE) {
            trackMode =  getResources().getString(R.string.choose_parameter);
        }
        // 若没在跟踪，则显示跟踪状态信息
        if (trackingState != TrackingState.TRACKING) {
            // The failure text replaces the prompt only while tracking is lost, so normal
            // instructions stay visible during tracking.
            text.setText(trackMode);
        }
    }

    /**
     * The frame is converted to NV21, compressed to JPEG at quality 100, decoded, then turned 90°.
     * A 640×480 frame comes out as 480×640, which is the size getScreenPixel projects into.
     */
    private Bitmap imageToBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // NV21: the Y plane followed by interleaved V/U chroma, whatever the planes' strides.
        byte[] nv21bytes = Utils.YUV_420_888toNV21(image);

        // YuvImage accepts only NV21 or YUY2 here, which is why the planes are repacked first.
        YuvImage yuvImage = new YuvImage(nv21bytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
        byte[] array = stream.toByteArray();

        // The JPEG round trip is how the YUV data becomes an ARGB bitmap whose pixels getPixel can
        // read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

        // 旋转bitmap
        Matrix m1 = new Matrix();
        m1.setRotate(90);
        Bitmap bitmap_new = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m1, true);

        return bitmap_new;
    }


    /**
     * 将世界坐标的点投影到相机画面上，取该像素的颜色
     *
     * @param point 测量点
     * @param bitmap 当前相机画面
     * @return 像素点RGB颜色，超出画面时返回null
     */
    private Vector3 getScreenPixel(float[] point, Bitmap bitmap) throws NotYetAvailableException {
        // The projection uses the current frame's camera and the bitmap's size, so the bitmap must
        // be built from the same frame.
        Frame frame = arFragment.getArSceneView().getArFrame();
        double[] xys = mWorldToScreenTranslator
                .worldToScreen(bitmap.getWidth(), bitmap.getHeight(), frame.getCamera(), point);

        // Points that project outside the image return null, and the caller then drops them.
        if (xys[0] < 0 || xys[0] > bitmap.getWidth() || xys[1] < 0 || xys[1] > bitmap.getHeight()) {
            return null;
        }
        // The coordinates are truncated to integers, so 12.9 reads pixel column 12.
        int pixel = bitmap.getPixel((int) xys[0], (int) xys[1]);
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);

        return new Vector3(r, g, b);
    }

    /**
     * 用最小二乘法对水平面上的点拟合圆
     *
     * @return 拟合计算出来的圆的半径，点数不足时返回0
     */
    private float circleLeastFit() {

        // x and z are used as the horizontal plane coordinates because y is up in the AR world
        // frame.
        ArrayList<Vector3> points = mAccumulatedPointCloud.getPoints();
        // Fewer than 10 points returns 0, which the caller's positive-radius test rejects.
        if (points.size() < 10) {
            return 0;
        }

        double sumX = 0;
        double sumY = 0;
        double sumX2 = 0;
        double sumY2 = 0;
        double sumX3 = 0;
        double sumY3 = 0;
        double sumXY = 0;
        double sumX1Y2 = 0;
        double sumX2Y1 = 0;

        // A single pass collects every power sum that the linear normal equations need.
        int N = points.size();
        for (int i = 0; i < N; i++) {
            Vector3 point = points.get(i);
            double x = point.x;
        double y = point.z;             // 水平面上使用 x、z 坐标
        // 计算各标量和，为拟合做准备
        double x2 = x * x;
            double y2 = y * y;
            double x3 = x2 * x;
            double y3 = y2 * y;
            double xy = x * y;
            double x1y2 = x * y2;
            double x2y1 = x2 * y;

            sumX += x;
            sumY += y;
            sumX2 += x2;
            sumY2 += y2;
            sumX3 += x3;
            sumY3 += y3;
            sumXY += xy;
            sumX1Y2 += x1y2;
            sumX2Y1 += x2y1;
        }

        // 圆方程 x^2 + y^2 + a*x + b*y + c = 0，对a、b、c求最小二乘解
        double C, D, E, G, H;
        double a, b, c;

        // These terms come from setting the derivatives of the squared error of x²+y²+ax+by+c to
        // zero and eliminating c.
        C = N * sumX2 - sumX * sumX;
        D = N * sumXY - sumX * sumY;
        E = N * sumX3 + N * sumX1Y2 - (sumX2 + sumY2) * sumX;
        G = N * sumY2 - sumY * sumY;
        H = N * sumX2Y1 + N * sumY3 - (sumX2 + sumY2) * sumY;

        // Collinear or coincident points make the shared denominator zero. Identical points give
        // 0/0, so the radius is NaN.
        a = (H * D - E * G) / (C * G - D * D);
        b = (H * C - E * D) / (D * D - G * C);
        // c follows from the averaged equation once a and b are known.
        c = -(a * sumX + b * sumY + sumX2 + sumY2) / N;

        // The centre is (−a/2, −b/2) and the radius is √(a²+b²−4c)/2. Points on a circle of radius
        // 0.2 m about the origin give a=b=0 and c=−0.04, so r = √0.16/2 = 0.2.
        double r = Math.sqrt(a * a + b * b - 4 * c) / 2.0;
        return (float) r;
    }
    /**
     * 加载锚点模型和红色球体材质，并设置点击平面放置锚点的监听器
     */
    private void drawModel() {
        //建Builder解析assets下的cubito3.sfb中的模型数据到ModelRenderable对象
        CompletableFuture<ModelRenderable> andyStage =
                ModelRenderable.builder()
                        .setSource(this, Uri.parse("cubito3.sfb"))
                        .build();


        // The load finishes in the background. Until then andyRenderable stays null and taps are
        // ignored; a failure only shows a toast.
        CompletableFuture.allOf(
                andyStage)
                .handle(
                        (notUsed, throwable) -> {
                            // When you build a Renderable, Sceneform loads its resources in the background while
                            // returning a CompletableFuture. Call handle(), thenAccept(), or check isDone()
                            // before calling get().

                            if (throwable != null) {
                                Toast toast =
                                        Toast.makeText(
                                                this, "Unable to load andy renderable", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return null;
                            }

                            try {
                                // get() is safe from blocking here because handle runs after the
                                // future completes.
                                andyRenderable = andyStage.get();   // 锚点模型数据

                            } catch (InterruptedException | ExecutionException ex) {
                                Toast toast =
                                        Toast.makeText(
                                                this, "Unable to load andy renderable", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            return null;
                        });

        // The sphere is built once its material is ready, so redSphereRenderable may still be null
        // right after this call.
        MaterialFactory.makeOpaqueWithColor(this, new com.google.ar.sceneform.rendering.Color(android.graphics.Color.RED))
                .thenAccept(material ->
                {
                    // HERE WE DRAW A RED SPHERE 
                    redSphereRenderable = ShapeFactory.makeSphere(0.02f, Vector3.zero(), material);
                });

        // This runs before the load completes, so the value is refreshed on each tap.
        myRenderable=andyRenderable;

        //点击平面时把模型绑在新建的anchor上
        arFragment.setOnTapArPlaneListener((HitResult hitResult, Plane plane, MotionEvent motionEvent) ->
        {
            // Taps arriving before the model loads do nothing, so no empty node is ever placed.
            if (andyRenderable == null) {
                return;     // 模型尚未加载完成
            }
            // Kept so ascend can later build an anchor relative to this hit.
            myhit = hitResult;
            // Create the Anchor.选定
            Anchor anchor = hitResult.createAnchor();
            AnchorNode anchorNode = new AnchorNode(anchor);
            anchorNode.setParent(arFragment.getArSceneView().getScene());
            // Earlier nodes are removed first, so only the node from this tap remains in the
            // scene.
            emptyAnchors();
            anchor1 = anchor;
            // Enabling the slider here lets the new base be stretched in any mode.
            sk_height_control.setEnabled(true);

            myRenderable=andyRenderable;
            myanchornode=anchorNode;

            anchorNodes.add(anchorNode);
            // In height mode the slider starts at 10, meaning 0.1 m, and the user raises it to the
            // treetop.
            if (measure_height) {
                anchor1 = anchor;
                sk_height_control.setEnabled(true);
                sk_height_control.setProgress(10);

                fl_measurement = 0.1f;
                myRenderable=andyRenderable;
                text.setText(R.string.move_slider);
            }
            else {
                // emptyAnchors ran just above, so anchor2 is null at this point and this branch
                // does nothing.
                if (anchor2!=null)
                    emptyAnchors();
                // anchor1 was assigned just above, so a tap outside height mode takes the else
                // branch and sets breast height 1.3 m.
                if (anchor1 == null) {
                    anchor1 = anchor;
                } else {
                    // With two anchors recorded, the slider is reset to 130 so the point band sits
                    // at 1.3 m.
                    anchor2 = anchor;
                    sk_height_control.setProgress(130);
                    fl_measurement = 1.3f;
                    text.setText(R.string.move_around);
                }
            }
            // The model hangs on a transformable child of the anchor node; scaling the anchor node
            // through the slider stretches the model too.
            TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
            node.setParent(anchorNode);
            node.setRenderable(myRenderable);
            node.select();

            // Disabling pinch scaling keeps the model's size tied only to the slider.
            node.getScaleController().setEnabled(false);  //禁用手势缩放，缩放只由高度调节条控制
        });

    }
    /**
     * 在最后两个锚点之间绘制红色长条
     *
     * @param dis  两锚点之间的距离
     */
    private void drawLine(float dis)
    {
        // Zero or negative lengths draw nothing. Any positive value needs at least two nodes in
        // anchorNodes.
        if (dis > 0) {

            // 取最后两个锚点及其世界坐标p1和p2
            AnchorNode node1 = anchorNodes.get(anchorNodes.size() - 2);
            // The last two entries are the two most recently placed nodes.
            AnchorNode node2 = anchorNodes.get(anchorNodes.size() - 1);

            Vector3 p1 = node1.getWorldPosition();
            Vector3 p2 = node2.getWorldPosition();
            // 方向向量v1
            Vector3 v1 = Vector3.subtract(p1, p2);
            // 朝向方向向量的旋转q1
            Quaternion q1 = Quaternion.lookRotation(v1.normalized(), Vector3.up());
            //生成长度为dis的红色长条
            MaterialFactory.makeOpaqueWithColor(this, new com.google.ar.sceneform.rendering.Color(android.graphics.Color.RED))
                    .thenAccept(material -> lineRenderable = ShapeFactory.makeCube(new
                            Vector3(.01f, .01f, dis), Vector3.zero(), material));
            // 放在两点中点，并旋转到两点连线方向
            AnchorNode cnode = new AnchorNode();
            // The line is a child of the first node, so it follows that node if the anchor moves.
            cnode.setParent(node1);
            cnode.setRenderable(lineRenderable);
            // Placing the line at the midpoint means a cube of length dis spans exactly from p1 to
            // p2.
            cnode.setWorldPosition(Vector3.add(p1, p2).scaled(.5f));
            // The rotation points the cube's z axis along the line between the two points, the
            // axis that carries its length.
            cnode.setWorldRotation(q1);
        }
    }
    //上升函数：把锚点移到点击位置上方height厘米处
    private void ascend(AnchorNode node, float height){
        float x_up=0;
        // The height is in centimeters; 150 raises the anchor 1.5 m above the hit pose.
        float y_up=height/100;
        float z_up=0;
        // The new anchor is made on the same trackable as the last tap, offset in the hit pose's
        // own frame.
        node.setAnchor(myhit.getTrackable().createAnchor(myhit.getHitPose().compose(Pose.makeTranslation(x_up,y_up,z_up))));
    }

    /**
     * 返回两个锚点之间的距离
     * @param a1
     *         第一个锚
     * @param a2
     *         第二个锚
     * @return 锚点之间的米数
     */
    private float getMetersBetweenAnchors(Anchor a1, Anchor a2) {
        // The translation of a1⁻¹·a2 is a2's position seen from a1, so its length is the distance
        // between them.
        float[] distance_vector = a1.getPose().inverse().compose(a2.getPose()).getTranslation();
        //简单提供两点之间距离的公式: sqroot（x^2+y^2+z^2）
        float totalDistanceSquared = 0;
        for (int i = 0; i < 3; i++)
            totalDistanceSquared += distance_vector[i] * distance_vector[i];
        // An offset of (0.3, 0.4, 0) gives √0.25 = 0.5 m.
        return (float) Math.sqrt(totalDistanceSquared);
    }
    

    /**
     * 检查设备是否支持Sceneform（Android N及以上、OpenGL ES 3.0及以上）
     * 若不兼容，则弹出Toast提示，并用.finish()结束Activity
     */
    private boolean checkIsSupportedDeviceOrFinish(final Activity activity) {
        // 低于Android N的设备直接退出并弹出反馈
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.e(TAG, "Sceneform requires Android N or later");
            Toast.makeText(activity, "Sceneform requires Android N or later", Toast.LENGTH_LONG).show();
            activity.finish();
            return false;
        }
        // The version string comes from the device configuration, such as "3.2", and is parsed as
        // a number below.
        String openGlVersionString =
                ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo()
                        .getGlEsVersion();
        // A version string that is not a plain number would throw here rather than return false.
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            Log.e(TAG, "Sceneform requires OpenGL ES 3.0 later");
           
            Toast.makeText(activity, R.string.requires_opengl, Toast.LENGTH_LONG)
                    .show();
            activity.finish();
            return false;
        }
        return true;
    }

    private Location getLastKnownLocation(LocationManager locationManager) {
        // Only enabled providers are checked. If none are enabled the loop does not run and null
        // is returned.
        List<String> providers = locationManager.getProviders(true);
        Location bestlocation = null;
        for (String provider : providers) {
            // Missing both fine and coarse permission returns null at once, which makes saveData
            // store zero coordinates.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请打开GPS~", Toast.LENGTH_SHORT).show();
                return null;
            }
            // Cached fixes are used, so no new location request is made and a fix may be old.
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy value means a tighter radius, so the most precise cached fix
            // wins.
            if (bestlocation == null ||
                    (l.getAccuracy() < bestlocation.getAccuracy())) {
                bestlocation = l;
            }
        }
        return bestlocation;
    }
    // 获取当前位置和时间并写入数据库
    private void saveData( String id, String type, float dbh, float height, String feedback,String imageName) {

        double Longitude = 0;
        double Latitude = 0;
        double Altitude = 0;
        //获取当前位置信息
       Location location = getLastKnownLocation(lm);
        // When there is no location, longitude, latitude and altitude stay 0.
        if(location!=null) {
            Longitude = location.getLongitude();
            Latitude = location.getLatitude();
            Altitude = location.getAltitude();

        }

        String message="当前的位置信息：\n" +"经度：" + Longitude + "\n" + "纬度：" + Latitude + "\n" + "高度："+Altitude+"\n";
        Log.i(TAG, "saveData: "+message);
        Date d = new Date();
        // The time is stored in the device's local zone, for example "2000-01-31 14:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 插入到历史记录
        db = myDBHelper.getWritableDatabase();
        // The column names here must match the "parameter" table that the helper creates.
        ContentValues values=new ContentValues();
        values.put("treeNum",id);
        values.put("type",type);
        values.put("diameter",dbh);
        values.put("height",height);
        values.put("Longitude",Longitude);
        values.put("Latitude",Latitude);
        values.put("Altitude",Altitude);
        values.put("imageName",imageName);
        values.put("AIResult",feedback);
        values.put("time",sdf.format(d));
        // The insert result is not checked, so the success toast appears even if the insert fails.
        db.insert("parameter",null,values);
        Toast.makeText(this,"保存数据成功!",Toast.LENGTH_LONG).show();
    }
    /**
     * 显示选择ID，保存数据
     */
    private void saveDialog() {
        // The dialog fields are prefilled from the current measurements, and only the tree id is
        // required.
        AlertDialog.Builder alBui = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_save, null);


        final EditText et_id = view.findViewById(R.id.et_id);

        alBui.setTitle(R.string.tree_id);
        final EditText et_type = view.findViewById(R.id.et_type);
        final EditText et_DBH = view.findViewById(R.id.et_DBH);
        final EditText et_Height = view.findViewById(R.id.et_Height);
        final EditText et_image = view.findViewById(R.id.et_image);
        final EditText et_AI = view.findViewById(R.id.et_AI);

        // The fields show formatted values, such as "1.300 m"; saving uses the numeric fields, not
        // these texts.
        et_DBH.setText(getResources().getString(R.string.DBH) + ":" + form_numbers.format(DBH_measurement));
        et_Height.setText(getResources().getString(R.string.Height) + ":" + form_numbers.format(fl_measurement));
        et_AI.setText(AIMessage);
        // imageName was set by the last recognition run, so it is stale or null when no frame was
        // captured.
        et_image.setText(imageName);


        alBui.setPositiveButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty id shows a toast and writes nothing.
                if(et_id.length() != 0) {
                    // Whatever the user left in the recognition field replaces AIMessage, so edits
                    // are what get saved.
                    AIMessage = et_AI.getText() + "";
                    // The share line has the form "id: height, diameter, AI text, image". For
                    // example: "T1: 12.400 m, 0.300 m, [...], name".
                    arl_saved.add(et_id.getText() + ": " + form_numbers.format(fl_measurement) + ", " + form_numbers.format(DBH_measurement) + ", " + AIMessage + ", " + imageName);
                    // The database row is written with the raw diameter and height in meters and
                    // the tree type, which the share line leaves out.
                    saveData(et_id.getText() + "",et_type.getText() + "",DBH_measurement,fl_measurement,AIMessage,imageName);
                    dialogInterface.dismiss();
                    // Clearing the anchors after saving removes the base from the scene, so the
                    // next tree starts with a new tap.
                    emptyAnchors();
                }
                else {
                    Toast.makeText(ForestMeasureActivity.this, R.string.id_null, Toast.LENGTH_SHORT).show();
                }
            }
        });

        alBui.setView(view);
        AlertDialog alDia = alBui.create();
        alDia.show();

    }

    /**
     * This returns the screen to height mode with no base placed and the slider locked.
     */
    private void resetLayout() {

        // Setting 10 fires the slider listener, which sets fl_measurement to 0.1 before any caller
        // changes it.
        sk_height_control.setProgress(10);
        sk_height_control.setEnabled(false);
        measure_height = true;
        measure_DBH = false;
        // This also clears anchor1 and anchor2.
        emptyAnchors();
    }
    /**
     * 空Anchors，清除锚点
     */
    private void emptyAnchors() {
        // Resetting the two anchors means the next tap in diameter mode starts again from the
        // first anchor.
        anchor1 = null;
        anchor2 = null;
        // 从场景中移除锚点节点
        for (AnchorNode node : anchorNodes) {
            // Each node is taken out of the scene, and its anchor is detached so ARCore stops
            // tracking it.
            arFragment.getArSceneView().getScene().removeChild(node);
            node.getAnchor().detach();
            node.setParent(null);
        }

    }
}
