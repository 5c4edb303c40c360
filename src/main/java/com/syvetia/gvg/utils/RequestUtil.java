/*
 * Builds a signed request: the body object becomes JSON, and an uppercase MD5 hex signature of
 * APP_ID, that JSON and APP_KEY goes into a header along with the method name and, when logged in,
 * the token; toJson then Base64-encodes the whole object.
 */
package com.syvetia.gvg.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.syvetia.gvg.base.GVGApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名后放入消息头，整体Base64编码
 */
public class RequestUtil {
    public HEAD header;
    public Object body;
    public static String APP_ID = "YOUR_APP_ID";// 公有key
    public static String APP_KEY = "YOUR_APP_KEY";// 私钥
    public RequestUtil(Object object,String method){
        Gson gson = new Gson();
        // body holds JSON text, so the outer serialization writes it as a quoted string, not a
        // nested object.
        body = gson.toJson(object);
        String rawMsg = APP_ID + body + APP_KEY;//APP_ID与APP_KEY为公私钥，body为json
        String sign = md5(rawMsg);
        sign = sign.toUpperCase();
        header = new HEAD(sign,method);
    }
    public String toJson(){
        Gson gson = new Gson();
        // Gson skips static fields, so APP_KEY never appears in the output.
        String json = gson.toJson(this);
        return new String(Base64.encode(json.getBytes(),Base64.DEFAULT));
    }

    public String md5(String rawMsg) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((rawMsg).getBytes());
            StringBuilder sb = new StringBuilder();
            byte[] mb = md5.digest();
            for (byte b :mb) {
                // Masking makes the byte unsigned and padding keeps two digits, e.g. -1 gives "ff"
                // and 10 gives "0a".
                String s = Integer.toHexString(b & 0xff);
                while (s.length() < 2)
                    s = "0" + s;
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    class HEAD{
        public String appid = APP_ID;
        public String sign;
        public String method;
        public String token;
        public HEAD(String sign,String method){
            this.sign = sign;
            this.method = method;
            // When not logged in, token stays null and Gson omits it by default.
            if(AccountUtil.getInstance(GVGApplication.getAppContext()).isLogin()) {
                token = AccountUtil.getInstance(GVGApplication.getAppContext()).getToken();
            }
        }
    }
}
