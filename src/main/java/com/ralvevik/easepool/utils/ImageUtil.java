/*
 * Shares one set of display options for loading remote images as circles through the global
 * ImageLoader.
 */
package com.ralvevik.easepool.utils;

import android.widget.ImageView;

import com.ralvevik.easepool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into views through Universal Image Loader, which MainActivity initialises.
 */
public class ImageUtil {

    /**
     * Built once and reused. The logo stands in while loading, for a null or empty URL, and on
     * failure, and loaded images are cached in memory and on disk.
     */
    private static final DisplayImageOptions ROUND_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.home_logo)
            .showImageForEmptyUri(R.drawable.home_logo)
            .showImageOnFail(R.drawable.home_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    public static void displayRoundImage(ImageView view, String url, ImageLoadingListener listener) {
        // Loads asynchronously, and the listener receives the loader's progress callbacks.
        ImageLoader.getInstance().displayImage(url, view, ROUND_OPTIONS, listener);
    }
}
