/*
 * Exercises the My Memes album. Each test copies one picture into the private UserImage folder,
 * taps My Memes, and then works the grid, its bottom sheet and the dialogs these open. myMemes
 * hands the new file back through a one-slot array, sheet clicks the first cell and then one sheet
 * label, and confirm presses the latest alert's positive button. From there the tests follow
 * results into CreateMemesActivity, external storage, the bookmark table, permission callbacks and
 * UploadService. UploadService reaches the S3 bucket through the client returned by
 * Util.getS3Client.
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.fenbetix.dekhbhai.controls.bottomsheet.BottomSheet;
import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.service.UploadService;
import com.fenbetix.dekhbhai.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMemesTest {

    /**
     * A path relative to the working directory. It is copied in as the private meme, picked as the
     * source picture when creating a meme, and copied back for the failed-upload run.
     */
    private static final String PICTURE = "stubs/bucket/Users-Shared/original/shared1.png";

    /** My Memes opened with one meme in the private folder. */
    private static MainActivity myMemes(File[] meme) throws Exception {
        MainActivity main = Host.main();
        // The caller's one-element array is the out parameter that receives the file. Files.copy
        // throws if meme1.png already exists.
        meme[0] = new File(main.getDir("UserImage", Context.MODE_PRIVATE), "meme1.png");
        Files.copy(Paths.get(PICTURE), meme[0].toPath());
        // The picture is in place before this tap opens the album.
        Host.tap(main, "My Memes");
        return main;
    }

    private static void sheet(MainActivity main, int label) {
        GridView grid = main.findViewById(R.id.album_grid);
        // Clicks position 0, which is the one meme each test puts in the folder.
        grid.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must be a showing BottomSheet, and clicking the label must dismiss it.
        assertTrue(sheet instanceof BottomSheet && sheet.isShowing());
        sheet.findViewById(label).performClick();
        assertFalse(sheet.isShowing());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.idle(0) runs after the click, before the caller asserts on what the positive button
        // did.
        Host.idle(0);
    }

    @Test
    public void listsTheMemesAndShowsTheAddButton() throws Exception {
        File[] meme = new File[1];
        MainActivity main = myMemes(meme);
        assertEquals(Arrays.asList("file:///" + meme[0].getAbsolutePath()), Host.grid(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_meme_button).getVisibility());
    }

    @Test
    public void addButtonMakesAMemeThatIsThenListed() throws Exception {
        MainActivity main = myMemes(new File[1]);
        main.findViewById(R.id.add_meme_button).performClick();
        // The creator is started for a result. The same intent is later used to report that result
        // back to main.
        Intent make = shadowOf(main).getNextStartedActivityForResult().intent;
        CreateMemesActivity create = Robolectric.buildActivity(CreateMemesActivity.class, make).setup().get();
        // Saving before any picture is picked is refused with a toast.
        create.onSave(null);
        assertEquals("Pick a picture first", ShadowToast.getTextOfLatestToast());
        create.onPick(null);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Simulates the picker returning RESULT_OK with a file URI for PICTURE.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
        ((EditText) create.findViewById(R.id.caption)).setText("Hello");
        create.onSave(null);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The created meme is the only .jpg here, because myMemes wrote a .png.
        File[] memes = main.getDir("UserImage", Context.MODE_PRIVATE).listFiles((dir, name) -> name.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(memes[0].getPath());
        // Looks in the bottom quarter of the saved image for a pixel with red and blue both above
        // 200, which is taken as caption text. On a 400-pixel-tall image, rows 300 to 399 are
        // scanned.
        boolean captioned = false;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = saved.getHeight() * 3 / 4; y < saved.getHeight(); y++) {
                captioned |= Color.red(saved.getPixel(x, y)) > 200 && Color.blue(saved.getPixel(x, y)) > 200;
            }
        }
        assertTrue(captioned);

        Host.idle(0);
        // Once the looper has idled, the add-meme interstitial is loaded.
        assertTrue(main.addMemeInterstitial.isLoaded());
        // Delivering RESULT_OK for the create request makes the grid list two memes, and the
        // loaded interstitial is no longer loaded.
        shadowOf(main).receiveResult(make, Activity.RESULT_OK, null);
        assertEquals(2, Host.grid(main).size());
        assertFalse(main.addMemeInterstitial.isLoaded());
    }

    @Test
    public void sheetSavesAndDeletesAMeme() throws Exception {
        File[] meme = new File[1];
        MainActivity main = myMemes(meme);
        // A plain file named DekhBhai, sitting where the gallery folder goes, makes the save fail
        // with the generic toast.
        File folder = new File(Environment.getExternalStorageDirectory(), "DekhBhai");
        folder.createNewFile();
        sheet(main, R.id.saveLabel);
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());
        // With that file gone, the save writes a non-empty file whose name starts with my_meme.
        folder.delete();
        sheet(main, R.id.saveLabel);
        assertEquals("Image saved in photo gallery!", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DekhBhai").listFiles();
        assertTrue(saved[0].getName().startsWith("my_meme") && saved[0].length() > 0);

        // Delete takes effect only after confirmation. The private file is then gone and the grid
        // is empty.
        sheet(main, R.id.delete_label);
        confirm();
        assertFalse(meme[0].exists());
        assertEquals(0, Host.grid(main).size());
    }

    @Test
    public void bookmarksAfterMyMemesOpenThePreview() throws Exception {
        MainActivity main = myMemes(new File[1]);
        // The bookmark row holds relative bucket keys for the thumbnail and the original.
        // Switching from My Memes to Bookmarks must list it, and clicking it must start
        // PreviewActivity.
        ContentValues row = new ContentValues();
        row.put("album_thumb", "Funny-Memes/thumbnail/funny1.png");
        row.put("album_image", "Funny-Memes/original/funny1.png");
        new DB(main).getWritableDatabase().insert("bookmark", null, row);
        Host.tap(main, "Bookmarks");
        ((GridView) main.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWithFriendsAsksForStorageThenShares() throws Exception {
        MainActivity main = myMemes(new File[1]);
        sheet(main, R.id.share_friend_label);
        // Without the grant, sharing requests storage with code 1001. The intent recorded at that
        // point is popped and dropped, so the chooser read below is the one started after the
        // grant.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivity();
        // The shadow application is granted the permission before the callback is called by hand,
        // and this grant-then-callback order completes the share.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's file provider to Share_Image.png, which is written
        // into the MyApp folder on external storage.
        assertEquals("content://com.fenbetix.dekhbhai.provider/myapp/Share_Image.png", uri.toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MyApp/Share_Image.png").length() > 0);
    }

    @Test
    public void shareWithDekhBhaiUploadsTheMemeAndItsThumbnail() throws Exception {
        // The permission is granted before the activity is built, so no permission request comes
        // before the upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = myMemes(new File[1]);
        sheet(main, R.id.share_with_dekhbhai_label);
        confirm();
        Intent upload = shadowOf(main).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        String key = upload.getStringExtra("filename");
        String thumbKey = upload.getStringExtra("filename2");
        // The key is a 36-character name of hex digits and dashes under Users-Shared/original,
        // plus .jpg. The thumbnail key swaps original for thumbnail.
        assertTrue(key.matches("Users-Shared/original/[-0-9a-f]{36}\\.jpg"));
        assertEquals(key.replace("original", "thumbnail"), thumbKey);
        File original = new File(upload.getStringExtra("filepath"));
        File thumb = new File(upload.getStringExtra("filepath2"));
        // The thumbnail file is scaled to 600 pixels wide.
        assertEquals(600, BitmapFactory.decodeFile(thumb.getPath()).getWidth());

        // A successful run removes both local files and puts both keys in the dekhbhai bucket.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        Host.waitFor(() -> !original.exists() && !thumb.exists());
        Host.waitFor(() -> Util.getS3Client(main).doesObjectExist("dekhbhai", key));
        assertTrue(Util.getS3Client(main).doesObjectExist("dekhbhai", thumbKey));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = shadowOf(notifications).getAllNotifications().get(0);
        // The first recorded notification reports completion.
        assertEquals("Upload completed", shadowOf(last).getContentText());
        // Both uploaded objects are deleted, so the bucket keeps none of this test's keys.
        Util.getS3Client(main).deleteObject("dekhbhai", key);
        Util.getS3Client(main).deleteObject("dekhbhai", thumbKey);

        // The files are restored, and the shared client is pointed at an unreachable local
        // endpoint so the second run fails.
        Files.copy(Paths.get(PICTURE), original.toPath());
        Files.copy(Paths.get(PICTURE), thumb.toPath());
        Util.getS3Client(main).setEndpoint("https://127.0.0.1:1");
        try {
            Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 2);
            // A failed upload posts a failure notification and leaves both local files in place.
            Host.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Upload failed".equals(shadowOf(n).getContentText())));
            assertTrue(original.exists() && thumb.exists());
        } finally {
            // Setting the region puts the shared client back on its regional endpoint. This runs
            // in finally so a failed assertion cannot leave later calls aimed at the dead
            // endpoint.
            Util.getS3Client(main).setRegion(Region.getRegion(Regions.US_WEST_2));
        }
    }
}
