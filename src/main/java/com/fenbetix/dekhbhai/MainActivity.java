/*
 * Shows a grid of meme images grouped by category and lets the user browse, bookmark, create and
 * share them. GetThumbFileList loads a category's S3 thumbnail and original keys from a local
 * SQLite cache, or from S3 listings when the cache is empty or a swipe refresh asks for it. The
 * side ResideMenu is built from the GlobalValues lists and switches categories through onClick,
 * which also handles the add-meme button and the bottom-sheet actions by view id. thumbList and
 * imageList are shared, index for index, by the grid adapter, the preview screen and the sheet
 * actions, and they are always changed in place. isLoading blocks overlapping loads, and the
 * isMyMemeClick and isBookmarkedClick flags decide what a grid tap and onResume do. The activity
 * is also a Runnable that a Handler posts to show interstitial ads at growing intervals while on
 * Wi-Fi.
 */
package com.fenbetix.dekhbhai;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdsmdg.tastytoast.TastyToast;
import com.fenbetix.dekhbhai.adaptor.CustomGridViewAdapter;
import com.fenbetix.dekhbhai.controls.ResideMenu;
import com.fenbetix.dekhbhai.controls.ResideMenuItem;
import com.fenbetix.dekhbhai.controls.bottomsheet.BottomSheet;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.ShapeRipple;
import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.service.UploadService;
import com.fenbetix.dekhbhai.util.GlobalValues;
import com.fenbetix.dekhbhai.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runnable lets the handler post the activity itself so that run() triggers loadNewAd. The
 * listener interfaces send menu and sheet taps to onClick, swipe refresh to onRefresh and grid
 * taps to onItemClick.
 */
