package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bitmaps that Universal-Image-Loader decoded for a screen, so that the screen can
 * release them when it closes (cleanBitmapList).
 */
public class ImageLoadListener implements ImageLoadingListener {

    private final List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    /**
     * A bitmap held by the loader's memory cache may be shown elsewhere too; the cache owns it,
     * so only bitmaps decoded for this screen alone are kept.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null || isInMemoryCache(imageUri, loadedImage)) {
            return;
        }
        synchronized (bitmapList) {
            if (!bitmapList.contains(loadedImage)) {
                bitmapList.add(loadedImage);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * Recycles the kept bitmaps and forgets them.
     */
    public void cleanBitmapList() {
        synchronized (bitmapList) {
            for (Bitmap bitmap : bitmapList) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    private static boolean isInMemoryCache(String imageUri, Bitmap bitmap) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            return false;
        }
        for (Bitmap cached : MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri, imageLoader.getMemoryCache())) {
            if (cached == bitmap) {
                return true;
            }
        }
        return false;
    }
}
