/*
 * Home screen whose buttons open the cutting and merging screens after a storage-permission check,
 * sometimes behind an interstitial ad timed by a stored timestamp. Back presses pick the exit
 * dialog or the rate dialog at random until AppStorage.isExitFb is true; after that only the exit
 * dialog shows. The rate dialog's rate and feedback buttons set that flag.
 */
package com.sydetor.videoeditor.view.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.sydetor.videoeditor.R;

import java.util.List;
import java.util.Random;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.PermissionCallback;
import unnamed.PermissionHelper;

public class HomeActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    /**
     * Built once in initViews, reused by every back press and released in onDestroy.
     */
    private Dialog exitDialog;
    /**
     * Replaced with a new dialog each time showRateDialog runs.
     */
    private AlertDialog rateDialog;

    /**
     * Building the exit dialog here starts its native ad loading before the first back press.
     */
    @Override
    protected void initViews() {
        createExitDialog();
    }

    public void onBackPressed() {
        if (!AppStorage.isExitFb(this)) {
            // nextInt(2) yields 0 or 1, so each dialog has even odds, and the else-if test always
            // holds when the first fails.
            int random = new Random().nextInt(2);
            if (random % 2 == 0) {
                showExitDialog();
            } else if (random % 2 == 1) {
                showRateDialog();
            }
        } else {
            showExitDialog();
        }
    }

    @OnClick(R.id.tv_more)
    void onTvMoreClicked() {
        // Opens MyStudio with SWITCH_ADS set to 101 once storage permission is granted. A grant
        // here does not write permission_key; only a denial does.
        PermissionHelper.with(this).setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(HomeActivity.this, MyStudio.class);
                intent.putExtra("SWITCH_ADS", 101);
                HomeActivity.this.startActivity(intent);
            }

            @Override
            public void onDenied(List<String> list) {
                AppStorage.putBooleanPref("permission_key", false);
                Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }).setMessage(getString(R.string.permission_request)).setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).check();
    }

    @OnClick(R.id.btn_cut_video)
    void onBtnCutVideoClicked() {
        startActivityAfterPermission(VideoSelectorSingle.class);
    }

    @OnClick(R.id.btn_merge_video)
    void onBtnMergeVideoClicked() {
        startActivityAfterPermission(VideoSelectorMulti.class);
    }

    @OnClick(R.id.btn_cut_audio)
    void onBtnCutAudioClicked() {
        startActivityAfterPermission(MusicSelectorSingle.class);
    }

    @OnClick(R.id.btn_merge_audio)
    void onBtnMergeAudioClicked() {
        startActivityAfterPermission(MusicSelectorMulti.class);
    }

    /**
     * activityClass must be a Class, since each start casts it. A true permission_key skips
     * PermissionHelper, and an ad then shows only once 50000 ms have passed since time_show_ads.
     * For example, with 100000 stored, now 140000 gives 40000 and a direct start, while now 150000
     * gives 50000 and the interstitial.
     */
    private void startActivityAfterPermission(final Object activityClass) {
        if (AppStorage.getBooleanPref("permission_key", false)) {
            if (System.currentTimeMillis() - AppStorage.getLongPref("time_show_ads", 0L) >= 50000) {
                // The target starts only from the ad callback, which is also where the timestamp
                // is renewed.
                AdManager.getInstance().showInterstitial(this, () -> HomeActivity.this.launchActivityWithAd(activityClass));
            } else {
                startActivity(new Intent(HomeActivity.this, (Class<?>) activityClass));
            }
        } else {
            PermissionHelper.with(HomeActivity.this).setCallback(new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Storing true lets later taps skip the permission prompt.
                    AppStorage.putBooleanPref("permission_key", true);
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, (Class<?>) activityClass));
                }

                @Override
                public void onDenied(List<String> list) {
                    AppStorage.putBooleanPref("permission_key", false);
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }).setMessage(getString(R.string.permission_request)).setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).check();
        }
    }

    private void launchActivityWithAd(Object activityClass) {
        AppStorage.putLongPref("time_show_ads", System.currentTimeMillis());
        startActivity(new Intent(HomeActivity.this, (Class<?>) activityClass));
    }

    /**
     * The listeners are attached after show; the buttons already exist in the inflated layout, so
     * this order works.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View viewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null);
        builder.setView(viewLayout);
        Button btnRate = viewLayout.findViewById(R.id.btn_rate);
        Button btnFeedback = viewLayout.findViewById(R.id.btn_feed_back);
        Button btnLater = viewLayout.findViewById(R.id.btn_later);
        this.rateDialog = builder.create();
        this.rateDialog.show();
        btnRate.setOnClickListener(HomeActivity.this::onRateButtonClicked);
        btnFeedback.setOnClickListener(HomeActivity.this::onFeedbackButtonClicked);
        btnLater.setOnClickListener(HomeActivity.this::onLaterButtonClicked);
    }

    /**
     * Setting the exit flag makes later back presses show only the exit dialog. The market scheme
     * is tried first, and ActivityNotFoundException falls back to the web store page. Both paths
     * then close the home screen.
     */
    private void onRateButtonClicked(View view) {
        AppStorage.setExitFb(this, true);
        String packageName = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        this.rateDialog.dismiss();
        finish();
    }

    /**
     * Also sets the exit flag, so later back presses show only the exit dialog.
     */
    private void onFeedbackButtonClicked(View view) {
        AppStorage.setExitFb(this, true);
        startActivity(new Intent(this, FeedbackActivity.class));
        finish();
        this.rateDialog.dismiss();
    }

    /**
     * Leaves the exit flag unset, so the random choice continues on later visits.
     */
    private void onLaterButtonClicked(View view) {
        rateDialog.dismiss();
        finish();
    }

    private void createExitDialog() {
        exitDialog = new Dialog(this);
        View viewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        exitDialog.setContentView(viewLayout);
        // The native ad is loaded into this container inside the dialog's layout.
        FrameLayout frameLayout = viewLayout.findViewById(R.id.native_ad_container);
        TextView tvExit = viewLayout.findViewById(R.id.btn_exit);
        tvExit.setOnClickListener(v -> onExitButtonClicked(v));

        AdManager.loadNativeAd(this, frameLayout);
    }

    private void onExitButtonClicked(View view) {
        exitDialog.dismiss();
        // Finishes this activity and every activity below it in the task with the same affinity.
        finishAffinity();
    }

    private void showExitDialog() {
        // exitDialog is set in initViews and cleared only in onDestroy.
        if (this.exitDialog != null) {
            this.exitDialog.show();
        } else {
            createExitDialog();
            rateDialog.show();
        }
    }

    /**
     * Dismissed and dropped so the dialog windows do not outlive the activity.
     */
    @Override
    public void onDestroy() {
        AppStorage.putBooleanPref("SHOW_RATE_VIDEO", false);
        super.onDestroy();
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog = null;
        }
        if (this.rateDialog != null) {
            this.rateDialog.dismiss();
            this.rateDialog = null;
        }
    }
}
