/*
 * Process-wide holder for an AMap location client. The first getInstance call builds the client in
 * high-accuracy mode with a 60-second interval and routes its callbacks to an internal listener.
 * Each successful fix replaces aMapLocation and is passed to at most one external listener; errors
 * are only logged. Callers start and stop updates explicitly. onDestroy releases the client and
 * clears the singleton, so the next getInstance builds a new one.
 */
package com.garmenia.muniu.doctor.amap;

import android.app.Activity;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.and.base.util.Logger;

/**
 * Description: 高德定位单例模式
 */
public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();

    private static LocationUtil locationUtil;
    private AMapLocationListener locationListener;
    public AMapLocation aMapLocation;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    //声明mlocationClient对象
    private AMapLocationClient mlocationClient = null;

    private LocationUtil(Context context) {
        // Placeholder so readers such as GPSNaviActivity get a non-null object before the first
        // fix arrives.
        aMapLocation = new AMapLocation("-");
        init(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the first
     * caller's Activity is used to build the client; later arguments are ignored.
     */
    public static synchronized LocationUtil getInstance(Activity context) {
        if (locationUtil == null) {
            locationUtil = new LocationUtil(context);
        }
        return locationUtil;
    }

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocationRes) {
            if (aMapLocationRes != null) {
                // Only an error code of 0 replaces the cached location, so a failed update leaves
                // the previous fix in place.
                if (aMapLocationRes.getErrorCode() == 0) {
                    aMapLocation = aMapLocationRes;
                    if (locationListener != null) {
                        locationListener.onLocationChanged(aMapLocationRes);
                    }
                    Logger.d(TAG, "location:" + aMapLocationRes.getLatitude() + "--" + aMapLocationRes.getLongitude());
                } else {
                    Logger.e("AmapError", "location Error, ErrCode:"
                            + aMapLocationRes.getErrorCode() + ", errInfo:"
                            + aMapLocationRes.getErrorInfo());
                }
            }
        }
    };

    private void init(Context context) {
        //初始化client
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(aMapLocationListener);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds: 60000L asks for a fix every 60 seconds.
        mLocationOption.setInterval(60000L);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Only one external listener is held, so setting a new one replaces the previous one.
     */
    public void setLocationListener(AMapLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void removeLocationListener(AMapLocationListener locationListener) {
        // Clears whichever listener is set, whatever argument is passed.
        this.locationListener = null;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Exceptions from the client are caught and printed, so a failure here is not reported to
        // the caller.
        try {
            if (mlocationClient != null) {
                mlocationClient.startLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        try {
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 销毁定位
     */
    public void onDestroy() {
        stopLocation();
        mlocationClient.onDestroy();
        mlocationClient = null;
        mLocationOption = null;
        aMapLocation = null;
        // Clearing the static reference makes the next getInstance build a fresh client. Code
        // still holding this instance sees aMapLocation as null.
        locationUtil = null;
        locationListener = null;
    }

}
