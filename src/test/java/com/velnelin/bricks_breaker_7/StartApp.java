/*
 * Boots the app under Robolectric as the launcher would, draws the resulting window into a bitmap,
 * saves it as a PNG and prints which application and activity ran.
 */
package com.velnelin.bricks_breaker_7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: ApplicationMy, then the manifest's launcher activity, and saves
 * the screen it shows to target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        // Gives null when no activity declares the launcher intent filter, and the next line then
        // throws.
        var launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        var name = launch.getComponent().getClassName();
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), new Intent(launch)).setup().get();
        // Drains work posted during setup, so it runs before the view is sized and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        var view = activity.getWindow().getDecorView();
        var bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening fails if target does not
        // exist there.
        try (var out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(context.getClass().getName() + " started " + name
                + "; its screen is in target/screen.png");
    }

}
