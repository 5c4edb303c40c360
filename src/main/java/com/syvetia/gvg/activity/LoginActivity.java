/*
 * Signs a user in with a phone number or e-mail and a password, stores the returned session data
 * in AccountUtil, and then asks the server whether the account is enabled before closing.
 * attemptLogin validates the input and calls login. login sends the credentials with the verb
 * "put" and, on a 200 header, saves the token, expiry, user name and user id before isActivation
 * runs a SELECT on the stored id. isActivation finishes the activity whether or not that query
 * succeeds. The find-password and register links open other screens with request code 100, and a
 * returned "tel" extra refills the phone field.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.model.LoginModle;
import com.syvetia.gvg.model.SqlIsActivationResult;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mPasswordView;
    private View mProgressView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        mPhone = findViewById(R.id.phone);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom login IME action or IME_NULL (the Enter key) submits, and
                // returning true consumes the event; any other action is left to the default
                // handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mProgressView = findViewById(R.id.login_progress);

        findViewById(R.id.tv_find_pwd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick()) return;
                Intent intent = new Intent(mContext,ChangePwdActivity.class);
                intent.putExtra("pageType",0);
                String tel = mPhone.getText().toString();
                // The typed value is forwarded only when it is non-empty and accepted by
                // isMobileNO, so an e-mail address typed into the same field is not passed on.
                if (StringUtil.isNotEmpty(tel) && StringUtil.isMobileNO(tel)){
                    intent.putExtra("phoneNum", tel);
                }
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick()) return;
                Intent intent = new Intent(mContext,RegisterActivity.class);
                String tel = mPhone.getText().toString();
                if (StringUtil.isNotEmpty(tel) && StringUtil.isMobileNO(tel)){
                    intent.putExtra("phoneNum",tel);
                }
                startActivityForResult(intent, 100);
            }
        });


    }

    private void attemptLogin() {

        // Errors from a previous attempt are cleared first, so only the current failure is shown.
        mPhone.setError(null);
        mPasswordView.setError(null);

        String phoneNumber = mPhone.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The else-if chain shows at most one error, in this order: empty phone, a phone value
        // that neither isMobileNO nor checkEmail accepts, empty password, then a password that is
        // too short. Focus moves to the field that failed.
        if (StringUtil.isEmpty(phoneNumber)){
            mPhone.setError(getString(R.string.error_empty_phone));
            focusView = mPhone;
            cancel = true;
        }else if ( !StringUtil.isMobileNO(phoneNumber) && !StringUtil.checkEmail(phoneNumber)){
            mPhone.setError(getString(R.string.error_invalid_email));
            focusView = mPhone;
            cancel = true;
        }else if (StringUtil.isEmpty(password)){
            mPasswordView.setError(getString(R.string.error_empty_password));
            focusView = mPasswordView;
            cancel = true;
        }else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel){
            focusView.requestFocus();
        }else{
            login(phoneNumber,password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 100, and only RESULT_OK replaces the phone field
        // with the returned "tel" extra.
        if (resultCode == RESULT_OK && requestCode == 100){
            String tel = data.getStringExtra("tel");
            mPhone.setText(tel);
        }
    }

    /**
     * Requires at least five characters: "abcd" (4) fails and "abcde" (5) passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }


    /**
     * The visibility is applied before the fade and again when it ends; older API levels switch it
     * with no animation.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void login(String tel,String password) {
        showProgress(true);
        RequstLogin bodyModel = new RequstLogin(tel,password);
        RequestUtil re = new RequestUtil(bodyModel,"put");
        String req = re.toJson();
        HttpUtils.getInstance().httpInterface.getLogin(req).enqueue(new Callback<LoginModle>() {
            @Override
            public void onResponse(Call<LoginModle> call, final Response<LoginModle> response) {
                showProgress(false);
                // A null response or body goes through onFailure with a null Throwable, which is
                // why onFailure checks t before printing it.
                if (response == null || response.body() == null ){
                    onFailure(call,null);
                }else{
                    LoginModle loginModel = response.body();
                    // The user id must be stored before isActivation runs, because that query
                    // reads it back from AccountUtil. Other codes show the server's desc text, or
                    // the generic failure toast when desc is empty.
                    if (loginModel.getHeader().getCode() == 200){
                        AccountUtil.getInstance(mContext).setToken(loginModel.getBody().getToken());
                        AccountUtil.getInstance(mContext).setExpire(loginModel.getBody().getExpire());
                        AccountUtil.getInstance(mContext).setUserName(loginModel.getBody().getUsername());
                        AccountUtil.getInstance(mContext).setUserId(loginModel.getBody().getUserid());
                        isActivation();
                    }else{
                        ToastUtils.show(mContext, StringUtil.isEmpty(loginModel.getHeader().getDesc()) ? getString(R.string.toast_login_failed) : loginModel.getHeader().getDesc());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModle> call, Throwable t) {
                showProgress(false);
                if (t != null){
                    t.printStackTrace();
                }
                ToastUtils.show(mContext, getString(R.string.toast_login_failed));
            }
        });
    }

    /**
     * Carries the SQL text that RequestUtil serializes for the activation query.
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

    private void isActivation() {
        // The query reads the user id that login just stored, so this method relies on being
        // called after setUserId.
        String sql = "SELECT enable FROM `file-api`.c_user WHERE id=" + AccountUtil.getInstance(mContext).getUserId();
        RequstInsertBody bodyModel = new RequstInsertBody(sql);
        RequestUtil re = new RequestUtil(bodyModel,"get");
        String req = re.toJson();
        HttpUtils.getInstance().httpInterface.isActivation(req).enqueue(new Callback<SqlIsActivationResult>() {
            @Override
            public void onResponse(Call<SqlIsActivationResult> call, final Response<SqlIsActivationResult> response) {
                SqlIsActivationResult result = response.body();
                // When the body is null or the header code is not 200, the stored activation flag
                // keeps its previous value.
                if (result != null && result.getHeader().getCode() == 200) {
                    // Activation is true only when the first row has enable equal to 1. A missing
                    // body, missing or empty rows, or any other enable value sets it false. For
                    // example, rows [{enable:1}] gives true and rows [] gives false.
                    if (result.getBody() == null || result.getBody().getRows() == null || result.getBody().getRows().size() <= 0 || result.getBody().getRows().get(0).getEnable() != 1) {
                        AccountUtil.getInstance(mContext).setActivation(false);
                    }else {
                        AccountUtil.getInstance(mContext).setActivation(true);
                    }
                }
                // finish runs on every outcome, including onFailure, so the screen closes once the
                // check returns even when the activation state is unknown.
                finish();
            }

            @Override
            public void onFailure(Call<SqlIsActivationResult> call, Throwable t) {
                finish();
            }
        });
    }

    /**
     * The request body with the phone or e-mail and the password that login passes to RequestUtil
     * for serialization.
     */
    public class RequstLogin{
        private String tel;
        private String password;

        public RequstLogin(String tel,String password){
            this.tel = tel;
            this.password = password;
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
    }

}
