package com.amap.api.location;

/**
 * Stand-in for AMap's location options. The stand-in client has no radio or GPS to tune, so the
 * options change nothing.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    /**
     * This and every setter below store nothing; the setters only return this. AMap's options keep
     * each value for the client to use.
     */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setGpsFirst(boolean value) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long value) {
        return this;
    }

    public AMapLocationClientOption setInterval(long value) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean value) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean value) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode value) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean value) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean value) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean value) {
        return this;
    }
}
