/*
 * Lets the user reset or change a password with a verification code. The phone or e-mail field is
 * checked before a code is requested from the server, and a one-second Handler countdown then
 * keeps the code button disabled. Submitting checks every field in a fixed order and sends a put
 * request. On a 200 header code it logs the user out, closes the account settings screen if it is
 * open, and returns the tel to the caller. pageType (0 for find, anything else for change) picks
 * the title and toast texts; in change mode the phone is prefilled from preferences and locked.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.ActivityManager;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseResult;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone,code,password,password2;
    private Button btn_code,btn_register;
    private ProgressBar login_progress;

    /**
     * Set from the "phoneNum" intent extra in handleIntent; in change mode initData replaces it
     * with the stored USER_PHONE value.
     */
    private String phoneNum = ""; //手机号 or 邮箱
    /**
     * Seconds left on the code button. mHandler decrements it on each tick and resets it to 60
     * when the countdown ends.
     */
    private int countTime = 60;
    /**
     * Read from the "pageType" extra with a default of 0; every check here only tests for 0, so
     * any nonzero value means change mode.
     */
    private int pageType = 0; //0 找回密码，1 修改密码

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(getString(pageType == 0?R.string.activity_title_find_pwd:R.string.activity_title_change_pwd))
                .setDefaultLeftImageListener();

        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        btn_code = findViewById(R.id.btn_code);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);
        btn_register = findViewById(R.id.btn_register);
        login_progress = findViewById(R.id.login_progress);

        password2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the layout's custom IME action id or IME_NULL (a hardware Enter key)
                // submits the form; returning false for other actions leaves them to default
                // handling.
                if (id == R.id.im_sure || id == EditorInfo.IME_NULL) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        btn_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (pageType != 0){ //修改密码时，手机和邮箱已经有值，固定不可编辑
            phoneNum = SpUtils.getKeyString(Constants.USER_PHONE,"");
        }

        // The field is only overwritten when there is a value, so an empty phoneNum leaves it as
        // it is.
        if (!StringUtil.isEmpty(phoneNum)){
            phone.setText(phoneNum);
        }

        // Locking needs both change mode and a stored value; without a stored phone the user can
        // still type one.
        if (pageType != 0 && StringUtil.isNotEmpty(phoneNum)){
            phone.setFocusable(false);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Both extras are kept in fields because initView, initData and the result toasts read
        // them later.
        phoneNum = intent.getStringExtra("phoneNum");
        pageType = intent.getIntExtra("pageType",0);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void onClick(View view) {
        // Taps that CommentUtil.isFastClick flags are dropped before either request path starts.
        if (CommentUtil.isFastClick()) return;
        switch (view.getId()){
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_register:
                submit();
                break;
        }
    }

    private void getCode(){
        // Reset errors.
        phone.setError(null);

        String phoneStr = phone.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number or e-mail.
        if (StringUtil.isEmpty(phoneStr)) {
            phone.setError(getString(R.string.error_empty_phone));
            focusView = phone;
            cancel = true;
        } else if (!StringUtil.isMobileNO(phoneStr) && !StringUtil.checkEmail(phoneStr)){ //不是手机号及邮箱
            phone.setError(getString(R.string.error_invalid_email));
            focusView = phone;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // Request a verification code.
            getHttpCode(phoneStr);
        }

    }

    private void getHttpCode(String phoneStr){
        // The body carries only the trimmed phone or e-mail; RequestUtil wraps it with the "post"
        // label and turns it into the JSON string that getCode takes.
        RequstCodeBody body = new RequstCodeBody(phoneStr);
        RequestUtil requestUtil = new RequestUtil(body,"post");
        String json = requestUtil.toJson();

        //发送前先禁止点击
        btn_code.setClickable(false);
        // On success the button stays unclickable because the countdown takes over; only the
        // failure paths re-enable it here.
        showProgress(true);

        HttpUtils.getInstance().httpInterface.getCode(json).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                showProgress(false);
                // Success requires a non-null body, a non-null header and a header code of 200;
                // anything else counts as a failed send and re-enables the button.
                if (response != null && response.body() != null && response.body().getHeader() != null && response.body().getHeader().getCode() == 200){

                    // Starts the countdown: mHandler handles message 0 and reposts it every
                    // second.
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.show(mContext,getString(R.string.toast_code_send_succeed));
                } else {
                    btn_code.setClickable(true);
                    ToastUtils.show(mContext,getString(R.string.toast_code_send_failed));
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                showProgress(false);
                btn_code.setClickable(true);
                ToastUtils.show(mContext,getString(R.string.toast_code_send_failed));
            }
        });
    }


    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade and again when it ends, so the bar shows while
            // fading in and is gone once faded out.
            login_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            login_progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    login_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            login_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void submit(){
        phone.setError(null);
        code.setError(null);
        password.setError(null);

        String phoneStr = phone.getText().toString().trim();
        String codeStr = code.getText().toString().trim();
        String pwdStr = password.getText().toString().trim();
        String password2Str = password2.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Checks run in a fixed order and stop at the first failure, so only one field gets an
        // error and the focus.
        if (StringUtil.isEmpty(phoneStr)){
            phone.setError(getString(R.string.error_field_required));
            focusView = phone;
            cancel = true;
        } else if (!StringUtil.isMobileNO(phoneStr) && !StringUtil.checkEmail(phoneStr)){ //不是手机号及邮箱
            phone.setError(getString(R.string.error_invalid_email));
            focusView = phone;
            cancel = true;
        } else if (StringUtil.isEmpty(codeStr)){
            code.setError(getString(R.string.error_field_required));
            focusView = code;
            cancel = true;
        } else if (StringUtil.isEmpty(pwdStr)){
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        } else if (pwdStr.length() < 4){
            password.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        } else if (StringUtil.isEmpty(password2Str)){
            password2.setError(getString(R.string.error_field_required));
            focusView = password2;
            cancel = true;
        } else if (!StringUtil.isEquals(pwdStr,password2Str)){
            password2.setError(getString(R.string.error_different_password));
            focusView = password2;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Send the password change request.
            getHttpChangePwd(phoneStr,pwdStr,codeStr);
        }

    }

    private void getHttpChangePwd(String phoneStr,String pwdStr,String codeStr){
        // Arguments are passed in the body's tel, password, captcha order; the "put" label sets
        // this request apart from the code request's "post".
        RequstChangePwdBody body = new RequstChangePwdBody(phoneStr,pwdStr,codeStr);
        RequestUtil requestUtil = new RequestUtil(body,"put");
        String json = requestUtil.toJson();

        //禁止点击
        btn_register.setClickable(false);
        showProgress(true);

        HttpUtils.getInstance().httpInterface.changePwd(json).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                showProgress(false);
                // A header code of 200 is the only success case; any other response or a failure
                // keeps the user on this screen.
                if (response != null && response.body() != null && response.body().getHeader().getCode() == 200){

                    //密码修改成功，直接退出登录
                    AccountUtil.getInstance(mContext).logOut();

                    ToastUtils.show(mContext,getString(R.string.toast_xx_successed_to_login,pageType == 0?getString(R.string.activity_title_find_pwd):getString(R.string.activity_title_change_pwd)));
                    // Finds a running AccountSettingActivity through ActivityManager; null means
                    // it is not open, so there is nothing to close.
                    Activity accountSetting = ActivityManager.getInstance().getActivity(AccountSettingActivity.class);
                    if (accountSetting != null) {
                        accountSetting.finish();//关闭选项页面
                    }
                    // The caller gets the submitted phone or e-mail under "tel" together with
                    // RESULT_OK.
                    setResult(RESULT_OK, new Intent().putExtra("tel", phoneStr));
                    finish();
                } else {
                    // Only the submit button is re-enabled so the user can retry; the typed fields
                    // are kept.
                    btn_register.setClickable(true);

                    ToastUtils.show(mContext,getString(R.string.toast_xx_failed_tip,pageType == 0?getString(R.string.activity_title_find_pwd):getString(R.string.activity_title_change_pwd)));
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                showProgress(false);
                btn_register.setClickable(true);
                ToastUtils.show(mContext,getString(R.string.toast_xx_failed_tip,pageType == 0?getString(R.string.activity_title_find_pwd):getString(R.string.activity_title_change_pwd)));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so the handler does not touch this activity's views
        // after it is destroyed.
        mHandler.removeMessages(0);
    }

    /**
     * Drives the countdown: each message 0 decrements countTime and reposts itself after 1000 ms.
     * Starting from 60, the first tick shows "59 秒", and ticking goes on until countTime reaches
     * 0. The button text, background and clickability are then restored and countTime is set back
     * to 60 for the next request.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                showProgress(false);
                countTime--;
                if (countTime > 0){
                    btn_code.setText(countTime + " 秒");
                    btn_code.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                    btn_code.setClickable(false);

                    mHandler.sendEmptyMessageDelayed(0,1000);
                } else {
                    btn_code.setText(R.string.register_get_code);
                    btn_code.setBackgroundResource(R.drawable.selector_btn_blue);
                    btn_code.setClickable(true);

                    countTime = 60;
                }
            }
        }
    };

    /**
     * Payload for the change request; RequestUtil turns an instance into the JSON that is passed
     * to changePwd.
     */
    class RequstChangePwdBody {
        private String tel ;
        private String password ;
        private String captcha ;

        public RequstChangePwdBody( String tel, String password, String captcha) {
            this.tel = tel;
            this.password = password;
            this.captcha = captcha;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getCaptcha() {
            return captcha;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }
    }

    /**
     * Payload for the code request, holding only the phone or e-mail.
     */
    class RequstCodeBody {
        private String tel ;

        public RequstCodeBody(String tel) {
            this.tel = tel;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
