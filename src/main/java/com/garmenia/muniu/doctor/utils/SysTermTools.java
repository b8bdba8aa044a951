/*
 * Collects device and app identification strings used as request parameters. getPhoneInfo returns
 * a new map keyed Device, Serial, UUID, model, sdkVersion, releaseVersion and versionCode.
 * getHandSetInfo formats the model, SDK, release and app version into one readable line.
 */
package com.garmenia.muniu.doctor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SysTermTools {
    public static Map<String, String> getPhoneInfo(Context context) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null from TelephonyManager into the text "null", so the hashCode
        // calls below cannot throw.
        tmDevice = "" + tm.getDeviceId();
        hashMap.put("Device", tmDevice);
        tmSerial = "" + tm.getSimSerialNumber();
        hashMap.put("Serial", tmSerial);
        androidId = ""
                + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the Android ID hash. The low 64 bits put the device ID hash
        // in the upper 32 bits, ORed with the SIM serial hash, so the same inputs always give the
        // same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        hashMap.put("UUID", deviceUuid.toString());
        hashMap.put("model", Build.MODEL);// 手机型号
        hashMap.put("sdkVersion", Build.VERSION.SDK);// 手机SDK版本
        hashMap.put("releaseVersion", Build.VERSION.RELEASE);// 手机SDK版本Release
        hashMap.put("versionCode",getVersionCode(context));
        return hashMap;
    }

    /**
     * Returns "0" when the package lookup fails.
     */
    private static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode+"";
    }

    public static String getHandSetInfo(Context context) {
        return "手机型号:" + android.os.Build.MODEL + ",SDK版本:"
                + android.os.Build.VERSION.SDK + ",系统版本:"
                + android.os.Build.VERSION.RELEASE+",软件版本:"+getVersionCode(context);
    }


}
