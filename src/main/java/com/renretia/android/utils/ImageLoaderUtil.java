package com.renretia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader set-up and the display options used across the app. Each option set shows
 * the given drawable while loading, for an empty URI and on failure, and caches in memory and on
 * disk.
 */
public class ImageLoaderUtil {

    /**
     * Initialises the shared loader once, with the given drawable as the default placeholder.
     */
    public static void initImageLoader(Context context, int defaultDrawable) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(getDefaultDisplayOption(context, defaultDrawable))
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    /**
     * Scaled exactly to the view's size.
     */
    public static DisplayImageOptions getDefaultDisplayOption(Context context, int drawable) {
        return getDisplayOption(drawable, ImageScaleType.EXACTLY);
    }

    /**
     * Scaled down by powers of two only, for quick thumbnails.
     */
    public static DisplayImageOptions getHalfTypeDisplayOption(Context context, int drawable) {
        return getDisplayOption(drawable, ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }

    /**
     * Not scaled (unless too large to draw), for the full-size viewers.
     */
    public static DisplayImageOptions getNoScaleTypeDisplayOption(Context context, int drawable) {
        return getDisplayOption(drawable, ImageScaleType.NONE_SAFE);
    }

    private static DisplayImageOptions getDisplayOption(int drawable, ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
