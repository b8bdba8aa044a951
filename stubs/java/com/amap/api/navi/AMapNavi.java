// Plain stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNavi, not the real SDK and not
// rebuilt: there is no routing engine or GPS device behind it. It answers in the order the SDK's
// listeners expect, always through the main looper: onInitNaviSuccess after getInstance; for a route
// between the given start and end, onCalculateRouteSuccess; on startNavi, onStartNavi and one
// navigation text naming the straight-line length of the route.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    public static final int EmulatorNaviMode = 2;

    /** Broadcast type of a navigation text: a navigation announcement. */
    private static final int TEXT_TYPE_NAVI = 1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    /** Length in metres of the calculated route. */
    private double routeLength;
    private boolean navigating;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            final AMapNavi navi = new AMapNavi();
            instance = navi;
            navi.handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : navi.copyListeners()) {
                        listener.onInitNaviSuccess();
                    }
                }
            });
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEmulatorNaviSpeed(int speed) {
        // Nothing travels along the route in this stand-in, so the speed is not used.
    }

    /** No GPS receiver is behind this stand-in. */
    public boolean isGpsReady() {
        return false;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        NaviLatLng start = from.get(0);
        NaviLatLng end = to.get(to.size() - 1);
        routeLength = distance(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapCalcRouteResult result = new AMapCalcRouteResult();
                for (AMapNaviListener listener : copyListeners()) {
                    listener.onCalculateRouteSuccess(result);
                }
            }
        });
        return true;
    }

    /** A route from the current GPS position: with no GPS position known (see isGpsReady), there is none. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return false;
    }

    /** Starts navigating the calculated route; false when navigation already runs. */
    public boolean startNavi(final int type) {
        if (navigating) {
            return false;
        }
        navigating = true;
        final String text = "开始导航，全程约" + describe(routeLength);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : copyListeners()) {
                    listener.onStartNavi(type);
                    listener.onGetNavigationText(TEXT_TYPE_NAVI, text);
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    /** Ends this instance: pending events are dropped and the next getInstance makes a new one. */
    public void destroy() {
        synchronized (AMapNavi.class) {
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    private List<AMapNaviListener> copyListeners() {
        return new ArrayList<AMapNaviListener>(listeners);
    }

    private static String describe(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "米";
        }
        return String.format("%.1f公里", metres / 1000);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
