/*
 * Checks the full-screen preview pager for bucket images. open builds PreviewActivity from a start
 * position and from matching thumb and image key lists under Bhai-Editors-Choice. openWithStorage
 * grants external-storage write access first. The tests drive page changes, the heart that adds
 * and removes rows in the bookmark table, share and download into a DekhBhai folder on external
 * storage, and the permission flow that offers the settings screen on refusal. For share and
 * download, a plain file named DekhBhai blocks the folder to force the failure toast, and
 * Host.waitFor holds until a toast or started activity appears.
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetix.dekhbhai.database.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private static PreviewActivity open(int position, String... names) {
        // Host.device(true) is set before the activity is built.
        Host.device(true);
        ArrayList<String> thumbs = new ArrayList<>(), images = new ArrayList<>();
        // Each name gives a thumbnail key and an original key at the same index, so position
        // selects from both lists. For "bhai2.png" the keys are
        // Bhai-Editors-Choice/thumbnail/bhai2.png and Bhai-Editors-Choice/original/bhai2.png.
        for (String name : names) {
            thumbs.add("Bhai-Editors-Choice/thumbnail/" + name);
            images.add("Bhai-Editors-Choice/original/" + name);
        }
        Intent intent = new Intent().putExtra("position", position).putStringArrayListExtra("thumb", thumbs).putStringArrayListExtra("image", images);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static PreviewActivity openWithStorage(String... names) {
        // Without this grant the activity asks for storage when it opens, as the permission test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(0, names);
    }

    @Test
    public void pagesShowSquareImagesAndTheirNumber() {
        PreviewActivity preview = open(1, "bhai1.png", "bhai2.png");
        ViewPager pager = preview.findViewById(R.id.pager);
        TextView label = preview.findViewById(R.id.pageText);
        assertEquals(1, pager.getCurrentItem());
        // Position 1 of two pages is labeled "2 of 2", that is, position plus one over the list
        // size.
        assertEquals("2 of 2", label.getText().toString());
        Host.idle(2000);
        // After Host.idle(2000), the last pager child is taken as the page being shown.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        ImageView image = page.findViewById(R.id.preview_image);
        int width = preview.getResources().getDisplayMetrics().widthPixels;
        // The image view is forced square, with both sides equal to the screen width.
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width, image.getLayoutParams().height);
        // The bitmap drawn into the page is 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        pager.setCurrentItem(0, false);
        // The label follows the page change without animation.
        assertEquals("1 of 2", label.getText().toString());
        float smallest = 1;
        for (int i = 0; i < pager.getChildCount(); i++) {
            smallest = Math.min(smallest, pager.getChildAt(i).getScaleX());
        }
        // The smallest horizontal scale among the children is about 0.85, so at least one page is
        // shrunk.
        assertEquals(0.85f, smallest, 0.01f);
    }

    @Test
    public void heartAddsAndRemovesTheBookmark() {
        PreviewActivity preview = open(0, "bhai1.png");
        ImageView heart = preview.findViewById(R.id.heart_button);
        // The drawable's source resource id, read from the shadow, tells the two heart states
        // apart.
        assertEquals(R.drawable.heart_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The first click stores one bookmark row keyed by the original image.
        assertEquals(1, new DB(preview).getReadableDatabase().query("bookmark", null, "album_image=?",
                new String[]{"Bhai-Editors-Choice/original/bhai1.png"}, null, null, null).getCount());
        heart.performClick();
        assertEquals(R.drawable.heart_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The second click removes that row, leaving the table empty.
        assertEquals(0, new DB(preview).getReadableDatabase().query("bookmark", null, null, null, null, null, null).getCount());
    }

    @Test
    public void shareSendsTheSavedImageThroughTheFileProvider() throws Exception {
        PreviewActivity preview = openWithStorage("bhai2.png");
        File folder = new File(Environment.getExternalStorageDirectory(), "DekhBhai");
        // A plain file where the folder goes makes the share fail with the generic toast.
        folder.createNewFile();
        preview.onShareClick(null);
        Host.waitFor(() -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();
        // With that file removed, the share saves the image under its own name in DekhBhai and
        // starts a chooser whose stream goes through the file provider.
        preview.onShareClick(null);
        Host.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fenbetix.dekhbhai.provider/dekhbhai/bhai2.png", uri.toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DekhBhai/bhai2.png").length() > 0);

        PreviewActivity missing = openWithStorage("none.png");
        // Sharing the name none.png also ends in the generic toast.
        missing.onShareClick(null);
        Host.waitFor(() -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadSavesAndScansTheImage() throws Exception {
        PreviewActivity preview = openWithStorage("bhai1.png");
        File folder = new File(Environment.getExternalStorageDirectory(), "DekhBhai");
        // The same blocking file makes the download fail first.
        folder.createNewFile();
        preview.onDownload(null);
        Host.waitFor(() -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();
        preview.onDownload(null);
        Host.waitFor(() -> "Image saved in photo gallery!".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "DekhBhai/bhai1.png");
        assertTrue(saved.length() > 0);
        // A successful download is also handed to the media scanner under its saved path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        PreviewActivity missing = openWithStorage("none.png");
        missing.onDownload(null);
        // Downloading the name none.png ends in the generic toast.
        Host.waitFor(() -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storagePermissionIsAskedAndARefusalOffersSettings() {
        PreviewActivity preview = open(0, "bhai1.png");
        // Opening without the grant requests storage with code 1001. The intent recorded then is
        // popped so the next one read is the settings intent.
        assertEquals(1001, shadowOf(preview).getLastRequestedPermission().requestCode);
        shadowOf(preview).getNextStartedActivity();
        // A denial shows an alert. Its positive button opens this package's app-details settings.
        preview.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Intent settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenbetix.dekhbhai", settings.getDataString());
        // The negative button on the same alert finishes the preview.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertTrue(preview.isFinishing());

        PreviewActivity other = open(0, "bhai1.png");
        // onBack finishes the preview as well.
        other.onBack(null);
        assertTrue(other.isFinishing());
    }
}
