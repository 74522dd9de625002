package com.teldeza.carcollect.util;

/**
 * Spherical law of cosines on a 6371 km sphere. Inputs are in degrees and the result is in metres.
 */
public class LngAndLatUtil {

    /**
     * @param lon1 经度
     * @param lat1 纬度
     * @param lon2 经度
     * @param lat2 纬度
     * @return 返回单位: 米
     */
    public static double getDistance(
            double lon1,
            double lat1,
            double lon2,
            double lat2
    ) {
        double EARTH_RADIUS = 6371;/*地球半径：千米*/
        double radiansPerDegree = Math.PI / 180;/*定义每度里的弧度数： 1度=π/180*/
        lon1 = lon1 * radiansPerDegree;
        lat1 = lat1 * radiansPerDegree;
        lon2 = lon2 * radiansPerDegree;
        lat2 = lat2 * radiansPerDegree;
        double cosCentralAngle = Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // For example, two points one degree of latitude apart give about 111195 m.
        // Rounding can put the cosine just above 1 for (nearly) identical points; acos needs at most 1.
        double centralAngle = Math.acos(Math.min(1, cosCentralAngle));
        //先乘以地球半径后再乘以1000转换成以米为单位
        return centralAngle * EARTH_RADIUS * 1000;
    }
}
