// Plain stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapNaviInfo, not the real SDK:
// an empty model class, used here only as a listener parameter type.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
