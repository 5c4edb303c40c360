/*
 * Holds the account's token, expiry, user id, user name and activation flag in memory, mirrored to
 * storage through SpUtils. Values are loaded once, when the shared instance is created, and each
 * setter updates its field and writes it through. getInstance replaces the stored Context on every
 * call, and isLogin uses that Context to show an expiry toast and open LoginActivity.
 */
package com.syvetia.gvg.utils;

import android.content.Context;
import android.content.Intent;

import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.LoginActivity;
import com.syvetia.gvg.contant.Constants;

/**
 * @ClassName: AccountUtil
 * @Description: 登录相关
 */

public class AccountUtil {
    private Context mOwer;
    private String userId = "";
    private long expire = 0;
    private String token = "";
    private String userName;
    private boolean isActivation;

    public AccountUtil(){
        expire = SpUtils.getKeyLong(Constants.EXPIRE,0);
        userName = SpUtils.getKeyString(Constants.USER_PHONE,"");
        token = SpUtils.getKeyString(Constants.TOKEN,"");
        userId = SpUtils.getKeyString(Constants.USER_ID,"-10001");
        isActivation = SpUtils.getKeyBoolean(Constants.IS_ACTIVATION,false);
    }

    private static class AccountHolder{
        public static AccountUtil instance =new AccountUtil();
    }

    /**
     * The last Context passed wins and is kept until destory() clears it; isLogin needs it set
     * when the token has expired.
     */
    public static AccountUtil getInstance(Context context){
        AccountHolder.instance.mOwer = context;
        return AccountHolder.instance;
    }

    public boolean isLogin(){
        if(StringUtil.isEmpty(token)){
            return false;
        }
        // expire is compared in seconds, hence the division: expire 1000 with a clock of 1000500
        // ms gives 1000, and 1000 < 1000 is false, so the login still counts as valid.
        if(expire < System.currentTimeMillis()/1000){
            ToastUtils.show(mOwer, mOwer.getString(R.string.toast_login_expire));
            // NEW_TASK: mOwer may be the application context (RequestUtil)
            mOwer.startActivity(new Intent(mOwer,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // With the token cleared, later calls return false at the empty check without
            // repeating the toast and navigation.
            setToken("");
            return false;
        }
        return true ;
    }

    public boolean isActivation() {
        return isActivation;
    }

    /**
     * 是否已激活
     * @param activation
     */
    public void setActivation(boolean activation) {
        isActivation = activation;
        SpUtils.putKeyBoolean(Constants.IS_ACTIVATION,isActivation);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        SpUtils.putKeyString(Constants.USER_PHONE,this.userName);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        SpUtils.putKeyString(Constants.USER_ID,this.userId);
    }

    public void setExpire(long expire) {
        this.expire = expire;
        SpUtils.putKeyLong(Constants.EXPIRE,this.expire);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        SpUtils.putKeyString(Constants.TOKEN,this.token);
    }

    public void logOut() {
        // userName is not reset here, so it stays readable after logout.
        setToken("");
        setExpire(0);
        setUserId("");
        setActivation(false);
    }

    public void destory(){
        // A later getInstance call must set the Context again before isLogin reaches its expiry
        // branch.
        mOwer = null;
    }
}
