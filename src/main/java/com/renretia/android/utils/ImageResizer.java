package com.renretia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Scales a bitmap down, keeping its aspect ratio, so that it is no wider than the screen.
 */
public class ImageResizer {

    public static Bitmap getResizedBitmap(Context context, Bitmap bitmap) {
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
