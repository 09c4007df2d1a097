/*
 * Checks that starting UpdateCategoryService replaces the album table with rows built from the
 * storage bucket. It seeds a stale row, uploads an extra object, starts the service, then polls
 * the table until three rows appear or the time runs out, and removes the uploaded object at the
 * end.
 */
package com.fenbetix.dekhbhai.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCategoryServiceTest {

    @Test
    public void rebuildsTheAlbumTableFromTheBucket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DB(context).getWritableDatabase();
        // This stale row must not survive the rebuild, since the expected list has no 'Old' entry.
        db.execSQL("insert into album values ('old.png', 'Old', 'Old')");
        Util.getS3Client(context).putObject("dekhbhai", "About.png", new File("stubs/bucket/Funny-Memes.png"));
        Robolectric.buildService(UpdateCategoryService.class, new Intent(context, UpdateCategoryService.class)).create().startCommand(0, 1);
        List<String> rows = new ArrayList<>();
        // Rereads the table every 100 ms and stops at three rows or after 20 seconds, so the
        // assertion then sees whatever was last read.
        for (long end = System.currentTimeMillis() + 20000; rows.size() != 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Runs tasks queued on the main looper, which Robolectric does not run on its own.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            // Ordering by album_key fixes the row order the assertion compares against.
            Cursor c = db.query("album", null, null, null, null, null, "album_key");
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
            }
            c.close();
        }
        assertEquals(Arrays.asList("Bhai-Editors-Choice.png|Bhai-Editors-Choice|Editors' Choice",
                "Funny-Memes.png|Funny-Memes|Funny-Memes", "Users-Shared.png|Users-Shared|Users-Shared"), rows);
        Util.getS3Client(context).deleteObject("dekhbhai", "About.png");
    }
}
