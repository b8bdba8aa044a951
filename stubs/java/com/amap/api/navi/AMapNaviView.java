// Plain stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNaviView, not the real SDK and not
// rebuilt: the SDK's view renders a navigation map; this one is an empty FrameLayout that takes the
// lifecycle calls, the listener (told when the view is loaded) and the options (it keeps the screen on
// when the options ask for it).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    /** The listener hears onNaviViewLoaded once the view is attached to its window. */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (AMapNaviView.this.listener != null) {
                    AMapNaviView.this.listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        setKeepScreenOn(options.isScreenAlwaysBright());
    }
}
