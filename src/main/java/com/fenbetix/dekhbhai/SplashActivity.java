/*
 * Splash screen that fills the shared category lists in GlobalValues before opening MainActivity.
 * A "first_time" preference chooses the path. On a first run it lists the top-level folders of an
 * S3 bucket in a background task, builds three parallel lists from them and saves them as JSON in
 * private preferences. Later runs wait 1.5 seconds and rebuild the lists from that JSON in run().
 * The flag is cleared only after a fetch that produced categories, and set again when the stored
 * lists turn out to be missing.
 */
package com.fenbetix.dekhbhai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;
import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.util.ConnectionDetector;
import com.fenbetix.dekhbhai.util.GlobalValues;
import com.fenbetix.dekhbhai.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself can be posted to a Handler as the delayed restore
 * step.
 */
public class SplashActivity extends AppCompatActivity implements Runnable {
    private static final String PREF = "DekhBhaiData";
    private AmazonS3Client s3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ConnectionDetector cd = new ConnectionDetector(this);
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared data always takes the network path.
        boolean firstTime = pref.getBoolean("first_time", true);
        if (firstTime) {
            /*get fresh category/image list*/
            if (cd.isConnectingToInternet()) {
                new GetFileListTask().execute();
            } else {
                // Offline on the first run, it only shows a toast and stays on the splash; nothing
                // retries until the activity is created again.
                Toast.makeText(this, "Internet Connection Error!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(this, 1500);
        }
    }

    @Override
    public void run() {
        // All four lists are replaced before restoring; imageUrlList is never saved, so it stays
        // empty on this path.
        GlobalValues.categoryNameList = new ArrayList<>();
        GlobalValues.imageUrlList = new ArrayList<String>();
        GlobalValues.albumNameList = new ArrayList<String>();
        GlobalValues.photoSetIdList = new ArrayList<String>();
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        String albumNameListString = pref.getString("albumNameList", null);
        String categoryNameListString = pref.getString("categoryNameList", null);
        String photoSetIdListString = pref.getString("photoSetIdList", null);
        // All three saved lists are required; if any one is missing, none of them is restored.
        if (albumNameListString != null && categoryNameListString != null && photoSetIdListString != null) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            GlobalValues.albumNameList = gson.fromJson(albumNameListString, type);
            GlobalValues.categoryNameList = gson.fromJson(categoryNameListString, type);
            GlobalValues.photoSetIdList = gson.fromJson(photoSetIdListString, type);

            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            SplashActivity.this.finish();
        } else {
            // Setting first_time back to true makes the next launch fetch from the network, and
            // this screen stays open.
            pref.edit().putBoolean("first_time", true).apply();
            TastyToast.makeText(getApplicationContext(), "Something went wrong.\nPlease try again after some time.", TastyToast.LENGTH_SHORT, TastyToast.INFO);
        }
    }

    private class GetFileListTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch, so every list starts empty and a failed
            // fetch can be detected by its size.
            GlobalValues.categoryNameList = new ArrayList<>();
            GlobalValues.imageUrlList = new ArrayList<>();
            GlobalValues.albumNameList = new ArrayList<>();
            GlobalValues.photoSetIdList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... objects) {
            try {
                s3 = Util.getS3Client(SplashActivity.this);
                ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
                // With "/" as the delimiter, the listing returns each top-level folder as a common
                // prefix ending in a slash rather than returning individual objects.
                listObjectsRequest.withDelimiter("/");
                listObjectsRequest.withBucketName("dekhbhai");
                ObjectListing objectListing = s3.listObjects(listObjectsRequest);
                List<String> dirs = objectListing.getCommonPrefixes();

                DB dbHelper = new DB(SplashActivity.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The local album and image tables are emptied on every fresh fetch.
                db.delete("album", null, null);
                db.delete("image", null, null);
                for (int i = 0; i < dirs.size(); i++) {

                    String dirName = dirs.get(i);
                    // strip the trailing "/" of the prefix
                    dirName = dirName.substring(0, dirName.length() - 1);

                    // Folders whose name contains "Bhai" go to the front of all three lists, so
                    // indices stay aligned. For example, "Dekh-Bhai/" becomes name "Dekh Bhai",
                    // category "Dekh-Bhai" and id "Editors' Choice" at index 0. Several such
                    // folders end up in reverse listing order.
                    if (dirName.contains("Bhai")) {

                        String name = dirName.replaceAll("-", " ");
                        GlobalValues.albumNameList.add(0, name);


                        GlobalValues.categoryNameList.add(0, dirName);


                        GlobalValues.photoSetIdList.add(0, "Editors' Choice");

                    } else {
                        String name = dirName.replaceAll("-", " ");
                        GlobalValues.albumNameList.add(name);

                        GlobalValues.categoryNameList.add(dirName);

                        // Other folders are appended, with the folder name doubling as both
                        // category and photo set id.
                        GlobalValues.photoSetIdList.add(dirName);
                    }
                }

                SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
                Gson gson = new Gson();
                // The three lists are saved as JSON strings under the keys that run() reads back.
                pref.edit().putString("albumNameList", gson.toJson(GlobalValues.albumNameList))
                        .putString("categoryNameList", gson.toJson(GlobalValues.categoryNameList))
                        .putString("photoSetIdList", gson.toJson(GlobalValues.photoSetIdList)).apply();

                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                // onProgressUpdate adds nothing. Failure is detected in onPostExecute by an empty
                // category list, so a list left part-built is emptied.
                GlobalValues.categoryNameList.clear();
                publishProgress(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty category list means the fetch failed or the bucket has no folders; the flag
            // stays true and the splash remains open.
            if (GlobalValues.categoryNameList.size() == 0) {
                TastyToast.makeText(getApplicationContext(), "Network connection error.\nPlease try again latter.", TastyToast.LENGTH_SHORT, TastyToast.INFO);
            } else {
                SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
                // commit writes the flag synchronously before this activity finishes.
                pref.edit().putBoolean("first_time", false).commit();
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                SplashActivity.this.finish();
            }

        }

    }
}
