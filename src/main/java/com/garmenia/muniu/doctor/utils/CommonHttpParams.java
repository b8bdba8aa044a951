/*
 * Builds the request parameters shared by server calls: a signature from the current time and
 * device id, with or without the stored user id.
 */
package com.garmenia.muniu.doctor.utils;

import android.content.Context;

import com.and.base.util.DES;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.zhy.http.okhttp.Param;

import java.util.ArrayList;
import java.util.List;

public class CommonHttpParams {

    public static List<Param> getParams(Context context){
        List<Param> params = new ArrayList<>();
        String deviceId = SystemUtils.getDeviceId(context);
        // Time is in whole seconds; for example, 1234567 ms gives "1234". The same string is both
        // sent and signed.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        params.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        params.add(new Param("device",deviceId));
        params.add(new Param("time",time));
        try {
            // The sign is DES-encrypted "time,deviceId" with a fixed key. If encryption throws,
            // the list is returned without a sign.
            params.add(new Param("sign", DES.encryptDES(time+","+deviceId,"CHANGEME")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Same as getParams but with no uid entry, so the list starts with device.
     */
    public static List<Param> getParamsWithoutUid(Context context){
        List<Param> params = new ArrayList<>();
        String deviceId = SystemUtils.getDeviceId(context);
        String time = String.valueOf(System.currentTimeMillis()/1000);
        params.add(new Param("device",deviceId));
        params.add(new Param("time",time));
        try {
            params.add(new Param("sign", DES.encryptDES(time+","+deviceId,"CHANGEME")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
