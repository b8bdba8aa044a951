// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import android.content.Context;

/** dp to px conversions and the window width, from the display metrics of a context. */
public class DensityUtil {
    private final Context context;

    private DensityUtil(Context context) {
        this.context = context;
    }

    public static DensityUtil getInstance(Context context) {
        return new DensityUtil(context);
    }

    public int getWindowWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int dip2px(float dp) {
        return dipToPixels(context, dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
