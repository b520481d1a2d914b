package com.miui.analytics.internal.util;

public class GeoUtils {
    // Distance in meters between two points given in degrees, on a sphere of radius 6371393 m
    public double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        latitude1 = toRadians(latitude1);
        longitude1 = toRadians(longitude1);
        latitude2 = toRadians(latitude2);
        longitude2 = toRadians(longitude2);
        double dLongitude = longitude2 - longitude1;
        // Squared chord length on a unit sphere, so this is straight-line distance: points 90°
        // apart on the equator give sqrt(2) × 6371393 ≈ 9010 km.
        double ret = 2.0 * (1.0 - Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(dLongitude) - Math.sin(latitude1) * Math.sin(latitude2));
        ret = Math.sqrt(ret);
        return 6371393 * ret;
    }

    private double toRadians(double degree) {
        return degree * 3.1415926535898 / 180.0;
    }
}
