// Stand-in for the StartApp ad SDK's ad class: there is no splash ad to disable.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    public static void disableSplash() {
    }
}
