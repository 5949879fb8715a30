/*
 * Sets up the StartApp SDK with its splash disabled, a VM policy, FfmpegRunner.loadLibrary and
 * AdManager's ads when the process starts. It also stores the context and a main-looper Handler in
 * static fields. Until onCreate has run, getAppContext returns null and runOnMainThread throws
 * NullPointerException.
 */
package com.sydetor.videoeditor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import unnamed.AdManager;
import unnamed.FfmpegRunner;

public class MainApplication extends Application {

    private static Context context;
    private static Handler mainHandler;

    public void onCreate() {
        super.onCreate();
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        // A builder with no detections enabled yields a policy that checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        FfmpegRunner.loadLibrary();

        AdManager.getInstance().initFacebookAd(this);
        AdManager.getInstance().initAds(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public static void runOnMainThread(final Runnable runnable) {
        mainHandler.post(runnable);
    }
}
