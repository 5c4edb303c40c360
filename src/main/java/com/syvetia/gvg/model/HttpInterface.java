package com.syvetia.gvg.model;

import com.syvetia.gvg.base.BaseResult;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 网络请求接口
 */
public interface HttpInterface {

    /**
     * 请求登录
     */
    @POST("yapi/app/auth")
    Call<LoginModle> getLogin(@Query("data") String data);

    /**
     * 请求注册
     */
    @POST("yapi/app/auth")
    Call<BaseResult> getRegister(@Query("data") String data);

    /**
     * 请求验证码
     */
    @POST("yapi/app/auth?captcha")
    Call<BaseResult> getCode(@Query("data") String data);


    /**
     * 修改密码
     */
    @POST("yapi/app/auth?password")
    Call<BaseResult> changePwd(@Query("data") String data);


    /**
     * 上传文件
     */
    @Multipart
    @POST("yapi/app/file")
    Call<BaseResult> upLoadFile(@Query("data") String data, @Part MultipartBody.Part file);

    /**
     * 上传自动记录文件
     */
    @Multipart
    @POST("yapi/app/auto-file")
    Call<BaseResult> upLoadAutoFile(@Query("data") String data, @Part MultipartBody.Part file);


    /**
     * 同步数据库设置
     */
    @POST("yapi/app/data")
    Call<BaseResult> updateSIteSql(@Query("data") String data);

    /**
     * 检测数据库是否激活
     */
    @GET("yapi/app/data")
    Call<SqlIsActivationResult> isActivation(@Query("data") String data);

}
