package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Banner, interstitial and native ad slots. The ad SDKs are stand-ins that serve no ad, so the
 * slots stay hidden and the work that follows an interstitial runs at once.
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void initFacebookAd(Context context) {
    }

    public void initAds(Context context) {
    }

    public void loadBanner(Activity activity, AdView adView) {
        adView.setVisibility(View.GONE);
    }

    /**
     * Runs onClosed once the interstitial is gone; with no ad it runs right away.
     */
    public void showInterstitial(Activity activity, Runnable onClosed) {
        onClosed.run();
    }

    public static void loadNativeAd(Context context, ViewGroup container) {
        container.setVisibility(View.GONE);
    }
}
