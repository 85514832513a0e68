/*
 * Starts the launcher once with native graphics and draws its window into a bitmap, as a way to
 * look at the first screen rather than to check it; nothing is asserted. It installs four more
 * apps besides the defaults so that every default favorite and fallback finds its app. It builds
 * the activity directly, so what it shows is the first run, not the second start that Device.home
 * returns.
 */
package com.teltario.easylauncher;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the launcher (mvn test -Dtest=LauncherStart): saves the home screen to
 * target/screens/home.png and prints which page is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Device.boot();
        Device.installDefaultApps();
        // The rest of the apps that the default favorites and their fallbacks name.
        Device.install("com.android.camera2", "com.android.camera.CameraLauncher", "Camera");
        Device.install("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery");
        Device.install("com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar");
        Device.install("com.android.email", "com.android.email.activity.Welcome", "Email");
        // A single first start, then idle so the shortcuts loaded off the UI thread reach the
        // pages before drawing.
        AsusEasyLauncherActivity activity = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        Device.idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap rejects a width or height
        // of zero, so the activity must already be set up.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // currentPage picks the fragment, while the pager's item and count are printed beside it.
        System.out.println("Shown: page " + activity.pager.getCurrentItem() + " of " + activity.pager.getAdapter().getCount()
                + ", " + activity.getFragment(activity.currentPage).getClass().getSimpleName());
    }
}
