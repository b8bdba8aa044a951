// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.corp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.and.base.util.FileProvider7;
import com.and.base.util.ImageTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a photo from the gallery (request code 129) or takes one with the camera (request code
 * 130, written to CropParams.uri) and passes the result through a crop step to the CropHandler.
 * The crop step runs in this process: it reads the picked or taken picture, scales it down so that
 * its longer side is at most MAX_SIZE pixels (keeping the whole picture: no caller asks for an
 * aspect), and writes it as a JPEG to a new file next to CropParams.uri, so every crop has its own
 * file. That file's Uri goes to onPhotoCropped.
 */
public class CropHelper {
    private static final int REQUEST_GALLERY = 129;
    private static final int REQUEST_CAMERA = 130;
    private static final int MAX_SIZE = 1280;

    /** Deletes the file behind the Uri; true when it was deleted. */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }

    /** An intent that picks one picture from the gallery; its result carries a content Uri. */
    public static Intent buildFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** An intent that has the camera write a photo to the file of the given file Uri. */
    public static Intent buildCaptureIntent(Context context, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(context, new File(uri.getPath())));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Handles the results of the gallery and camera requests and ignores every other request code.
     * Cancelled: onCropCancel. Otherwise the picture goes through the crop step to onPhotoCropped,
     * or onCropFailed when it cannot be read or written.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("获取照片失败");
            return;
        }
        CropParams params = handler.getCropParams();
        Uri source = requestCode == REQUEST_GALLERY ? (data == null ? null : data.getData()) : params.uri;
        if (source == null) {
            handler.onCropFailed("没有选择照片");
            return;
        }
        try {
            File output = File.createTempFile("crop_", ".jpg", new File(params.uri.getPath()).getParentFile());
            if (crop(handler.getContext(), source, output)) {
                handler.onPhotoCropped(Uri.fromFile(output));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.onCropFailed("裁剪照片失败");
    }

    /** Decodes the picture behind a content Uri, a file Uri or a plain path Uri; null when it fails. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        return decode(context, uri, null);
    }

    private static boolean crop(Context context, Uri source, File output) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, source, options);
        if (bitmap == null) {
            return false;
        }
        float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ImageTools.compressBmpToFile(bitmap, output);
        bitmap.recycle();
        return output.length() > 0;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
