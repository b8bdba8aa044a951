/*
 * Loads the region data bundled in the asset region.txt once, parses it with Gson into a Region
 * and caches it in a process-wide singleton. The context given to the first getInstance call is
 * kept for asset access. clear drops both the cache and the instance, so the next getInstance
 * starts fresh.
 */
package com.garmenia.muniu.doctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garmenia.muniu.doctor.bean.Region;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionUtil {
    private static RegionUtil instance;
    private Region region;
    private Context context;
    private RegionUtil(Context context){
        this.context = context;
    }
    public static RegionUtil getInstance(Context context){
        if(instance == null){
            instance = new RegionUtil(context);
        }
        return instance;
    }
    /**
     * Reads the asset one byte at a time into memory and decodes it with the platform default
     * charset. An empty file or an IOException returns null without caching, so the next call
     * tries again.
     */
    public Region getRegion(){
        if(region == null){
            try {
                InputStream is = context.getResources().getAssets().open("region.txt");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b = -1;
                while((b=is.read())!= -1){
                    baos.write(b);
                }
                is.close();
                String json = baos.toString();
                if (TextUtils.isEmpty(json))
                    return null;
                region = new Gson().fromJson(json,Region.class);
                return region;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return region;
    }
    public void clear(){
        region = null;
        // Nulling the instance as well means the next getInstance captures a new context.
        instance = null;
    }
}
