// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.corp;

import android.app.Activity;
import android.net.Uri;

/** Receives what CropHelper.handleResult makes of a gallery or camera result. */
public interface CropHandler {

    /** The cropped picture, a file Uri (uri.getPath() is a local file). */
    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
