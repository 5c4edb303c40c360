/*
 * Base for screens that sets a fixed start-up order and keeps each screen registered with
 * ActivityManager from onCreate to onDestroy. Subclasses supply the layout id and initView;
 * handleIntent and initData are optional hooks. It can also keep the screen on, optionally letting
 * go after a delay read from the screen-light preference.
 */
package com.syvetia.gvg.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.SpUtils;

/**
 * 界面基类：onCreate 依次调用 setContentView、handleIntent、ARouter 注入、initView、initData
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    public Context mContext;
    /**
     * One Runnable instance is kept, so stopSleepTask removes exactly the callback that
     * startSleepTask posted.
     */
    private final Runnable mSleepTask = this::stopSleepTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered before the content view is set, so the activity is already on the stack while
        // its own setup runs.
        ActivityManager.getInstance().addActivity(this);
        setContentView(getContentViewId());
        handleIntent(getIntent());
        // @Autowired 字段（路由参数）在 initView 之前填好
        ARouter.getInstance().inject(this);
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract int getContentViewId();

    public abstract void initView();

    /** 加载数据，在 initView 之后调用（LoginActivity 不覆盖） */
    public void initData(Bundle savedInstanceState) {
    }

    /** 读取启动参数，在 initView 之前调用 */
    protected void handleIntent(Intent intent) {
    }

    public void log(String msg) {
        LogUtil.d(TAG, msg);
    }

    /** 保持屏幕常亮（如采集记录中），设了常亮时间则到时放开 */
    public void startSleepTask() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The value is a delay in milliseconds passed to postDelayed. 30000 releases the screen
        // after 30 seconds; 0 or less leaves it on until stopSleepTask is called.
        if (SpUtils.getKeyLong(Constants.KEY_SCREEN_LIGHT, 0) > 0) {
            getWindow().getDecorView().postDelayed(mSleepTask, SpUtils.getKeyLong(Constants.KEY_SCREEN_LIGHT, 0));
        }
    }

    /**
     * Any pending timed release is removed first, then the keep-on flag is cleared.
     */
    public void stopSleepTask() {
        getWindow().getDecorView().removeCallbacks(mSleepTask);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
