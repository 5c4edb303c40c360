/*
 * Shifts WGS-84 latitude and longitude into the offset coordinate system used for maps in China,
 * and approximately back. Both directions compute the same offset from polynomial-plus-sine terms
 * around a reference point, scale it to degrees using the ellipsoid's radii of curvature at that
 * latitude, then add or subtract it. Results go into the caller's array, latitude at index 0 and
 * longitude at index 1, so it needs at least two slots.
 */
package com.syvetia.gvg.openmap;

public class GpsCorrect {
    static final double semiMajorAxis = 6378245;//长半轴
    static final double eccentricitySquared = 0.00669342162296594323;//偏心率平方
    static final double pi = 3.14159265358979324;
    /**
     * 转wgs84到国测局坐标
     * pi = M_PI
     * 长半轴6378245
     * 偏心率平方0.00669342162296594323
     */
    public static void transform(double wgLat, double wgLon, double res[]) {
        // Points outside the box are copied unchanged, so res receives both values on every path.
        if (outOfChina(wgLat, wgLon)) {
            res[0] = wgLat;
            res[1] = wgLon;
            return;
        }

        // Offsets are taken relative to longitude 105 and latitude 35, e.g. latitude 39.9 and
        // longitude 116.4 give x 11.4 and y 4.9.
        double x = wgLon - 105.0;
        double y = wgLat - 35.0;

        double dLat = transformLat(x, y);
        double dLon = transformLon(x, y);

        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The latitude offset is divided by the meridian radius of curvature
        // a(1-e²)/(1-e²sin²φ)^1.5, and the next line divides the longitude offset by the
        // prime-vertical radius a/√(1-e²sin²φ) times cos φ, turning metres into degrees.
        dLat = dLat * 180.0 / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

        res[0] = wgLat + dLat;
        res[1] = wgLon + dLon;
    }

    public static void detransform(double wgLat, double wgLon,double res[]){
        if (outOfChina(wgLat, wgLon)) {
            res[0]  = wgLat;
            res[1] =  wgLon;
            return;
        }

        double x = wgLon - 105.0;
        double y = wgLat - 35.0;

        double dLat = transformLat(x, y);
        double dLon = transformLon(x, y);

        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

        // The offset is computed at the input point rather than at the unknown original, so the
        // reverse result is only a first-order approximation.
        wgLat = wgLat - dLat;
        wgLon = wgLon - dLon;

        res[0] = wgLat;
        res[1] = wgLon;
    }

    /**
     * Callers treat the result as metres, since they divide it by an Earth radius.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0
                * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * A plain rectangle test with exclusive bounds, so a point exactly on an edge counts as
     * inside.
     */
    public static boolean outOfChina(double lat, double lon)
    {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return (lon < 72.004 || lon > 137.8347)||(lat < 0.8293 || lat > 55.8271);
    }
}
