package com.renretia.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;

/**
 * Helpers of the camera screen.
 */
public class CameraUtility {

    /**
     * The longer side of a processed picture stays within this many pixels.
     */
    private static final int MAX_PICTURE_SIDE = 2048;

    /**
     * The screen's {width, height} in pixels.
     */
    public static int[] getScreenDimensions(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Turns the camera's JPEG data into the picture the user saw: rotated upright by rotation
     * degrees, mirrored for the front camera (camType 1) as its preview is, and cut to the 3:4
     * portrait frame at the top of the preview. Writes it as a JPEG to path; false when the data
     * cannot be decoded or written.
     */
    public static boolean processCapturedImage(Activity activity, byte[] data, int camType, String path, int rotation) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (picture == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (camType == 1) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        int height = Math.min(upright.getHeight(), upright.getWidth() * 4 / 3);
        Bitmap framed = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), height);
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return framed.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
