/*
 * Helpers that give each test a fresh device and move time forward. device resets singletons that
 * outlive a test and fakes the network, main builds MainActivity over three fixed categories, and
 * tap and grid act and read through the UI. waitFor is how time passes: each round runs 100 ms of
 * main-looper time and sleeps 20 ms so worker threads progress.
 */
package com.fenbetix.dekhbhai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;

import com.fenbetix.dekhbhai.util.GlobalValues;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: lets the main looper run while background work finishes. */
final class Host {

    /**
     * A device with mobile data and Wi-Fi, this one connected or not, and Picasso's provider. The
     * image loader and the FileProvider's paths are set up afresh, as in a new process, since
     * they outlive a test.
     */
    static void device(boolean wifi) {
        // init on an already set-up loader has no effect, so the loader is destroyed before the
        // application's onCreate sets it up again.
        ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        // An empty path cache makes FileProvider read its paths again for this test's files.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Picasso takes its context from this provider, so it is registered under the app's
        // authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenbetix.dekhbhai.com.squareup.picasso");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e3b2c1d0a9f8e7d");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        // The mobile network is always connected, so the active network is connected in both
        // cases; wifi only decides which type is active.
        shadow.setActiveNetworkInfo(wifi ? wifiInfo : mobile);
    }

    /** MainActivity as the splash leaves it, with its first category loaded. */
    static MainActivity main() {
        device(true);
        // Set before the build; the second list's entries are the key prefixes the grid later
        // shows, such as Funny-Memes/thumbnail/.
        GlobalValues.albumNameList = new ArrayList<>(Arrays.asList("Bhai Editors Choice", "Funny Memes", "Users Shared"));
        GlobalValues.categoryNameList = new ArrayList<>(Arrays.asList("Bhai-Editors-Choice", "Funny-Memes", "Users-Shared"));
        GlobalValues.photoSetIdList = new ArrayList<>(Arrays.asList("Editors' Choice", "Funny-Memes", "Users-Shared"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !main.isLoading);
        return main;
    }

    /** Opens the side menu and taps the entry that shows this text. */
    static void tap(Activity activity, String text) {
        activity.findViewById(R.id.button2).performClick();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches a case-insensitive substring and the first match is tapped; no
        // match throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The keys the grid shows. */
    static List<Object> grid(Activity main) {
        GridView grid = main.findViewById(R.id.album_grid);
        List<Object> keys = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            keys.add(grid.getItemAtPosition(i));
        }
        return keys;
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, true, connected ? State.CONNECTED : State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    static void idle(long millis) {
        // Measured in real time; each waiting round still moves the looper clock 100 ms, so looper
        // time runs ahead.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        // The body runs at least once, so queued main-thread work runs even if done is already
        // true.
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted tasks, including delayed ones that fall due within the 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!done.getAsBoolean());
    }
}