public class MainActivity extends AppCompatActivity implements Runnable, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Holds the summaries from the most recent S3 listing. GetThumbFileList reuses it for the
     * thumbnail request and then for the original request.
     */
    private List<S3ObjectSummary> s3ObjList;
    /**
     * imageList and thumbList are paired by index: entry i of imageList is the full image for
     * thumbnail i. The adapter was built over thumbList, so both lists must be changed in place
     * with clear/addAll and never reassigned, or the grid would keep showing the old list object.
     */
    private ArrayList<String> imageList;
    private ArrayList<String> thumbList;
    /**
     * Last-modified times of the thumbnail objects, as millisecond strings, aligned with the
     * thumbnail keys on the cache-miss path and stored in the album_time column.
     */
    private ArrayList<String> timeList;
    private ResideMenu resideMenu;
    private AmazonS3Client s3;
    /**
     * Set to this in onCreate.
     */
    private MainActivity mContext;
    CustomGridViewAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    GridView gridView;
    /**
     * Time of the last back press that showed the exit toast, compared in onBackPressed.
     */
    long time;
    /**
     * isLoading is true from onPreExecute to onPostExecute of a GetThumbFileList, and category
     * switches and refreshes are refused while it is set. isWifi is worked out once in onCreate
     * and decides whether ads keep being rescheduled.
     */
    boolean isLoading = false, isWifi = false;
    /**
     * Index into GlobalValues.categoryNameList of the category on screen, taken from the tapped
     * menu item's tag and reused by onRefresh.
     */
    int currentPosition = 0;
    /**
     * While true, the grid shows the user's own images and a grid tap opens the share/save/delete
     * sheet instead of the preview.
     */
    boolean isMyMemeClick = false;
    /**
     * True only on the first launch that finds no stored "isFirst" preference. On that launch the
     * ad timer is not started.
     */
    boolean isFirst = true;
    boolean isUserShared = false;
    boolean isBhai = false;
    boolean isSis = false;
    boolean isJanab = false;
    boolean isBeta = false;
    /**
     * Set by onRefresh so that the next GetThumbFileList keeps the grid visible and rewrites the
     * category's cache. onPostExecute clears it.
     */
    boolean isRefreshing = false;
    private DisplayImageOptions option;
    /**
     * Screen size in pixels. Half of each is passed to the grid adapter.
     */
    private int displayWidth, displayHeight;
    BottomSheet bottomSheet;
    /**
     * Grid position of the image whose bottom sheet was opened. The sheet actions use it as an
     * index into fileList.
     */
    int selectedPosition;
    /**
     * interstitial is driven by the timer through loadNewAd. addMemeInterstitial starts loading
     * when the add button is tapped and is shown when the create screen returns RESULT_OK.
     */
    InterstitialAd interstitial, addMemeInterstitial;
    AdView mAdView;
    FloatingActionButton addMemeButton;
    /**
     * The highlighted menu entry. A category, bookmark or my-memes tap clears its background
     * before the new view takes over.
     */
    View selectedMenuItem;
    /**
     * Snapshot of the files in the private UserImage directory, taken by getUserImageFromDb, in
     * the same order as the grid while my-memes mode is shown.
     */
    File fileList[];

    /**
     * handler posts this activity to run the ad timer. index is the delay in minutes: it starts at
     * 1 and becomes 2 and then 4 as ads are closed.
     */
    Handler handler;
    int index = 1;

    /**
     * Wires up the views, ads, grid and menu, reads the Wi-Fi state and the first-launch flag, and
     * on later launches starts the ad timer. setUpMenu also starts loading the first category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        addMemeButton = findViewById(R.id.add_meme_button);
        addMemeButton.setOnClickListener(this);
        // Hidden until getUserImageFromDb switches to my-memes mode, and hidden again by a
        // category tap.
        addMemeButton.setVisibility(View.GONE);


        mAdView = findViewById(R.id.ad_view);
        // Banner request marked with a fixed test-device id. The banner view is made visible only
        // once an ad has loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);

            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Read once here, so the grid cell size handed to the adapter does not follow later
        // rotation within this instance.
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;

        thumbList = new ArrayList<>();
        imageList = new ArrayList<>();
        timeList = new ArrayList<>();

        ShapeRipple ripple = this.findViewById(R.id.ripple);
        ripple.setRippleDuration(3000);
        ripple.setRippleInterval(1);
        ripple.setEnableSingleRipple(true);
        gridView = findViewById(R.id.album_grid);


        // The adapter keeps thumbList and is told about changes through notifyDataSetChanged after
        // each in-place update.
        adapter = new CustomGridViewAdapter(this, R.layout.item_grid_image_layout, thumbList, displayWidth / 2, displayHeight / 2);
        gridView.setAdapter(adapter);

        s3 = Util.getS3Client(this);
        mContext = this;

        // Loading, empty and failed images all show the default icon, and decoded images are
        // cached on disk but not in memory.
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        swipeRefreshLayout = findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Builds the menu and kicks off the load of category 0, so the adapter and image options
        // must already exist at this point.
        setUpMenu();
        gridView.setOnItemClickListener(this);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each entry whose type name is WIFI overwrites isWifi with its connected state, so the
        // last such entry decides. The value is not updated after this.
        NetworkInfo[] networkInfoList = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfoList) {

            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))

                isWifi = networkInfo.isConnected();
        }

        // The flag defaults to true and is written as false at once. Later launches therefore see
        // false, and only a cleared preferences file brings back the first-launch behaviour.
        SharedPreferences preferences = getSharedPreferences("DEKH_BHAI", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isFirst", true)) {
            isFirst = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirst", false);
            editor.apply();
        } else {
            isFirst = false;
        }

        handler = new Handler();
        // After one minute (index 1) run() calls loadNewAd. Later runs are scheduled only by that
        // method's ad callbacks.
        if (!isFirst)
            handler.postDelayed(this, 1000 * 60 * index);
    }

    /**
     * Builds one menu item per album name, tags each with its index, highlights item 0 and starts
     * loading its category. The album, photo-set and category lists in GlobalValues are read with
     * the same index, so they must be at least as long as albumNameList.
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);

        resideMenu.setDirectionDisable(1);

        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        // Without album names the menu cannot be built, so the activity finishes. finish() does
        // not stop onCreate, which goes on after this returns.
        if (GlobalValues.albumNameList == null) {
            finish();
            return;
        }
        for (int i = 0; i < GlobalValues.albumNameList.size(); i++) {
            ResideMenuItem item = new ResideMenuItem(this, R.mipmap.ic_default, GlobalValues.albumNameList.get(i), GlobalValues.photoSetIdList.get(i), option);
            item.setOnClickListener(this);
            // onClick reads this tag back as currentPosition to pick the category and its S3
            // prefixes.
            item.setTag(i);

            if (i == 0) {
                selectedMenuItem = item;
                item.setBackgroundColor(Color.parseColor("#ffa500"));
                // The prefixes have the form "<category>/thumbnail/" and "<category>/original/".
                // For a category named Funny these are "Funny/thumbnail/" and "Funny/original/".
                // The bare category name is passed too and becomes the album_name key in the
                // cache.
                String mThumbNailPrefix = GlobalValues.categoryNameList.get(i) + "/" + "thumbnail/";
                String mOriginalPhotoPrefix = GlobalValues.categoryNameList.get(i) + "/" + "original/";
                new GetThumbFileList().execute(mThumbNailPrefix, mOriginalPhotoPrefix, GlobalValues.categoryNameList.get(i));
            }
            // Items are added on side 0, the same side that button2 opens with openMenu(0).
            resideMenu.addMenuItem(item, 0);
        }
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.openMenu(0);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resideMenu.getChildAt(2).bringToFront();
            }
        }, 2000);


    }

    /**
     * Every touch event is handed to resideMenu and its return value is used.
     * super.dispatchTouchEvent is not called here, so delivery to the activity's views depends on
     * what ResideMenu does with the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Request code 100 comes from the add-meme button. On RESULT_OK the user directory is listed
     * again so that the new image shows, and the interstitial started on the button tap is shown
     * only if it has finished loading by now.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                getUserImageFromDb();
                if (addMemeInterstitial != null) {
                    if (addMemeInterstitial.isLoaded())
                        addMemeInterstitial.show();
                }
            }
        }

    }

    /**
     * Creates and loads an interstitial without showing it. Each close calls loadAd again, which
     * replaces interstitial with a freshly loading one.
     */
    private void loadAd() {

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interestrial_add_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();

            }
        });
    }

    /**
     * Called from run(). It creates a new interstitial and shows it as soon as it loads. On Wi-Fi
     * a failure or a close posts run() again; without Wi-Fi nothing further is scheduled, so at
     * most this one ad is shown.
     */
    public void loadNewAd() {
        md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interestrial_add_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial != null)
                    interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load retries after the current delay and leaves index unchanged.
                if (isWifi)
                    handler.postDelayed(MainActivity.this, 1000 * 60 * index);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each close doubles index while it is below 4. Starting from 1, the delays go 2
                // minutes, then 4 minutes, and then stay at 4, because 4 < 4 is false.
                if (isWifi) {
                    if (index < 4)
                        index = index * 2;
                    handler.postDelayed(MainActivity.this, 1000 * 60 * index);
                }
            }
        });
    }

    /**
     * Removes any pending run() of this activity so that the ad timer does not fire after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits, or "" if MD5 is unavailable. Each byte is masked with 0xFF to avoid sign extension
     * and padded to two digits: byte 0x0A gives "a" and then "0a", and byte -1 gives "ff".
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Handles taps in a fixed order: the add-meme button, the four bottom-sheet labels and then
     * menu items. A menu item is anything that reaches the code after the last label branch.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_meme_button) {
            // The interstitial starts loading before the create screen opens so that it may be
            // ready when onActivityResult runs.
            addMemeInterstitial = new InterstitialAd(this);
            addMemeInterstitial.setAdUnitId(getResources().getString(R.string.interestrial_add_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            addMemeInterstitial.loadAd(adRequest);
            Intent intent = new Intent(MainActivity.this, CreateMemesActivity.class);
            startActivityForResult(intent, 100);
            return;
        } else if (v.getId() == R.id.saveLabel) {
            // The sheet labels exist only after onItemClick has built bottomSheet in my-memes
            // mode, so bottomSheet is set whenever these branches run.
            bottomSheet.dismiss();
            // Guards against a grid position beyond the current fileList, since the directory
            // listing and the grid can fall out of step.
            if (fileList.length > selectedPosition) {
                // An empty or missing file means the write failed.
                if (save_file(ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]), "my_meme" + System.currentTimeMillis()).length() > 0) {
                    TastyToast.makeText(getApplicationContext(), "Image saved in photo gallery!", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                } else {
                    TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }

            return;
        } else if (v.getId() == R.id.delete_label) {
            // Deletion waits for confirmation. The directory is then listed again so that fileList
            // and the grid stay aligned after the file is removed.
            bottomSheet.dismiss();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Are you sure to delete");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (fileList.length > selectedPosition) {
                            try {
                                fileList[selectedPosition].delete();
                                getUserImageFromDb();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (v.getId() == R.id.share_friend_label) {
            bottomSheet.dismiss();
            // From API 23 the permission is checked at run time. If it is missing it is requested
            // with code 1001, and onRequestPermissionsResult repeats this share. Below API 23 the
            // share goes ahead with a plain file Uri.
            int hasWRITEExternalPermission = checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasWRITEExternalPermission == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bitmap;

                    try {
                        bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                        // The one-argument save_file always writes the same Share_Image.png and
                        // replaces the previous one, so only the latest shared image is kept
                        // there.
                        File imageFileToShare = save_file(bitmap);
                        // FileProvider only serves files under the paths configured for this
                        // authority, and the authority string must match the provider's.
                        Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.fenbetix.dekhbhai.provider", imageFileToShare);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app read the content Uri without holding a storage
                        // permission of its own.
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("image/*");
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                    } catch (Exception e) {

                        TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                } else {
                    requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1001);
                }
            } else {

                try {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                    File file = save_file(bitmap);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    i.setType("image/*");
                    startActivity(Intent.createChooser(i, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;

        } else if (v.getId() == R.id.share_with_dekhbhai_label) {
            // Asks for confirmation and then writes the full image and a scaled copy into the
            // DekhBhai directory. UploadService is started with their remote keys and local paths.
            // Permission handling follows the friend-share branch, using request code 1002.
            bottomSheet.dismiss();
            int hasWRITEExternalPermission = checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasWRITEExternalPermission == PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Dekh Bhai");
                    builder.setMessage("Your meme will publicly uploaded inside 'User Shared' category.");
                    builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                                // The scale fits the image inside a 600 by 600 box while keeping
                                // its aspect ratio. For 1200x800 the ratio is min(0.5, 0.75) =
                                // 0.5, giving 600x400. A 300x200 image gets a ratio of 2 and is
                                // scaled up to 600x400.
                                float maxsize = 600f;
                                float minratio = Math.min(
                                        (maxsize / bitmap.getWidth()),
                                        (maxsize / bitmap.getHeight()));
                                Bitmap imageCopy = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * minratio), Math.round(bitmap.getHeight() * minratio), false);
                                // One random UUID names both uploads. Locally the files get "o"
                                // and "t" suffixes, such as <uuid>o.jpg, while both remote keys
                                // end in <uuid>.jpg under the original/ and thumbnail/ folders of
                                // Users-Shared.
                                String commonname = UUID.randomUUID().toString();
                                String original = commonname + "o.jpg";
                                String thumbnail = commonname + "t.jpg";


                                File originalFile = save_file(bitmap, original);
                                File thumbnailFile = save_file(imageCopy, thumbnail);

                                // The two files are passed as pairs: filename with filepath, and
                                // filename2 with filepath2.
                                Intent serviceIntent = new Intent(MainActivity.this, UploadService.class);
                                serviceIntent.putExtra("filename", "Users-Shared/original/" + commonname + ".jpg");
                                serviceIntent.putExtra("filepath", originalFile.getAbsolutePath());

                                serviceIntent.putExtra("filename2", "Users-Shared/thumbnail/" + commonname + ".jpg");
                                serviceIntent.putExtra("filepath2", thumbnailFile.getAbsolutePath());

                                startService(serviceIntent);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();


                } else {
                    requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                }
            } else {
                // Below API 23 the same upload flow runs without a permission check and without
                // the surrounding try/catch.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Dekh Bhai");
                builder.setMessage("Your meme will publicly uploaded inside 'User Shared' category.");
                builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                        float maxsize = 600f;
                        float minratio = Math.min(
                                (maxsize / bitmap.getWidth()),
                                (maxsize / bitmap.getHeight()));
                        Bitmap imageCopy = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * minratio), Math.round(bitmap.getHeight() * minratio), false);
                        String commonname = UUID.randomUUID().toString();
                        String original = commonname + "o.jpg";
                        String thumbnail = commonname + "t.jpg";


                        File originalFile = save_file(bitmap, original);
                        File thumbnailFile = save_file(imageCopy, thumbnail);

                        Intent serviceIntent = new Intent(MainActivity.this, UploadService.class);
                        serviceIntent.putExtra("filename", "Users-Shared/original/" + commonname + ".jpg");
                        serviceIntent.putExtra("filepath", originalFile.getAbsolutePath());

                        serviceIntent.putExtra("filename2", "Users-Shared/thumbnail/" + commonname + ".jpg");
                        serviceIntent.putExtra("filepath2", thumbnailFile.getAbsolutePath());

                        startService(serviceIntent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();

            }


            return;
        }
        // A tap on the entry that is already highlighted does nothing. Any other menu tap first
        // leaves the my-memes and bookmark modes.
        if (v.equals(selectedMenuItem)) {
            return;
        } else {
            isMyMemeClick = false;
            isBookmarkedClick = false;
        }
        // A switch while a load is running is refused with a warning. The menu closes and the
        // highlight stays on the previous entry.
        if (isLoading) {
            resideMenu.closeMenu();
            TastyToast.makeText(getApplicationContext(), getString(R.string.please_try_after_loading), TastyToast.LENGTH_LONG, TastyToast.WARNING);
            return;
        }
        currentPosition = (Integer) v.getTag();

        // Bookmark and my-memes modes turn swipe refresh off and my-memes shows the add button, so
        // both are reset here for a normal category.
        swipeRefreshLayout.setEnabled(true);
        isMyMemeClick = false;
        isBookmarkedClick = false;
        addMemeButton.setVisibility(View.GONE);


        String mThumbNailPrefix = GlobalValues.categoryNameList.get(currentPosition) + "/" + "thumbnail/";
        String mOriginalPhotoPrefix = GlobalValues.categoryNameList.get(currentPosition) + "/" + "original/";

        // selectedMenuItem always holds the highlighted menu entry. The old one is un-highlighted
        // before the new one takes over.
        selectedMenuItem.setBackgroundColor(Color.TRANSPARENT);
        v.setBackgroundColor(Color.parseColor("#ffa500"));
        selectedMenuItem = v;
        resideMenu.closeMenu();


        new GetThumbFileList().execute(mThumbNailPrefix, mOriginalPhotoPrefix, GlobalValues.categoryNameList.get(currentPosition));


    }

    /**
     * Code 1001 repeats the share-with-friend flow and code 1002 shows the upload confirmation. On
     * a denial the request is repeated only when the system says a rationale should be shown;
     * otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                    File imageFileToShare = save_file(bitmap);
                    Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.fenbetix.dekhbhai.provider", imageFileToShare);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setType("image/*");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));

                } catch (Exception e) {
                    TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

            } else {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so no further request is made in that case.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1001);

                    }
                }
            }
        }

        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Dekh Bhai");
                builder.setMessage("Your meme will publicly uploaded inside 'User Shared' category.");
                builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + fileList[selectedPosition]);
                        float maxsize = 600f;
                        float minratio = Math.min(
                                (maxsize / bitmap.getWidth()),
                                (maxsize / bitmap.getHeight()));
                        Bitmap imageCopy = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * minratio), Math.round(bitmap.getHeight() * minratio), false);
                        String commonname = UUID.randomUUID().toString();
                        String original = commonname + "o.jpg";
                        String thumbnail = commonname + "t.jpg";


                        File originalFile = save_file(bitmap, original);
                        File thumbnailFile = save_file(imageCopy, thumbnail);

                        Intent serviceIntent = new Intent(MainActivity.this, UploadService.class);
                        serviceIntent.putExtra("filename", "Users-Shared/original/" + commonname + ".jpg");
                        serviceIntent.putExtra("filepath", originalFile.getAbsolutePath());

                        serviceIntent.putExtra("filename2", "Users-Shared/thumbnail/" + commonname + ".jpg");
                        serviceIntent.putExtra("filepath2", thumbnailFile.getAbsolutePath());

                        startService(serviceIntent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();


            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1002);

                    }
                }
            }
        }


    }


    /**
     * Writes the bitmap as PNG to MyApp/Share_Image.png on external storage, replacing any earlier
     * file. The quality value does not matter for lossless PNG. An IOException is only printed and
     * the File is still returned, so it may be missing or empty.
     */
    public File save_file(Bitmap bm) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyApp/";
        File dir = new File(path);
        File file = new File(path, "Share_Image.png");
        try {
            // mkdir creates only the last directory level, which is enough here because the
            // external storage root already exists.
            if (!dir.exists())
                dir.mkdir();

            if (file.exists())
                file.delete();

            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to DekhBhai/<name> on external storage, replacing a
     * file of the same name. As in the PNG version, a failed write still returns the File. The
     * caller checks its length for this when saving to the gallery.
     */
    public File save_file(Bitmap bm, String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DekhBhai/";
        File dir = new File(path);
        File file = new File(path, name);
        try {
            if (!dir.exists())
                dir.mkdir();

            if (file.exists())
                file.delete();

            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onRefresh() {
        // A refresh during a load is refused and the spinner is stopped at once. Otherwise
        // isRefreshing tells the task to keep the grid and rewrite this category's cache.
        if (isLoading) {
            TastyToast.makeText(getApplicationContext(), getString(R.string.please_try_after_loading), TastyToast.LENGTH_LONG, TastyToast.WARNING);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The prefixes are passed as thumbnail, original and then category, which is the argument
        // order GetThumbFileList expects, whatever order they are declared in.
        isRefreshing = true;
        String mOriginalPhotoPrefix = GlobalValues.categoryNameList.get(currentPosition) + "/" + "original/";
        String mThumbNailPrefix = GlobalValues.categoryNameList.get(currentPosition) + "/" + "thumbnail/";
        new GetThumbFileList().execute(mThumbNailPrefix, mOriginalPhotoPrefix, GlobalValues.categoryNameList.get(currentPosition));
    }

    /**
     * Runs on the main thread each time the handler fires and loads one interstitial, which is
     * shown as soon as it is ready.
     */
    @Override
    public void run() {
        loadNewAd();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Loads the thumbnail and original lists of a category, from the local cache or from S3
    class GetThumbFileList extends AsyncTask<String, String, String>
    {
        // Filled off the UI thread and swapped into the adapter's lists in onPostExecute.
        private final ArrayList<String> loadedThumbs = new ArrayList<>(), loadedImages = new ArrayList<>();

        /**
         * Arguments: strings[0] is the thumbnail prefix, strings[1] the original prefix and
         * strings[2] the category name used as album_name. A normal load empties the grid at once.
         * A refresh keeps the old items visible until onPostExecute swaps them. Both disable swipe
         * and show the progress bar.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isRefreshing) {
                isLoading = true;
            } else {
                thumbList.clear();
                imageList.clear();
                timeList.clear();
                isLoading = true;
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setEnabled(false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            TastyToast.makeText(MainActivity.this, "Loading...", TastyToast.LENGTH_SHORT, TastyToast.DEFAULT).show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Without a refresh, a category that already has cached rows is served from SQLite in
            // random order and S3 is never contacted. Only a swipe refresh rewrites the cache for
            // that category. On a cache miss, the category is fetched, stored, and then re-read
            // newest first by album_time. These locals hide the adapter's lists of the same name.
            ArrayList<String> thumbList = loadedThumbs, imageList = loadedImages;
            try {
                if (!isRefreshing) {
                    DB cacheDb = new DB(MainActivity.this);
                    SQLiteDatabase cacheDatabase = cacheDb.getReadableDatabase();
                    // Rows are read by column position: column 1 is the thumbnail key and column 2
                    // the image key, following the column order of the image table.
                    Cursor cacheCursor = cacheDatabase.query("image", null, "album_name=?", new String[]{strings[2]}, null, null, "Random()");
                    if (cacheCursor.moveToFirst()) {
                        do {
                            thumbList.add(cacheCursor.getString(1));
                            imageList.add(cacheCursor.getString(2));

                        } while (cacheCursor.moveToNext());
                        // For Users-Shared the grid is fed the original keys in place of the
                        // thumbnail keys, so thumbList ends up as a copy of imageList.
                        if (strings[2].equals("Users-Shared")) {
                            thumbList.clear();
                            thumbList.addAll(imageList);
                        }

                        cacheCursor.close();
                        cacheDatabase.close();
                        // A null result means success, and onPostExecute then copies the loaded
                        // lists into the grid.
                        return null;
                    }
                    cacheCursor.close();
                    cacheDatabase.close();

                    ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
                    listObjectsRequest.withPrefix(strings[0]);
                    listObjectsRequest.withBucketName("dekhbhai");
                    // A single listObjects call is made per prefix, so only the first page of keys
                    // that S3 returns is read.
                    ObjectListing objectListing = s3.listObjects(listObjectsRequest);
                    s3ObjList = objectListing.getObjectSummaries();
                    for (S3ObjectSummary objectSummary : s3ObjList) {
                        thumbList.add(objectSummary.getKey());
                        // timeList here is the activity's field, not a local. onPreExecute clears
                        // it before this path, so its indexes match the thumbnail keys added here.
                        timeList.add(objectSummary.getLastModified().getTime() + "");
                    }

                    ListObjectsRequest listObjectsRequest1 = new ListObjectsRequest();
                    listObjectsRequest1.withPrefix(strings[1]);
                    listObjectsRequest1.withBucketName("dekhbhai");
                    ObjectListing objectListing1 = s3.listObjects(listObjectsRequest1);
                    s3ObjList.clear();
                    s3ObjList = objectListing1.getObjectSummaries();
                    for (S3ObjectSummary objectSummary : s3ObjList) {
                        imageList.add(objectSummary.getKey());
                    }

                    // For the last category only, each position whose thumbnail and image keys
                    // differ is realigned by moving any imageList entry equal to that thumbnail
                    // key to position i.
                    if (currentPosition == GlobalValues.categoryNameList.size() - 1) {
                        for (int i = 0; i < thumbList.size(); i++) {
                            if (!thumbList.get(i).equals(imageList.get(i))) {
                                for (int j = 0; j < imageList.size(); j++) {
                                    if (thumbList.get(i).equals(imageList.get(j))) {
                                        String old = imageList.get(j);
                                        imageList.remove(j);
                                        imageList.add(i, old);
                                    }


                                }
                            }
                        }
                    }


                    DB db1 = new DB(MainActivity.this);
                    SQLiteDatabase sqLiteDatabase1 = db1.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    // One row is written per thumbnail, taking the image key and time at the same
                    // index, so the original and time lists are expected to be at least as long as
                    // the thumbnail list.
                    for (int j = 0; j < thumbList.size(); j++) {
                        contentValues.put("album_name", strings[2]);
                        contentValues.put("album_thumb", thumbList.get(j));
                        contentValues.put("album_image", imageList.get(j));
                        contentValues.put("album_time", timeList.get(j));
                        sqLiteDatabase1.insert("image", null, contentValues);
                        contentValues.clear();

                    }
                    sqLiteDatabase1.close();

                    thumbList.clear();
                    imageList.clear();

                    DB db = new DB(MainActivity.this);
                    SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                    Cursor cursor = sqLiteDatabase.query("image", null, "album_name=?", new String[]{strings[2]}, null, null, "album_time DESC");
                    if (cursor.moveToFirst()) {
                        do {
                            thumbList.add(cursor.getString(1));
                            imageList.add(cursor.getString(2));

                        } while (cursor.moveToNext());
                    }
                    if (strings[2].equals("Users-Shared")) {
                        thumbList.clear();
                        thumbList.addAll(imageList);
                    }
                    cursor.close();
                    sqLiteDatabase.close();

                } else {
                    // The refresh path fills its own lists, replaces all cached rows for the
                    // category and reads them back in random order. Only then does it copy them
                    // into loadedThumbs and loadedImages, which the shadowed names point to.
                    ArrayList<String> thumbLists = new ArrayList<>();
                    ArrayList<String> imageLists = new ArrayList<>();
                    ArrayList<String> timeLists = new ArrayList<>();

                    ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
                    listObjectsRequest.withPrefix(strings[0]);
                    listObjectsRequest.withBucketName("dekhbhai");
                    ObjectListing objectListing = s3.listObjects(listObjectsRequest);
                    s3ObjList = objectListing.getObjectSummaries();
                    for (S3ObjectSummary objectSummary : s3ObjList) {
                        thumbLists.add(objectSummary.getKey());
                        timeLists.add(objectSummary.getLastModified().getTime() + "");
                    }

                    ListObjectsRequest listObjectsRequest1 = new ListObjectsRequest();
                    listObjectsRequest1.withPrefix(strings[1]);
                    listObjectsRequest1.withBucketName("dekhbhai");
                    ObjectListing objectListing1 = s3.listObjects(listObjectsRequest1);
                    s3ObjList.clear();
                    s3ObjList = objectListing1.getObjectSummaries();
                    for (S3ObjectSummary objectSummary : s3ObjList) {
                        imageLists.add(objectSummary.getKey());
                    }


                    DB db1 = new DB(MainActivity.this);
                    SQLiteDatabase sqLiteDatabase1 = db1.getWritableDatabase();
                    // The old rows are deleted first so that repeated refreshes do not pile up
                    // duplicate rows for the category.
                    sqLiteDatabase1.delete("image", "album_name=?", new String[]{strings[2]});
                    ContentValues contentValues = new ContentValues();
                    for (int j = 0; j < thumbLists.size(); j++) {
                        contentValues.put("album_name", strings[2]);
                        contentValues.put("album_thumb", thumbLists.get(j));
                        contentValues.put("album_image", imageLists.get(j));
                        contentValues.put("album_time", timeLists.get(j));
                        sqLiteDatabase1.insert("image", null, contentValues);
                        contentValues.clear();

                    }
                    sqLiteDatabase1.close();
                    thumbLists.clear();
                    imageLists.clear();
                    timeLists.clear();

                    DB db = new DB(MainActivity.this);
                    SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                    Cursor cursor = sqLiteDatabase.query("image", null, "album_name=?", new String[]{strings[2]}, null, null, "Random()");
                    if (cursor.moveToFirst()) {
                        do {
                            thumbLists.add(cursor.getString(1));
                            imageLists.add(cursor.getString(2));

                        } while (cursor.moveToNext());
                    }
                    thumbList.clear();
                    imageList.clear();


                    thumbList.addAll(thumbLists);
                    imageList.addAll(imageLists);
                    if (strings[2].equals("Users-Shared")) {
                        thumbList.clear();
                        thumbList.addAll(imageList);
                    }
                    cursor.close();
                    sqLiteDatabase.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, S3 or database, is returned as its text. A
                // non-null result makes onPostExecute show an error and keep the old lists.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the activity is finishing, the grid and the flags are left untouched. A failed
            // load leaves the lists unchanged and says so.
            if (!isFinishing()) {
                // The grid lists are refilled in place so that the adapter, which holds thumbList,
                // sees the new items. imageList is filled in the same order to keep the pairs
                // matched.
                if (s == null) {
                    thumbList.clear();
                    thumbList.addAll(loadedThumbs);
                    imageList.clear();
                    imageList.addAll(loadedImages);
                } else {
                    TastyToast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                adapter.notifyDataSetChanged();
                // The flags are cleared and swipe is re-enabled only here, which is why a load for
                // a finishing activity leaves isLoading set.
                isRefreshing = false;
                isLoading = false;
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }


    /**
     * An open menu is closed first. Otherwise the activity exits only if this press comes within
     * 3000 ms of the one that showed the toast. Example: a press at 10000 ms stores time; a press
     * at 12500 exits, since 2500 < 3000, while a press at 13500 shows the toast again and stores
     * 13500. Because time starts at 0, the first press always shows the toast.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
            return;
        }
        if (System.currentTimeMillis() - time < 3000) {
            super.onBackPressed();
        } else {
            time = System.currentTimeMillis();
            TastyToast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), TastyToast.LENGTH_SHORT, TastyToast.INFO);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In my-memes mode a new sheet is inflated for each tap, and its labels send their clicks
        // back to onClick. In every other mode, bookmarks included, the tap opens PreviewActivity
        // with the position and both lists.
        if (isMyMemeClick) {
            selectedPosition = position;
            final View contentView = getLayoutInflater().inflate(R.layout.bottom_menu_share, null);

            TextView deleteLabel = contentView.findViewById(R.id.delete_label);
            TextView saveLabel = contentView.findViewById(R.id.saveLabel);
            TextView shareFriendLabel = contentView.findViewById(R.id.share_friend_label);
            TextView shareWithDekhbhaiLabel = contentView.findViewById(R.id.share_with_dekhbhai_label);

            deleteLabel.setOnClickListener(this);
            shareFriendLabel.setOnClickListener(this);
            shareWithDekhbhaiLabel.setOnClickListener(this);
            saveLabel.setOnClickListener(this);
            BottomSheet.Builder builder = new BottomSheet.Builder(this);
            builder.setView(contentView);
            bottomSheet = builder.create();
            bottomSheet.show();
        } else {
            Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("thumb", thumbList);
            intent.putStringArrayListExtra("image", imageList);
            startActivity(intent);
        }

    }

    /**
     * While true, onResume reads the bookmark table again. Switching to a category, my memes or
     * the other menu actions clears it.
     */
    boolean isBookmarkedClick = false;

    /**
     * Shows every row of the bookmark table in table order, with column 0 as the thumbnail and
     * column 1 as the image. Swipe refresh is turned off because this list comes only from the
     * database.
     */
    public void onBookmark(View view) {
        isBookmarkedClick = true;
        isMyMemeClick = false;
        resideMenu.closeMenu();
        swipeRefreshLayout.setEnabled(false);
        selectedMenuItem.setBackgroundColor(Color.TRANSPARENT);
        view.setBackgroundColor(Color.parseColor("#ffa500"));
        selectedMenuItem = view;
        thumbList.clear();
        imageList.clear();
        DB db = new DB(MainActivity.this);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                thumbList.add(cursor.getString(0));
                imageList.add(cursor.getString(1));

            } while (cursor.moveToNext());
        }
        cursor.close();

        sqLiteDatabase.close();
        adapter.notifyDataSetChanged();
    }

    public void onPolicy(View view) {
        resideMenu.closeMenu();
        startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
    }

    /**
     * In bookmark mode the bookmark table is read again each time the activity comes back to the
     * front, so rows changed in the meantime show up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isBookmarkedClick) {
            swipeRefreshLayout.setEnabled(false);
            thumbList.clear();
            imageList.clear();
            DB db = new DB(MainActivity.this);
            SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    thumbList.add(cursor.getString(0));
                    imageList.add(cursor.getString(1));

                } while (cursor.moveToNext());
            }
            cursor.close();

            sqLiteDatabase.close();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Clears bookmark mode and opens the store search page in whichever app handles the web link.
     */
    public void onMoreApps(View view) {
        isBookmarkedClick = false;
        resideMenu.closeMenu();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub%3ASample%20Studio&c=apps")));
    }

    /**
     * The positive button first tries a market: Uri. If no app handles it
     * (ActivityNotFoundException), it falls back to the store web page for this package.
     */
    public void onRate(View view) {
        isBookmarkedClick = false;
        resideMenu.closeMenu();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.rate_this_app);
        builder.setMessage("Hi, take a minute to rate this app 5 ☆ and help support to improve more new feature 😊.");
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        builder.setNegativeButton(R.string.rate_later, null);
        builder.show();
    }

    /**
     * Opens a chooser to share a plain-text invite with the store link. Unlike the other menu
     * actions, it leaves the menu open.
     */
    public void shareWithOther(View view) {
        isBookmarkedClick = false;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Dekh Bhai (FREE)\n\nPlay Store: https://play.google.com/store/apps/details?id=com.fenbetix.dekhbhai");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share on"));
    }

    /**
     * Opens an email draft addressed to support with a fixed subject. Any exception, such as a
     * missing email app, is swallowed, so the tap then does nothing visible.
     */
    public void onAppSupport(View view) {
        isBookmarkedClick = false;
        resideMenu.closeMenu();
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@app.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Dekh-Bhai Android Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the profile page as a separate task.
     */
    public void onFollowInstagram(View view) {
        isBookmarkedClick = false;
        resideMenu.closeMenu();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sample_meme_page/"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Switches to my-memes mode. The entry is highlighted, refresh is disabled, and the private
     * image directory becomes the grid.
     */
    public void onMyMemes(View view) {
        isBookmarkedClick = false;
        isMyMemeClick = true;
        resideMenu.closeMenu();
        selectedMenuItem.setBackgroundColor(Color.TRANSPARENT);
        view.setBackgroundColor(Color.parseColor("#ffa500"));
        selectedMenuItem = view;
        swipeRefreshLayout.setEnabled(false);
        getUserImageFromDb();
    }

    public void getUserImageFromDb() {
        thumbList.clear();
        imageList.clear();
        addMemeButton.setVisibility(View.VISIBLE);
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("UserImage", Context.MODE_PRIVATE);
        if (!directory.exists())
            directory.mkdir();
        fileList = directory.listFiles();
        // listFiles gives no guaranteed order, but the grid, imageList and fileList are all filled
        // from this one array, so their positions agree.
        for (int i = 0; i < fileList.length; i++) {
            thumbList.add("file:///" + fileList[i].getAbsolutePath());
            imageList.add("file:///" + fileList[i].getAbsolutePath());
        }
        adapter.notifyDataSetChanged();
    }
}
