/*
 * Static helpers that build RxHttp requests for land-type files, the version check, resumable
 * downloads and reverse geocoding, each returning an Observable for the caller to subscribe to.
 * The relative paths carry no host of their own.
 */
package com.syvetia.gvg.net;

import com.syvetia.gvg.model.CheckVersionModel;
import com.syvetia.gvg.model.GaoDeBaseModel;
import com.syvetia.gvg.model.GaoDeReGeoCode;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import rxhttp.RxHttp;
import rxhttp.wrapper.parse.AbstractParser;

public class HttpWrapper {
    public static String baseUrl = "http://app-server.example";
    public static String checkVersionUrl = "http://app-server.example/zmgvg/app/apkcheckversion.txt";


    /**
     * The two %s slots take path then fileName, e.g. path "a" and fileName "b.plist" give
     * /zmgvg/plist/a/b.plist, and the body is saved to destPath.
     */
    public static Observable<String> downloadLandTypeFile(String path,String destPath,String fileName){
        return RxHttp.get("/zmgvg/plist/%s/%s",path, fileName)
                .asDownload(destPath);

    }

    public static Observable<CheckVersionModel> checkVersion(){
        return RxHttp.get("/zmgvg/app/apkcheckversion.txt")
                .asClass(CheckVersionModel.class);
    }

    public static Observable<String> download(String url,String destPath){
        // The current size of the partial file becomes the range start, so a resumed download
        // continues where it stopped; a missing file has length 0, which asks for the whole file.
        long offsetSize = new File(destPath).length();
        return RxHttp.get(url).setRangeHeader(offsetSize).asDownload(destPath);
    }

    /**
     * Reverse-geocodes a location through the AMap REST service with the given key; the anonymous
     * parser converts the body straight to the type held in mType.
     */
    public static Observable<GaoDeBaseModel<GaoDeReGeoCode>> gerAddress(String location, String key){
        return RxHttp.get("https://restapi.amap.com/v3/geocode/regeo")
                .add("location", location).add("key", key)
                .asParser(new AbstractParser<GaoDeBaseModel<GaoDeReGeoCode>>() {
                    @Override
                    public GaoDeBaseModel<GaoDeReGeoCode> onParse(Response response) throws IOException {
                        return convert(response, mType);
                    }
                });
    }
}
