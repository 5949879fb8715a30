/*
 * Runs a studio screen with a music page and a video page in a swipeable pager with tabs, a banner
 * ad, and a rate prompt. initViews shows the rate prompt unless a stored flag or the exit-feedback
 * state says it was already handled, reads the ad-switch extra, fills the pager, and opens the tab
 * named in the launching intent. Callers register a contextual action mode through setActionMode,
 * and the pager ends that mode whenever its scroll state changes. hideTabs and showTabs hide or
 * show the tab strip and lock or unlock swiping as a pair.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.view.custom.SwipeViewPager;
import com.google.android.gms.ads.AdView;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.MusicStudioFragment;
import unnamed.VideoStudioFragment;

public class MyStudio extends BaseActivity {

    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.view_pager) SwipeViewPager viewPager;
    @BindView(R.id.adView) AdView adView;
    private ActionMode actionMode;
    private int adSwitch;

    @Override
    protected void initViews() {
        // The prompt keeps appearing until one of its buttons sets SHOW_RATE_VIDEO; the rate and
        // feedback buttons also set the exit-feedback state, which is checked here as a second
        // gate.
        if (!AppStorage.getBooleanPref("SHOW_RATE_VIDEO", false) &&
                !AppStorage.isExitFb(this)) {
            showRateDialog();
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which turns off the swipe-triggered
            // interstitial below.
            adSwitch = intent.getIntExtra("SWITCH_ADS", 0);
        }
        AdManager.getInstance().loadBanner(this, adView);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // The fragments are created once with the adapter, so getItem returns the same
            // instances every time; position indexes pageTitles in parallel, so both arrays must
            // stay the same length because getCount uses fragments.length.
            private Fragment[] fragments = new Fragment[]{new MusicStudioFragment(), new VideoStudioFragment()};
            private String[] pageTitles = new String[]{
                    MyStudio.this.getString(R.string.music),
                    MyStudio.this.getString(R.string.your_videos)};

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state change, including the one at the end of a swipe, ends any
                // action mode stored through setActionMode.
                if (actionMode != null) {
                    actionMode.finish();
                }
                // The interstitial check runs only when the launching intent passed 101 as
                // SWITCH_ADS.
                if (adSwitch == 101) {
                    // Interstitial at most once a minute
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && (System.currentTimeMillis() - AppStorage.getLongPref("time_show_ads", 0L) >= 60000L)) {
                        // Only the DRAGGING state qualifies, so one swipe triggers at most one
                        // check. The timestamp is saved inside the callback: with a saved time of
                        // 0 ms, a drag at 59000 ms is skipped and a drag at 60000 ms shows the ad.
                        AdManager.getInstance().showInterstitial(MyStudio.this, () -> {
                            saveAdShownTime();
                        });
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            private void saveAdShownTime() {
                AppStorage.putLongPref("time_show_ads", System.currentTimeMillis());
            }
        });
        // Defaults to page 0, the music page; VideoCutter passes 1 here to open the videos page
        // after a trim.
        viewPager.setCurrentItem(getIntent().getIntExtra("extra_current_tab", 0));

        // Tab labels come from the adapter's getPageTitle, so the tabs are linked only after the
        // adapter is set.
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The tab strip and pager swiping are turned off together, so the user cannot leave the
     * current page while the tabs are hidden.
     */
    public void hideTabs() {
        tabs.setVisibility(View.GONE);
        viewPager.setSwipeEnable(false);
    }

    public void showTabs() {
        tabs.setVisibility(View.VISIBLE);
        viewPager.setSwipeEnable(true);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Clears the stored mode whichever mode is passed in.
     */
    public void clearActionMode(ActionMode actionMode) {
        this.actionMode = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mystudio;
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its three buttons, and each
     * button dismisses it itself.
     */
    private void showRateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);
        builder.setView(view);
        Button btnRate = view.findViewById(R.id.btnRate);
        Button btnFeedback = view.findViewById(R.id.btnFeedback);
        Button btnAfterWork = view.findViewById(R.id.btnAfterWork);
        AlertDialog dialog = builder.create();
        dialog.show();
        btnRate.setOnClickListener(v -> rateOnStore(dialog, v));
        btnFeedback.setOnClickListener(v -> openFeedback(dialog, v));
        btnAfterWork.setOnClickListener(v -> dismissRateForever(dialog, v));
    }

    private void rateOnStore(AlertDialog dialog, View view) {
        AppStorage.putBooleanPref("SHOW_RATE_VIDEO", true);
        AppStorage.setExitFb(this, true);
        final String appPackageName = getApplicationContext().getPackageName();
        // Tries the store app's market URI first; if no activity can handle it, opens the web
        // store page for the same package instead.
        try {
            this.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
        dialog.dismiss();
    }

    private void openFeedback(AlertDialog dialog, View view) {
        AppStorage.putBooleanPref("SHOW_RATE_VIDEO", true);
        AppStorage.setExitFb(this, true);
        startActivity(new Intent(this, FeedbackActivity.class));
        dialog.dismiss();
    }

    /**
     * This button sets only SHOW_RATE_VIDEO and leaves the exit-feedback state alone; that flag by
     * itself is enough to stop the prompt in initViews.
     */
    private static void dismissRateForever(AlertDialog dialog, View view) {
        AppStorage.putBooleanPref("SHOW_RATE_VIDEO", true);
        dialog.dismiss();
    }

}
