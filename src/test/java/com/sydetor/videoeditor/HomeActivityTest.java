/*
 * Checks HomeActivity's tool buttons against the storage permission, and the dialogs that
 * back-press shows. Each test builds a new activity with start. Only the first test calls
 * setUpHost, so in the others the storage permission begins ungranted. A granted tool run is
 * remembered in the "permission_key" pref. Back-press shows either an exit dialog or a rate
 * AlertDialog, and the choice depends on AppStorage's exit-feedback flag.
 */
package com.sydetor.videoeditor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.sydetor.videoeditor.view.activity.FeedbackActivity;
import com.sydetor.videoeditor.view.activity.HomeActivity;
import com.sydetor.videoeditor.view.activity.MusicSelectorMulti;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.activity.VideoSelectorSingle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity start() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void grantedToolOpensItsSelectorAndKeepsTheGrant() {
        // The permissions are granted before the activity starts, so the click goes straight to
        // the selector with no request.
        TestSupport.setUpHost();
        HomeActivity home = start();
        TestSupport.click(home.findViewById(R.id.btn_cut_video));
        assertEquals(VideoSelectorSingle.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A tool that ran with the permission stores true under "permission_key".
        assertTrue(AppStorage.getBooleanPref("permission_key", false));

        TestSupport.click(home.findViewById(R.id.tv_more));
        Intent studio = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStudio.class.getName(), studio.getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing SWITCH_ADS extra fail the check rather than
        // pass.
        assertEquals(101, studio.getIntExtra("SWITCH_ADS", 0));
    }

    @Test
    public void deniedToolOpensNothing() {
        // With no setUpHost call, the write permission is not granted, so the click must ask for
        // it.
        HomeActivity home = start();
        TestSupport.click(home.findViewById(R.id.btn_merge_audio));
        // Robolectric records the request instead of showing a dialog; its code and permission
        // array are reused below.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The host's permission screen is the only thing started.
        shadowOf(home).getNextStartedActivity();
        // The result is delivered by hand with the recorded request code, so the activity matches
        // it to this click.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs whatever the denial posted, such as the toast, before the checks.
        TestSupport.idleMainLooper();
        // A denial starts no selector at all.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // A denial leaves the stored grant false.
        assertFalse(AppStorage.getBooleanPref("permission_key", false));

        // Granting afterwards lets the same button open its selector on the next tap, with no
        // request round trip.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(home.findViewById(R.id.btn_merge_audio));
        assertEquals(MusicSelectorMulti.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAfterFeedbackShowsTheExitDialogWhichClosesTheApp() {
        HomeActivity home = start();
        // With feedback already given, back must never offer the rate dialog.
        AppStorage.setExitFb(home, true);
        // Five presses make it unlikely that the exit dialog comes up only by chance, since
        // without the flag the choice is random.
        for (int i = 0; i < 5; i++) {
            home.onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
        // The exit dialog is a plain Dialog, so it is taken as the latest dialog rather than cast.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_exit).performClick();
        // The exit button finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogFeedbackOpensTheFormAndSetsTheFlag() {
        HomeActivity home = start();
        // Back picks the exit or the rate dialog at random until feedback is given.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            home.onBackPressed();
        }
        // The feedback button does three things: it opens the form, stores the exit-feedback flag
        // so later backs skip the rate dialog, and finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_feed_back).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppStorage.isExitFb(home));
        assertTrue(home.isFinishing());
    }
}
