/*
 * Declares a Retrofit GET to an absolute reverse-geocode URL, passing location and key as query
 * parameters and returning an RxJava 1 Observable.
 */
package com.syvetia.gvg.model;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取地址
 */
public interface RxHttpInterface {

    @GET("https://restapi.amap.com/v3/geocode/regeo")
    Observable<GaoDeBaseModel<GaoDeReGeoCode>> gerAddress(@Query("location") String location, @Query("key") String key);
}
