/*
 * Shows a swipeable pager of images whose paths and thumbnails arrive as two parallel lists in the
 * launching intent. A heart button stores or removes the current image in a local "bookmark"
 * table. Share and download buttons fetch the full image through the shared image loader, write it
 * to external storage with save_file, and then either hand it to a share chooser or report
 * success. onCreate sets up the pager, page counter and heart state, and onPageSelected refreshes
 * the counter and heart on every swipe. Storage write permission is requested at start, and a
 * lasting refusal leads either to the app settings screen or to closing the activity.
 */
package com.fenbetix.dekhbhai;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sdsmdg.tastytoast.TastyToast;
import com.fenbetix.dekhbhai.adaptor.DekhBhaiPreviewAdapter;
import com.fenbetix.dekhbhai.controls.like.LikeButton;
import com.fenbetix.dekhbhai.controls.like.OnLikeListener;
import com.fenbetix.dekhbhai.database.DB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,OnLikeListener {
    LikeButton likeButton;
    ViewPager pager;
    TextView pageText;
    /**
     * Index of the page to open first, taken from the "position" extra (0 if absent). It is not
     * updated on swipes; the like, share and download handlers read pager.getCurrentItem()
     * instead.
     */
    int position=0;
    int displayWidth;
    /**
     * Loader options: a transparent placeholder while loading, for an empty URI and on failure, a
     * disk cache but no memory cache, and EXIF orientation applied. They are handed out through
     * getOption and used by both share and download.
     */
    DisplayImageOptions option;
    DekhBhaiPreviewAdapter wallpaperAdapter;
    /**
     * thumbList and imageList are parallel: index i in each refers to the same picture, and a
     * bookmark row is exactly that pair. Every lookup indexes both lists, so they must have equal
     * length.
     */
    private ArrayList<String> thumbList;
    private ArrayList<String> imageList;
    /**
     * Square box, one screen width on each side and centred, handed out through
     * getImageLayoutParams.
     */
    RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        pager = findViewById(R.id.pager);
        pageText = findViewById(R.id.pageText);
        likeButton = findViewById(R.id.heart_button);
        likeButton.setOnLikeListener(this);
        Intent intent = getIntent();
        position = intent.getIntExtra("position",0);
        thumbList = intent.getStringArrayListExtra("thumb");
        imageList = intent.getStringArrayListExtra("image");

        // The adapter receives the full-image list first and the thumbnail list second.
        wallpaperAdapter = new DekhBhaiPreviewAdapter(getSupportFragmentManager(), imageList,thumbList);
        // The returned flag is not used here; the user's answer arrives later in
        // onRequestPermissionsResult.
        checkPermission();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayWidth = displayMetrics.widthPixels;
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // The side comes from the display width in pixels, so a 1080-pixel-wide screen gives a
        // centred 1080 by 1080 box.
        layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        pager.setAdapter(wallpaperAdapter);
        // Passing true asks the pager to draw pages from last to first, which the given
        // transformer may need when pages overlap.
        pager.setPageTransformer(true, new PageTransformer(7));

        // The counter and heart are also set directly below, so they are right even when setting
        // the start item fires no page-selected callback (as when it stays at 0).
        pager.setOnPageChangeListener(this);

        pager.setCurrentItem(position);

        // The counter is one-based: with position 2 and 10 images it reads 3, the "of" string,
        // then 10.
        pageText.setText(""+(position+1)+" "+getString(R.string.of)+" "+imageList.size());

        isImageBookmarked(position);
    }

    public DisplayImageOptions getOption() {
        return option;
    }
    public RelativeLayout.LayoutParams getImageLayoutParams() {
        return layoutParams;
    }

    /**
     * On API 23 and above, a missing write permission triggers a request with code 1001 and
     * returns false. Below API 23 the permission is granted at install, so it returns true.
     */
    private boolean checkPermission() {
        /*Runtime storage permission is checked and requested if missing*/
        int writeExternalStorage = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);

                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001, sent by checkPermission, is handled; other codes fall through.
        switch (requestCode) {
            case 1001: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    // Permission denied: ask again, or send the user to the app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Activity.requestPermissions exists only from API 23, so the check is
                        // repeated here as well as in checkPermission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1001);

                        }

                    } else {

                        // A false rationale after a denial usually means the user chose not to be
                        // asked again. The dialog then offers the app details settings screen, or
                        // closes this activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

                        builder.setPositiveButton(R.string.re_try, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 101);

                            }
                        });

                        builder.setNegativeButton(R.string.im_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                            }
                        });

                        builder.setTitle(R.string.permission_denied);
                        builder.setMessage(R.string.permission_denied_message);
                        // Not cancelable, so the user must pick one of the two buttons.
                        builder.setCancelable(false);
                        builder.show();

                    }
                }
                return;
            }
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        pageText.setText(""+(position+1)+" "+getString(R.string.of)+" "+imageList.size());
        isImageBookmarked(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Sets the heart from whether any bookmark row matches the thumbnail and image at this index.
     * A fresh helper and connection are opened and closed on every call.
     */
    private void isImageBookmarked(int position) {
        try {
            SQLiteDatabase db = new DB(this).getReadableDatabase();
            // Both columns must match, so the same image stored with a different thumbnail does
            // not count as bookmarked.
            Cursor c = db.query("bookmark", null, "album_thumb = ? and album_image = ? ", new String[]{thumbList.get(position), imageList.get(position)}, null, null, null);
            if (c.moveToFirst()) {
                likeButton.setLiked(true);
            } else {
                likeButton.setLiked(false);
            }
            c.close();
            db.close();
        } catch (Exception e) {
            // On any failure, such as a bad index, the heart keeps its previous state.
            e.printStackTrace();
        }
    }

    private void addBookmark(int position) {
        try {
            DB dbHelper = new DB(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("album_thumb", thumbList.get(position));
            cv.put("album_image", imageList.get(position));
            // Inserts one row with the thumbnail and image pair at the given index.
            db.insert("bookmark", null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeBookmark(int position) {
        try {
            DB dbHelper = new DB(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes every row with this pair, so any duplicate bookmarks go with it.
            db.delete("bookmark", "album_thumb = ? and album_image = ? ", new String[]{thumbList.get(position), imageList.get(position)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void liked(LikeButton likeButton) {
        // Uses the page currently shown rather than the start position, so the bookmark follows
        // swipes.
        addBookmark(pager.getCurrentItem());
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        removeBookmark(pager.getCurrentItem());
    }

    public void onShareClick(View v)
    {
        try {

            int idx = pager.getCurrentItem();
            // Entries in imageList are paths under a fixed base address, and the full URL is built
            // by joining the two.
            String imageUrl = "https://wallpapers.example/" + imageList.get(idx);
            // The dialog is shown at once and cannot be cancelled by the user; onLoadingStarted
            // shows it again, which has no further effect.
            final ProgressDialog mProgressDialog = ProgressDialog.show(PreviewActivity.this, null, "Please wait...", false, false);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(imageUrl, option, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mProgressDialog.show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Each callback acts only while the activity is not finishing and the dialog
                    // is still up, so a result that arrives after the screen has closed is
                    // dropped.
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                        TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);

                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();

                        try {
                            if (bitmap != null) {
                                // The file name is everything from the last slash of the URI on:
                                // ".../cats/tabby.jpg" gives "/tabby.jpg", which File places
                                // inside the save folder.
                                File file = save_file(bitmap, imageUri.substring(imageUri.lastIndexOf("/")));

                                // The authority string must match a FileProvider declared for this
                                // app, and the file must lie under a path that provider exposes,
                                // or getUriForFile throws; the catch below then shows the error
                                // toast.
                                Uri uri = FileProvider.getUriForFile(PreviewActivity.this, "com.fenbetix.dekhbhai.provider", file);

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Lets the receiving app read the content URI without holding
                                // storage permission itself.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType("image/*");
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

                            } else {
                                TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        } catch (Exception e) {
                            TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                }
            });
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into DekhBhai/ on external storage, replacing any
     * file of the same name. It then asks the media scanner to index the file so it appears in the
     * gallery. On IOException it returns null.
     */
    public File save_file(Bitmap bmap, String name) {
        // The target folder is DekhBhai/ at the root of shared external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DekhBhai/";

        File dir = new File(path);
        File file = new File(path, name);

        try {
            if (!dir.exists()) {
                // mkdir creates only this last level; its parent is the storage root, which is
                // expected to exist.
                dir.mkdir();
            }

            if (file.exists()) {
                // An old file of the same name is removed first, so the new image fully replaces
                // it.
                file.delete();
            }

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Scanning runs asynchronously with no callback; the file is returned before the
            // gallery may have indexed it.
            MediaScannerConnection.scanFile(PreviewActivity.this,
                    new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of using the default back handling.
        finish();
    }
    /**
     * Works like onShareClick, but the dialog is created without being shown and appears only when
     * loading starts. The callbacks below act only while it is showing.
     */
    public void onDownload(View v){
        try {
            int idx = pager.getCurrentItem();
            String imageUrl = "https://wallpapers.example/" + imageList.get(idx);
            final ProgressDialog mProgressDialog = new ProgressDialog(PreviewActivity.this);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(imageUrl, option, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mProgressDialog.show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();

                        // save_file returns null on an IOException, so a missing bitmap and a
                        // failed write both lead to the error toast.
                        if (bitmap != null && save_file(bitmap, imageUri.substring(imageUri.lastIndexOf("/"))) != null) {
                            TastyToast.makeText(getApplicationContext(), "Image saved in photo gallery!", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        } else {
                            TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (!PreviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
