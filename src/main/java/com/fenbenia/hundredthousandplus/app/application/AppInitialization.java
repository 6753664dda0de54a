package com.fenbenia.hundredthousandplus.app.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: keeps the app Context for callers without one (ToastUtils) and
 * initialises Universal-Image-Loader, which ImageLoader.getInstance().displayImage needs.
 */
public class AppInitialization extends Application {

    private static AppInitialization instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A process creates one Application; a loader left from an earlier one in the same JVM
        // is dropped so that it works with this Context.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }
}
