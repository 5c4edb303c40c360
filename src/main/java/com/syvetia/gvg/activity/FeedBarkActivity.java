/*
 * Collects feedback text with an optional name and phone, checks that feedback is present and that
 * a user is logged in, and sends it to the server as a single SQL INSERT string. onFeedBark takes
 * a View, so it can act as a click handler; it validates the fields and passes trimmed values to
 * feedBarkForNet. That method shows the progress bar, escapes each value, builds the VALUES clause
 * with a timestamp, user id, app version name and a fixed platform, and enqueues the request. The
 * callback hides the bar, then either toasts success and finishes or toasts failure.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseResult;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBarkActivity extends BaseActivity {

    private EditText et_feed;
    private EditText et_name;
    private EditText et_phone;

    private ProgressBar pBar_loading;

    @Override
    public int getContentViewId() {
        return R.layout.activity_feed_bark;
    }

    @Override
    public void initView() {
        TitleBarUtils titleBarUtil = new TitleBarUtils(this);
        titleBarUtil.setTitle(getString(R.string.activity_title_feed_bark)).setDefaultLeftImageListener();

        et_feed = findViewById(R.id.et_feed);
        et_name = findViewById(R.id.name);
        et_phone = findViewById(R.id.phone);
        pBar_loading = findViewById(R.id.pBar_loading);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Checks stop at the first failure, and empty feedback is tested before login, so a logged-out
     * user with blank text sees only the feedback tip; whitespace-only text counts as empty
     * because of the trim.
     */
    public void onFeedBark(View view) {
        String feed_str = et_feed.getText().toString().trim();
        if (StringUtil.isEmpty(feed_str)){
            ToastUtils.show(this, getString(R.string.toast_no_input_feed_tip));
            return;
        }

        if (!AccountUtil.getInstance(mContext).isLogin()) {
            ToastUtils.show(this, getString(R.string.toast_no_login_tip));
            return;
        }

        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // An empty phone field falls back to the account user name, so the tel column always gets
        // a value from a logged-in account.
        if (StringUtil.isEmpty(phone)){
            phone = AccountUtil.getInstance(mContext).getUserName();
        }
        feedBarkForNet(feed_str,name,phone);
    }

    /**
     * The visibility is set before the fade and set again when it ends, using the captured show
     * value; below HONEYCOMB_MR2 it is switched with no animation.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // Escapes backslashes and doubles double quotes (valid with or without backslash escapes on the
    // server), so text stays inside the quoted SQL value
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\"\"");
    }

    private void feedBarkForNet(String feed, String name, String phone) {
        showProgress(true);

        // The three user-entered values are escaped before they are placed between double quotes;
        // the user id and version name are escaped inline below.
        feed = escapeSql(feed);
        name = escapeSql(name);
        phone = escapeSql(phone);

        String sql_values = null;
        try {
            // The VALUES order matches the INSERT column list: content, tel, name, ftime, userid,
            // version, platform. ftime is the current time formatted by StringUtil.sdf_full, and
            // version is this package's versionName.
            sql_values = "VALUES (\""+feed+"\",\""+phone+"\",\""+name+"\",\""+ StringUtil.sdf_full.format(new Date()) +"\",\""+escapeSql(AccountUtil.getInstance(mContext).getUserId())+"\",\""+escapeSql(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName)+"\",\"android\")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String sql = "INSERT INTO `file-api`.user_feedback (content,tel,name,ftime,userid,version,platform) "+sql_values ;
        RequstInsertBody bodyModel = new RequstInsertBody(sql);
        // RequestUtil receives the body object and the verb "post", and its JSON is the whole
        // argument passed to updateSIteSql.
        String req = new RequestUtil(bodyModel,"post").toJson();
        HttpUtils.getInstance().httpInterface.updateSIteSql(req).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, final Response<BaseResult> response) {
                showProgress(false);
                // A missing body or a header code other than 200 goes through onFailure with a
                // null Throwable, so both paths hide the bar and show the same failure toast.
                if (response == null || response.body() == null || response.body().getHeader().getCode() != 200){
                    onFailure(call,null);
                }else{
                    ToastUtils.show(mContext, getString(R.string.toast_feed_successed_tip));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                showProgress(false);
                ToastUtils.show(mContext, getString(R.string.toast_feed_failed_tip));
            }
        });
    }


    /**
     * Carries the SQL text that RequestUtil serializes for the request.
     */
    class RequstInsertBody{
        private String sql;

        public RequstInsertBody(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }

}
