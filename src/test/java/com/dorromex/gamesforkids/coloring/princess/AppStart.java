/*
 * Starts the app in Robolectric the way the launcher would, with the network off. It builds
 * LoadingActivity from the package's launch intent and advances two seconds of fake main-looper
 * time so the splash can start its next screen. It checks that this screen is MainActivity and
 * builds it from that same intent. It then advances one more second, draws the window into a
 * bitmap and saves it as a PNG.
 */
package com.dorromex.gamesforkids.coloring.princess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;


import com.dorromex.gamesforkids.coloring.princess.activity.LoadingActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric: `mvn -B test -Dtest=AppStart`. It launches
 * LoadingActivity as Android does, lets the splash run until it opens the main menu, starts that
 * intent and writes target/screens/main_menu.png. The device is offline, so no cross-promotion
 * request leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes connectivity checks report no network; it has to
        // come before setup() below, because the activity is created and started there.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER entry, so the loading
        // screen gets the same intent a device launcher would hand it.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // The main looper is paused in Robolectric; idleFor runs every task posted with a delay of
        // up to two seconds. If the splash starts nothing in that time, next is null and the test
        // fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from next keeps whatever extras LoadingActivity put on that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = main.getWindow().getDecorView();
        // The decor view's size comes from the laid-out window; NATIVE graphics mode is what makes
        // draw produce real pixels in the bitmap.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screens/main_menu.png");
        // The path is relative to the working directory, the project root under mvn; mkdirs
        // returns false when the directory already exists, and that is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu written to " + file.getAbsolutePath());
    }
}
