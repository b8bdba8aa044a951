// Plain stand-in for libzxing's com.xys.libzxing.zxing.activity.CaptureActivity, not the real camera
// scanner and not rebuilt: there is no camera here, so it closes at once with RESULT_CANCELED.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
