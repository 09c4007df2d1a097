/*
 * Exercises MainActivity through Host: the menu and first grid, switching categories, swipe
 * refresh, opening the preview, the double back exit and bookmarks. Listings come from the
 * dekhbhai S3 bucket and are kept in the local image table, so tests change the bucket through
 * Util's client and read the table through DB to check both. Sets are compared where listing order
 * is not asserted.
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static HashSet<Object> set(Object... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    @Test
    public void menuListsCategoriesAndGridShowsTheFirst() {
        MainActivity main = Host.main();
        ViewGroup menu = main.findViewById(R.id.layout_left_menu);
        assertEquals(3, menu.getChildCount());
        // The first menu entry is painted 0xffffa500.
        assertEquals(0xffffa500, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
        assertEquals(set("Bhai-Editors-Choice/thumbnail/bhai1.png", "Bhai-Editors-Choice/thumbnail/bhai2.png"), new HashSet<>(Host.grid(main)));
        // After two seconds the first cell must hold a 96 px wide bitmap whose pixel (10, 10)
        // differs from rgb(189, 189, 189).
        Host.idle(2000);
        GridView grid = main.findViewById(R.id.album_grid);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.picture)).getDrawable();
        assertEquals(96, shown.getBitmap().getWidth());
        assertNotEquals(Color.rgb(189, 189, 189), shown.getBitmap().getPixel(10, 10));

        // The menu panel is two levels above the item list; button2 shows it and back hides it
        // instead of leaving the activity.
        View menuPanel = (View) menu.getParent().getParent();
        main.findViewById(R.id.button2).performClick();
        assertEquals(View.VISIBLE, menuPanel.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, menuPanel.getVisibility());
        assertFalse(main.isFinishing());

        // The third entry loads Users-Shared, whose only key is under original/ rather than
        // thumbnail/.
        menu.getChildAt(2).performClick();
        Host.waitFor(() -> !main.isLoading);
        assertEquals(Arrays.asList("Users-Shared/original/shared1.png"), Host.grid(main));
    }

    @Test
    public void switchingCategoryLoadsItOnceAndRefusesDuringALoad() throws Exception {
        MainActivity main = Host.main();
        ViewGroup menu = main.findViewById(R.id.layout_left_menu);
        // The switch starts a background load, so isLoading is already true on return, and a
        // second switch meanwhile is refused with a toast.
        menu.getChildAt(1).performClick();
        assertTrue(main.isLoading);
        menu.getChildAt(2).performClick();
        assertEquals("please try after loading", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> !main.isLoading);
        assertEquals(set("Funny-Memes/thumbnail/funny1.png", "Funny-Memes/thumbnail/funny2.png"), new HashSet<>(Host.grid(main)));
        // The category's two pictures are stored as image rows, and a refresh lists the same two
        // keys again.
        assertEquals(2, new DB(main).getReadableDatabase().query("image", null, "album_name=?", new String[]{"Funny-Memes"}, null, null, null).getCount());
        main.onRefresh();
        Host.waitFor(() -> !main.isLoading);
        assertEquals(set("Funny-Memes/thumbnail/funny1.png", "Funny-Memes/thumbnail/funny2.png"), new HashSet<>(Host.grid(main)));

        ShadowToast.reset();
        // Re-selecting the shown category does nothing: no load starts and no toast shows.
        menu.getChildAt(1).performClick();
        assertFalse(main.isLoading);
        assertEquals(0, ShadowToast.shownToastCount());

        // A second after switching, the adapter is still empty: the old category's items are gone
        // before the new ones arrive.
        menu.getChildAt(0).performClick();
        Thread.sleep(1000);
        assertEquals(0, main.adapter.getCount());
        Host.waitFor(() -> !main.isLoading);
        assertEquals(set("Bhai-Editors-Choice/thumbnail/bhai1.png", "Bhai-Editors-Choice/thumbnail/bhai2.png"), new HashSet<>(Host.grid(main)));
    }

    @Test
    public void swipeRefreshRelistsTheCategory() throws Exception {
        MainActivity main = Host.main();
        File picture = new File("stubs/bucket/Funny-Memes/thumbnail/funny1.png");
        // Adds a third picture, thumbnail and original, to the first category in the bucket,
        // reusing a PNG file.
        Util.getS3Client(main).putObject("dekhbhai", "Bhai-Editors-Choice/thumbnail/bhai3.png", picture);
        Util.getS3Client(main).putObject("dekhbhai", "Bhai-Editors-Choice/original/bhai3.png", picture);
        main.onRefresh();
        // A second refresh while the first is running is refused with a toast.
        main.onRefresh();
        assertEquals("please try after loading", ShadowToast.getTextOfLatestToast());
        // Three seconds in, the grid still shows two items; bhai3 appears only once the load ends.
        Thread.sleep(3000);
        assertEquals(2, main.adapter.getCount());
        Host.waitFor(() -> !main.isLoading);
        assertTrue(Host.grid(main).contains("Bhai-Editors-Choice/thumbnail/bhai3.png"));

        Util.getS3Client(main).deleteObject("dekhbhai", "Bhai-Editors-Choice/thumbnail/bhai3.png");
        Util.getS3Client(main).deleteObject("dekhbhai", "Bhai-Editors-Choice/original/bhai3.png");
        // With bhai3 gone from the bucket, a refresh drops it from the grid and from the image
        // table, leaving two.
        main.onRefresh();
        Host.waitFor(() -> !main.isLoading);
        assertEquals(set("Bhai-Editors-Choice/thumbnail/bhai1.png", "Bhai-Editors-Choice/thumbnail/bhai2.png"), new HashSet<>(Host.grid(main)));
        assertEquals(2, new DB(main).getReadableDatabase().query("image", null, "album_name=?", new String[]{"Bhai-Editors-Choice"}, null, null, null).getCount());
    }

    @Test
    public void tappingAPictureOpensThePreview() {
        MainActivity main = Host.main();
        Host.idle(500);
        GridView grid = main.findViewById(R.id.album_grid);
        View cell = grid.getChildAt(1);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // Aims a real tap at the centre of the second cell, in window coordinates, so the grid's
        // own item click handling runs.
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(500);
        // The preview gets the tapped index, the same thumbnail keys as the grid and a parallel
        // list of original keys.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(Host.grid(main), preview.getStringArrayListExtra("thumb"));
        assertEquals(2, preview.getStringArrayListExtra("image").size());
        assertTrue(preview.getStringArrayListExtra("image").get(1).startsWith("Bhai-Editors-Choice/original/"));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Host.main();
        // The first back only shows the toast; the second, right after, finishes.
        main.onBackPressed();
        assertEquals("press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookmarksShowInTheGridAndAreReReadOnReturn() {
        MainActivity main = Host.main();
        // Bookmark rows hold keys directly, so the thumbnail can lie anywhere in the bucket, here
        // under profile/.
        Util.getS3Client(main).putObject("dekhbhai", "Funny-Memes/profile/funny1.png", new File("stubs/bucket/Funny-Memes/thumbnail/funny1.png"));
        ContentValues row = new ContentValues();
        row.put("album_thumb", "Funny-Memes/profile/funny1.png");
        row.put("album_image", "Funny-Memes/original/funny1.png");
        new DB(main).getWritableDatabase().insert("bookmark", null, row);
        Host.tap(main, "Bookmarks");
        assertEquals(Arrays.asList("Funny-Memes/profile/funny1.png"), Host.grid(main));
        // Swipe refresh is turned off while bookmarks are shown.
        assertFalse(((View) main.findViewById(R.id.srl)).isEnabled());
        Host.idle(2000);
        GridView grid = main.findViewById(R.id.album_grid);
        assertEquals(96, ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.picture)).getDrawable()).getBitmap().getWidth());
        // Removing the object once shown keeps the bucket as the other tests expect.
        Util.getS3Client(main).deleteObject("dekhbhai", "Funny-Memes/profile/funny1.png");

        row.put("album_thumb", "Funny-Memes/thumbnail/funny2.png");
        new DB(main).getWritableDatabase().insert("bookmark", null, row);
        // A bookmark added while the view is open shows only once onResume re-reads the table.
        main.onResume();
        assertEquals(2, Host.grid(main).size());
    }
}
