package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's location client, a device: startLocation reports one fix to the listener on
 * the main looper. The fix comes from the system property {@code amap.fix}
 * ("city|address|longitude|latitude"); without it the answer is error 12 (no location permission).
 */
public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports one fix per call, parsed from the amap.fix property rather than taken from the
     * device or network, and the options set on the client change nothing. AMap's client keeps
     * reporting at its interval unless once-location is set.
     */
    public void startLocation() {
        AMapLocation location = readFix();
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    /** Stops reporting: a report still queued is dropped. */
    public void onDestroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation readFix() {
        String fix = System.getProperty("amap.fix");
        if (fix == null) {
            return new AMapLocation(12);
        }
        String[] parts = fix.split("\\|", -1);
        return new AMapLocation(parts[0], parts[1], Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
    }
}
