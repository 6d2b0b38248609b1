package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's location result: a fix with its city and address, or an error code (0 = ok, 12 = no permission). */
public class AMapLocation extends Location {
    private final int errorCode;
    private String city;
    private String address;

    AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    AMapLocation(String city, String address, double longitude, double latitude) {
        this(0);
        this.city = city;
        this.address = address;
        setLongitude(longitude);
        setLatitude(latitude);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
