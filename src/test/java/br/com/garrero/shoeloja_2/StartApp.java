/*
 * Launches SplashScreenActivity from cleared preferences, checks that the login form is visible
 * and saves a 720x1280 PNG of the window. screenshot measures the decor view with exact specs,
 * lays it out at that size and draws it into an ARGB_8888 bitmap; NATIVE graphics mode makes
 * Robolectric render real pixels.
 */
package br.com.garrero.shoeloja_2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import br.com.garrero.shoeloja_2.activity.SplashScreenActivity;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;

/**
 * Starts the app as its host does, from the launcher activity, with the stand-in server running,
 * and writes what the screen shows to target/screenshots/start.png (README: the start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        new PrefsUtils(context).clearData(context);
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLogin).getVisibility());
        screenshot(activity, "start");
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force the full 720x1280 size, whatever the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; mkdirs creates
        // target/screenshots when it is missing, and PNG ignores the quality value of 100.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
