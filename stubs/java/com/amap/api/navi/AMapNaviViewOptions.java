// Plain stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNaviViewOptions, not the real SDK:
// the options of the navigation view. The stand-in view draws no map, so only screenAlwaysBright has an
// effect (the view keeps the screen on); the other setters have nothing to apply to.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    private boolean screenAlwaysBright;

    public void setSettingMenuEnabled(boolean enabled) {
    }

    public void setNaviNight(boolean night) {
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
    }

    public void setScreenAlwaysBright(boolean bright) {
        screenAlwaysBright = bright;
    }

    public void setAutoNaviViewNightMode(boolean auto) {
    }

    public void setAutoChangeZoom(boolean auto) {
    }

    public void setTilt(int tilt) {
    }

    boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }
}
