package com.syvetia.gvg.model;

import com.google.gson.annotations.SerializedName;

/**
 * 高德 Web 服务逆地理编码返回：status 为 "1" 表示成功，数据在 regeocode 中
 */
public class GaoDeBaseModel<T> {
    private String status;
    @SerializedName("regeocode")
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
