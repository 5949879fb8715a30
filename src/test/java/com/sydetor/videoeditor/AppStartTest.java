/*
 * Starts the app under Robolectric with native graphics. Starting the splash activity must start
 * the home activity and finish the splash. Home, laid out at 720x1280, must show its five tools
 * visible, clickable and with height, and its drawn decor is then saved as a PNG.
 */
package com.sydetor.videoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sydetor.videoeditor.view.activity.HomeActivity;
import com.sydetor.videoeditor.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the launcher activity leads to the home screen, whose picture is written to
 * target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesHomeWithItsTools() throws Exception {
        TestSupport.setUpHost();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash is expected to start home during setup; the recorded intent is reused to build
        // home with the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        View decor = home.getWindow().getDecorView();
        // Measured and laid out by hand at a fixed size, so the tool heights and the picture size
        // are known.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        for (int id : new int[]{R.id.btn_cut_video, R.id.btn_merge_video, R.id.btn_cut_audio,
                R.id.btn_merge_audio, R.id.tv_more}) {
            View tool = home.findViewById(id);
            assertTrue(tool.isShown());
            assertTrue(tool.hasOnClickListeners());
            // A height above zero shows that layout gave the tool room, which isShown alone does
            // not prove.
            assertTrue(tool.getHeight() > 0);
        }

        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File out = new File("target/screens/home.png");
        // Creates the folder on a first run, since the stream below cannot create it.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file shows the compress call wrote the image.
        assertTrue(out.length() > 0);
    }
}
