/*
 * Registration screen that checks a phone number or e-mail field, asks the server to send a
 * verification code, and then posts phone, password and code to a register endpoint. initData
 * reads the phoneNum field that handleIntent fills from the launching intent; if it is non-empty,
 * it prefills the phone field and requests a code at once. A code request disables the code
 * button. On success mHandler counts down once per second before enabling the button again. A
 * successful registration returns RESULT_OK with the phone under "tel" and finishes.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseResult;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private String phoneNum = "";
    private EditText phone;
    private EditText code;
    private EditText password;
    private Button btn_code;
    private Button btn_register;
    private ProgressBar login_progress;
    /**
     * Seconds left on the resend countdown. The handler decrements before displaying, so the first
     * label shows 59, and at 0 the value is reset here to 60.
     */
    private int countTime = 60;// 倒计时60秒

    /**
     * Created on the activity's thread, so ticks run on the UI thread and may touch views. Only
     * what == 0 is handled. Each tick with time left posts the next one a second later, so one
     * chain runs until countTime reaches 0 or onDestroy removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showProgress(false);
                countTime--;
                if (countTime > 0) {
                    btn_code.setText(getString(R.string.xx_second, countTime));
                    btn_code.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                    btn_code.setClickable(false);
                    // Re-posting from inside the handler is what keeps the countdown going;
                    // without it the label would stop after one tick.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    btn_code.setText(R.string.register_get_code);
                    btn_code.setBackgroundResource(R.drawable.selector_btn_blue);
                    btn_code.setClickable(true);
                    // Restores the full count so the next successful code request starts again
                    // from 60.
                    countTime = 60;
                }
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.activity_register_title))
                .setDefaultLeftImageListener();
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        btn_code = findViewById(R.id.btn_code);
        password = findViewById(R.id.password);
        btn_register = findViewById(R.id.btn_register);
        login_progress = findViewById(R.id.login_progress);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // The Enter key (IME_NULL) or the R.id.login action id submits the form; returning
                // true consumes the event so the keyboard does not act on it further.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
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
        if(!StringUtil.isEmpty(phoneNum)){
            phone.setText(phoneNum);
            getCode();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        phoneNum = intent.getStringExtra("phoneNum");

    }

    @Override
    public void onClick(View v) {
        // Drops taps that CommentUtil.isFastClick treats as too quick, so one double tap cannot
        // fire two requests.
        if (CommentUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_register:
                submit();
                break;

        }
    }

    /**
     * Validates only the phone field, then hands the trimmed value to getHttpCode; on an error
     * nothing is sent and focus moves to the field.
     */
    private void getCode() {
        // Reset errors.
        phone.setError(null);
        String phoneStr = phone.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number or e-mail.
        if (StringUtil.isEmpty(phoneStr)) {
            phone.setError(getString(R.string.error_field_required));
            focusView = phone;
            cancel = true;
        } else if (!StringUtil.isMobileNO(phoneStr) && !StringUtil.checkEmail(phoneStr)) {
            phone.setError(getString(R.string.error_invalid_email));
            focusView = phone;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            getHttpCode(phoneStr);

        }
    }

    /**
     * Wraps the number in RequstCodeBody and serialises it with RequestUtil as a "post" JSON
     * string for the getCode call. The button is made unclickable before the call so a second
     * request cannot start while one is pending. On success it stays disabled until the countdown
     * ends; on any failure it is enabled again at once.
     */
    private void getHttpCode(final String tel) {
        String params = new RequestUtil(new RequstCodeBody(tel), "post").toJson();
        btn_code.setClickable(false);
        showProgress(true);

        Call<BaseResult> baseResultCall = HttpUtils.getInstance().httpInterface.getCode(params);
        baseResultCall.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                showProgress(false);
               // Only a body whose header code is 200 counts as sent. A null response, a null
               // body, a missing header or any other code all take the failure branch.
               if (response != null && response.body() != null && response.body().getHeader() != null && response.body().getHeader().getCode() == 200){
                   mHandler.sendEmptyMessage(0);
                   ToastUtils.show(mContext, R.string.toast_code_send_succeed);
               }else{
                   btn_code.setClickable(true);
                   ToastUtils.show(mContext, R.string.toast_code_send_failed);
               }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                showProgress(false);
                btn_code.setClickable(true);
                ToastUtils.show(mContext,  R.string.toast_code_send_failed);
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

            // Visibility is set before the alpha animation and set again in onAnimationEnd, so the
            // final state holds even if the animation ends early. When hiding, the view is already
            // GONE before the fade runs.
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

    /**
     * Checks run in order: phone empty, phone format, code empty, password empty. Only the first
     * failing field gets an error and focus. Code and password are checked only for emptiness.
     */
    private void submit() {
        // Reset errors.
        phone.setError(null);
        code.setError(null);
        password.setError(null);
        // Store values at the time of the registration attempt.
        String phoneStr = phone.getText().toString().trim();
        String codeStr = code.getText().toString().trim();
        String pwdStr = password.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number or e-mail, code and password.
        if (StringUtil.isEmpty(phoneStr)) {
            phone.setError(getString(R.string.error_field_required));
            focusView = phone;
            cancel = true;
        } else if (!StringUtil.isMobileNO(phoneStr) && !StringUtil.checkEmail(phoneStr)) {
            phone.setError(getString(R.string.error_invalid_email));
            focusView = phone;
            cancel = true;
        } else if (StringUtil.isEmpty(codeStr)) {
            code.setError(getString(R.string.error_field_required));
            focusView = code;
            cancel = true;
        } else if (StringUtil.isEmpty(pwdStr)) {
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            getHttpRegister(phoneStr, pwdStr, codeStr);
        }
    }

    /**
     * Sends tel, password and code as RequstRegisterBody, with the code going into the captcha
     * field. The register button stays unclickable while the call is pending and is enabled again
     * on every failure path.
     */
    private void getHttpRegister(final String tel, final String pwd, final String code) {
        String params = new RequestUtil(new RequstRegisterBody(tel, pwd, code), "post").toJson();

        btn_register.setClickable(false);
        showProgress(true);

        Call<BaseResult> baseResultCall = HttpUtils.getInstance().httpInterface.getRegister(params);
        baseResultCall.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                showProgress(false);
                if (response != null && response.body() != null)
                    LogUtil.i(response.body().toString());

                if(response != null && response.body() != null && response.body().getHeader() != null) {
                    BaseResult.Header header = response.body().getHeader();
                    if (header.getCode() != 200) {
                        // A non-200 header shows the server's message, or the generic failure text
                        // when that message is empty.
                        ToastUtils.show(mContext, StringUtil.isEmpty(header.getMsg())? getString(R.string.toast_register_failed): header.getMsg());
                        btn_register.setClickable(true);
                    }else{

                        // 注册成功，返回登录页面
                        Intent intent = new Intent();
                        // The caller gets the registered number back under the "tel" key with
                        // RESULT_OK.
                        intent.putExtra("tel", tel);
                        setResult(RESULT_OK, intent);
                        ToastUtils.show(mContext, getString(R.string.toast_register_succeed_to_login));
                        finish();
                    }
                }else {
                    btn_register.setClickable(true);
                    ToastUtils.show(mContext, getString(R.string.toast_register_failed));
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                showProgress(false);
                btn_register.setClickable(true);
                ToastUtils.show(mContext, getString(R.string.toast_register_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so the handler does not update btn_code after the
        // activity is gone.
        mHandler.removeMessages(0);
    }

    /**
     * Payload for the code request; RequestUtil serialises it in getHttpCode.
     */
    class RequstCodeBody{
        private String tel;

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

    /**
     * Payload for the register request. The constructor order is tel, password, captcha, and
     * getHttpRegister passes the SMS code as captcha.
     */
    class RequstRegisterBody{
        private String tel;
        private String password;
        private String captcha;

        public RequstRegisterBody(String tel, String password, String captcha) {
            this.password = password;
            this.captcha = captcha;
            this.tel = tel;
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
}
