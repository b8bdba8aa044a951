/*
 * Navigation screen that drives from the device's last known position to the coordinates passed in
 * the intent as "lat" and "lng", using GPS guidance instead of the emulator. It overwrites the
 * inherited start and end points before the base onResume copies them into the route lists. It
 * also creates and configures the navigation view that the base lifecycle methods depend on.
 */
package com.garmenia.muniu.doctor.amap;

import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.garmenia.muniu.doctor.R;

public class GPSNaviActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start comes from the location singleton's last successful fix. If no fix has arrived
        // yet, this reads the placeholder location that LocationUtil creates in its constructor.
        mStartLatlng.setLatitude(LocationUtil.getInstance(this).aMapLocation.getLatitude());
        mStartLatlng.setLongitude(LocationUtil.getInstance(this).aMapLocation.getLongitude());

        // Missing extras default to 0 for both latitude and longitude.
        mEndLatlng.setLatitude(getIntent().getDoubleExtra("lat",0));
        mEndLatlng.setLongitude(getIntent().getDoubleExtra("lng",0));

        setContentView(R.layout.activity_basic_navi);
        /**
         * 获取AmapNaviView实例
         */
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The view gets onCreate with the saved state here, matching the onResume, onPause and
        // onDestroy calls the base class forwards to it.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);

        /**
         * 设置导航过程中UI选项
         */
        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        viewOptions.setSettingMenuEnabled(true);//设置设置菜单按钮是否在导航界面显示。
        viewOptions.setNaviNight(false);//设置导航状态下的白天夜晚模式。
        viewOptions.setReCalculateRouteForYaw(true);//设置偏航后是否重新算路。
        viewOptions.setReCalculateRouteForTrafficJam(true);//设置拥堵后是否重新算路。
        viewOptions.setTrafficInfoUpdateEnabled(true);//设置是否更新路况条。
        viewOptions.setCameraInfoUpdateEnabled(true);//设置是否显示摄像头信息。
        viewOptions.setScreenAlwaysBright(true);//设置是否保持屏幕常亮。
        viewOptions.setAutoNaviViewNightMode(true);//设置是否自动切换黑夜模式。
        viewOptions.setAutoChangeZoom(true);//设置是否自动切换视图缩放比例。
        viewOptions.setTilt(0);//设置导航界面俯仰角度。
        mAMapNaviView.setViewOptions(viewOptions);
    }

    /**
     * Calculates a route from the current GPS position to mEndList, and does nothing until GPS
     * reports ready.
     */
    private void noStartCalculate() {
            // 以当前位置为起点算路，0: 默认驾车策略
            if(mAMapNavi.isGpsReady()){
                mAMapNavi.calculateDriveRoute(mEndList, mWayPointList, 0);
            }
    }

    /**
     * Overrides the base class so a calculated route starts real navigation rather than the
     * emulator.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // 1: GPS导航
        mAMapNavi.startNavi(1);
    }
}
