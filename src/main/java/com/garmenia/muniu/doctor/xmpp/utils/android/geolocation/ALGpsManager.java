/*
 * Wraps the Android LocationManager as a singleton for reading the last known fix and receiving
 * live updates. getInstance must come first: it stores the context used by the constructor, the
 * wifi check and the settings launch. startGPSLocateModule registers three internal listeners on
 * the GPS, network and passive providers, all funnelling into notifyLocationChanged, which
 * converts each Location to ALGeoLocationData for the one caller-supplied listener;
 * stopGPSLocateModule unregisters the same three.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.geolocation;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.garmenia.muniu.doctor.xmpp.utils.android.ALWifiManager;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

/**
 * AlGpsManager类,负责GPS/网络定位, AlGpsManager采用单例模式
 */
public class ALGpsManager {

	/**
	 * Provider status callbacks are ignored, so each subclass only handles new fixes.
	 */
	abstract private class ALocationListener implements LocationListener {

		@Override
		abstract public void onLocationChanged(Location location);

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public interface AlGpsLocationListener extends ALLocationListener {

	}

	private static ALGpsManager instance;
	private LocationManager mLocationManager;
	/**
	 * Stored only when the first getInstance call creates the instance; contexts passed in later
	 * calls are ignored.
	 */
	private static Context mContext;
	/**
	 * Single external listener; each startGPSLocateModule call replaces the previous one.
	 */
	private AlGpsLocationListener gpsLocationListener;

	/** GPS位置监听器 */
	private ALocationListener gpsLocateListener = new ALocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			notifyLocationChanged(location);
		}
	};

	/** 网络位置监听器 */
	private ALocationListener networkLocateListener = new ALocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			notifyLocationChanged(location);
		}
	};

	/** 被动位置监听器 */
	private ALocationListener passiveLocateListener = new ALocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			notifyLocationChanged(location);
		}
	};

	public ALGpsManager() {
		// Relies on getInstance having stored mContext just before construction.
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static ALGpsManager getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context should not null");
		}
		if (instance == null) {
			mContext = context;
			instance = new ALGpsManager();
		}
		return instance;
	}

	/** 获取Gps的开启状态 */
	public boolean isGPSModuleEnable() {
		if (mLocationManager == null) {
			return false;
		}
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Mylog.e("gps module disable");
			return false;
		}
		return true;
	}

	/** 最后已知位置的纬度 */
	public String getLat() {
		if (mLocationManager == null) {
			return null;
		}
		Location location = getLastLocation();
		if (location != null) {
			// String concatenation formats the double, so 31.2 becomes "31.2".
			return location.getLatitude() + "";
		}
		return null;
	}

	/** 最后已知位置的经度 */
	public String getLng() {
		if (mLocationManager == null) {
			return null;
		}
		Location location = getLastLocation();
		if (location != null) {
			return location.getLongitude() + "";
		}
		return null;
	}

	public Location getLastLocation() {
		if (mLocationManager == null) {
			return null;
		}
		// Prefers GPS if enabled, else network when ALWifiManager reports wifi on, else passive;
		// the chosen provider's cached fix may be null, which getLat and getLng pass on as null.
		if (isGPSModuleEnable()) {
			return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		else if (ALWifiManager.isWifiEnable(mContext)) {
			return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		else {
			return mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
	}

	/** 打开系统定位设置页面 */
	public void startGpsModule() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Required to start an activity from a context that is not itself an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

	}

	/** 设置Gps位置监听器 */
	private void startGpsLocationListener(String mode, LocationListener locationListener) {
		// Registers one provider with no minimum interval but a 1000 metre minimum distance, so
		// updates come only after the device moves that far; a null mode registers nothing.
		if (mLocationManager == null || mode == null) {
			return;
		}
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(true);
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置查询位置信息的准确度
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置查询位置时的电源要求
		criteria.setBearingRequired(false); // 不要求方位信息
		criteria.setAltitudeRequired(false); // 不要求海拔信息
		// 最小时间间隔0毫秒，最小距离间隔1000米
		mLocationManager.requestLocationUpdates(mode, 0L, 1000F, locationListener);
	}

	/** 通知监听器,位置改变 */
	private void notifyLocationChanged(Location location) {
		// Fixes are dropped while no external listener is set. Only latitude and longitude are
		// copied: a Location at 39.9, 116.4 yields lat "39.9" and lng "116.4", with the other
		// fields staying empty.
		if (gpsLocationListener != null) {
			ALGeoLocationData geoLocationData = new ALGeoLocationData();
			geoLocationData.setLat(location.getLatitude() + "");
			geoLocationData.setLng(location.getLongitude() + "");
			Mylog.d("gps location changed lat is " + geoLocationData.getLat() + " \n lng is"
					+ geoLocationData.getLng());
			gpsLocationListener.onLocationChanged(geoLocationData);
		}
	}

	/** 设置Gps位置监听 */
	public void startGPSLocateModule(AlGpsLocationListener gpsLocationListener) {
		// Separate listener objects let stopGPSLocateModule remove each one; since all forward to
		// one handler, the external listener can receive fixes from several providers.
		startGpsLocationListener(LocationManager.GPS_PROVIDER, gpsLocateListener);
		startGpsLocationListener(LocationManager.NETWORK_PROVIDER, networkLocateListener);
		startGpsLocationListener(LocationManager.PASSIVE_PROVIDER, passiveLocateListener);
		// Assigned after registration, so a fix arriving in between is dropped by the null check
		// in notifyLocationChanged.
		this.gpsLocationListener = gpsLocationListener;
	}

	/** 移除GPS位置监听 */
	public void stopGPSLocateModule() {
		// 移除Gps定位监听器
		removeGPSLocateListener(gpsLocateListener);
		removeGPSLocateListener(networkLocateListener);
		removeGPSLocateListener(passiveLocateListener);
	}

	/** 移除GPS位置监听 */
	private void removeGPSLocateListener(LocationListener locationListener) {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}

}
