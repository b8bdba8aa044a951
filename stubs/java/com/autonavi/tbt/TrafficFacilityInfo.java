// Plain stand-in for the AMap navigation SDK's com.autonavi.tbt.TrafficFacilityInfo, not the real SDK:
// an empty model class, used here only as a listener parameter type.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
