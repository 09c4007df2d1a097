/*
 * Starts the splash activity the way the launcher does and checks both startup paths. On a first
 * launch it lists the S3 bucket through Util's shared client and fills the GlobalValues lists. It
 * also stores the category list as a JSON string in the DekhBhaiData preferences, clears
 * first_time and starts MainActivity. A network or bucket failure leaves the splash open with a
 * toast. On a later launch the lists are restored from preferences after a delay between 1.4 and
 * 1.5 seconds, and a missing stored list sets first_time back to true.
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import com.fenbetix.dekhbhai.util.GlobalValues;
import com.fenbetix.dekhbhai.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The application context shared by the helper and every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves this package's launcher activity and builds whatever class the manifest names.
     * asSubclass fails if that class is not a SplashActivity.
     */
    private SplashActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<?> start = Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(start.asSubclass(SplashActivity.class), launcher).setup().get();
    }

    @Test
    public void firstLaunchListsTheBucketAndOpensMain() throws Exception {
        // An extra top-level object About.png is added to the bucket. The expected lists still
        // have three entries, so it does not become an album.
        Util.getS3Client(context).putObject("dekhbhai", "About.png", new File("stubs/bucket/Funny-Memes.png"));
        SplashActivity splash = launch();
        // Host.waitFor holds until the splash finishes.
        Host.waitFor(splash::isFinishing);
        // Album names turn the hyphens in each key into spaces, so "Funny-Memes" becomes "Funny
        // Memes". Photo set ids keep the key, except that Bhai-Editors-Choice maps to "Editors'
        // Choice".
        assertEquals(Arrays.asList("Bhai Editors Choice", "Funny Memes", "Users Shared"), GlobalValues.albumNameList);
        assertEquals(Arrays.asList("Bhai-Editors-Choice", "Funny-Memes", "Users-Shared"), GlobalValues.categoryNameList);
        assertEquals(Arrays.asList("Editors' Choice", "Funny-Memes", "Users-Shared"), GlobalValues.photoSetIdList);
        SharedPreferences pref = context.getSharedPreferences("DekhBhaiData", Context.MODE_PRIVATE);
        assertFalse(pref.getBoolean("first_time", true));
        assertEquals("[\"Bhai-Editors-Choice\",\"Funny-Memes\",\"Users-Shared\"]", pref.getString("categoryNameList", null));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Removes the extra object again.
        Util.getS3Client(context).deleteObject("dekhbhai", "About.png");
    }

    @Test
    public void firstLaunchWithTheBucketUnreachableSaysSo() throws Exception {
        // An unreachable local endpoint makes the bucket listing fail.
        Util.getS3Client(context).setEndpoint("https://127.0.0.1:1");
        try {
            SplashActivity splash = launch();
            Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network connection error"));
            // The error toast appears and the splash does not finish.
            assertFalse(splash.isFinishing());
        } finally {
            // Restoring the region puts the shared client back on its regional endpoint, even if
            // an assertion fails.
            Util.getS3Client(context).setRegion(Region.getRegion(Regions.US_WEST_2));
        }
    }

    @Test
    public void laterLaunchRestoresTheListsAfterADelay() throws Exception {
        SharedPreferences pref = context.getSharedPreferences("DekhBhaiData", Context.MODE_PRIVATE);
        // first_time false, together with the three stored lists, selects the later-launch path.
        pref.edit().putBoolean("first_time", false).putString("albumNameList", "[\"Funny Memes\"]")
                .putString("categoryNameList", "[\"Funny-Memes\"]").putString("photoSetIdList", "[\"Funny-Memes\"]").commit();
        SplashActivity splash = launch();
        // The splash has not finished at 1400 ms but has by 1500 ms, which places the delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList("Funny-Memes"), GlobalValues.categoryNameList);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Removing one stored list makes the restore fail. After the same 1500 ms the splash is
        // still open, first_time is true again and an error toast is shown.
        pref.edit().remove("photoSetIdList").commit();
        splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(splash.isFinishing());
        assertTrue(pref.getBoolean("first_time", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
    }

    @Test
    public void firstLaunchWithoutConnectionStays() throws Exception {
        // With no active network, the toast appears at launch with no looper advance, and the
        // splash stays open.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertEquals("Internet Connection Error!", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
