/*
 * Launches the app as a user would and records what appears: the splash runs until it finishes,
 * MainActivity is built from the intent the splash started, and once the grid has items the menu
 * titles and grid keys are printed and screenshots saved. Host provides the fresh device with
 * Wi-Fi and the waits that move the looper.
 */
package com.fenbetix.dekhbhai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (stubs/run.sh start): runs the app in its host, Robolectric, as on a first launch,
 * prints what the main screen shows and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        Host.device(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the splash through create, start and resume, so it is laid out before its
        // screenshot.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        screen(splash, "splash");
        Host.waitFor(splash::isFinishing);

        // Robolectric records started activities instead of launching them, so the next one is
        // built here from the recorded intent, extras included.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.album_grid);
        Host.waitFor(() -> !main.isLoading && grid.getCount() > 0);
        Host.idle(3000);
        ViewGroup menu = main.findViewById(R.id.layout_left_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("category: " + ((TextView) menu.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("grid: " + grid.getItemAtPosition(i));
        }
        screen(main, "main");
        // button2 opens the side menu, and the following idle lets its animation settle before the
        // last screenshot.
        main.findViewById(R.id.button2).performClick();
        Host.idle(1000);
        screen(main, "menu");
    }

    private static void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so the PNG covers the whole window as drawn.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
