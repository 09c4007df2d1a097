/*
 * Refreshes the album table from the bucket's top-level listing, writing one row per folder prefix
 * with its name, a display title and the key of a matching top-level object. onHandleIntent hands
 * the work to a new thread that runs updateList. The inner AsyncTask repeats the same steps. The
 * table is cleared before rows are written, so after a successful run it mirrors the listing.
 */
package com.fenbetix.dekhbhai.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.fenbetix.dekhbhai.database.DB;
import com.fenbetix.dekhbhai.util.Util;

import java.util.List;

public class UpdateCategoryService extends IntentService {


    public UpdateCategoryService() {
        super("UpdateCategoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The work runs on a separate thread, so onHandleIntent returns at once and the service
        // may finish while the refresh is still running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateList();
            }
        }).start();
    }

    private void updateList() {
        AmazonS3Client client = Util.getS3Client(this);
        DB db = new DB(this);
        SQLiteDatabase database = db.getWritableDatabase();
        ObjectListing objectListing = null;
        try {
            ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
            // The slash delimiter makes the listing return folders as common prefixes such as
            // Nature/ and only top-level objects as summaries.
            listObjectsRequest.withDelimiter("/");
            listObjectsRequest.withBucketName("dekhbhai");
            objectListing = client.listObjects(listObjectsRequest);
            List<String> commonPrefixes = objectListing.getCommonPrefixes();
            List<S3ObjectSummary> objectSummaries = objectListing.getObjectSummaries();
            // Old rows are deleted only after listObjects has returned, so a failure to list
            // leaves the previous albums in place.
            database.delete(DB.TAB_ALBUM, null, null);
            ContentValues values = new ContentValues();
            String name;
            // One row per folder prefix, keyed by the top-level object named after the folder,
            // e.g. "Nature.png" for "Nature/". A folder without one gets no key.
            for (int i = 0; i < commonPrefixes.size(); i++) {
                name = commonPrefixes.get(i);
                // Removes the trailing slash, for example Nature/ becomes Nature.
                name = name.substring(0, name.length() - 1);
                for (S3ObjectSummary summary : objectSummaries) {
                    // The dot keeps Nature from matching NatureDark.jpg. When several keys match,
                    // the last one in the listing is kept.
                    if (summary.getKey().startsWith(name + "."))
                        values.put(DB.ALBUM_COL1_KEY, summary.getKey());
                }
                values.put(DB.ALBUM_COL2_NAME, name);
                // A folder name that contains Editor gets the fixed title Editors' Choice; every
                // other folder uses its own name as its title.
                if(name.contains("Editor")){
                    values.put(DB.ALBUM_COL3_TITLE, "Editors\' Choice");
                }else {
                    values.put(DB.ALBUM_COL3_TITLE, name);
                }
                database.insert(DB.TAB_ALBUM, null, values);
                // One values object is reused for every folder. Clearing it after each insert
                // stops a folder with no matching object from inheriting the previous folder's
                // key.
                values.clear();
            }
        } catch (Exception e) {
            // A failure is only printed, and the database is still closed on the next line.
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Runs the same refresh as updateList on an AsyncTask background thread; nothing in this file
     * starts it.
     */
    class UpdateList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            AmazonS3Client client = Util.getS3Client(UpdateCategoryService.this);
            DB db = new DB(UpdateCategoryService.this);
            SQLiteDatabase database = db.getWritableDatabase();
            ObjectListing objectListing = null;
            try {
                ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
                listObjectsRequest.withDelimiter("/");
                listObjectsRequest.withBucketName("dekhbhai");
                objectListing = client.listObjects(listObjectsRequest);
                List<String> commonPrefixes = objectListing.getCommonPrefixes();
                List<S3ObjectSummary> objectSummaries = objectListing.getObjectSummaries();
                database.delete(DB.TAB_ALBUM, null, null);
                ContentValues values = new ContentValues();
                String name;
                for (int i = 0; i < commonPrefixes.size(); i++) {
                    name = commonPrefixes.get(i);
                    name = name.substring(0, name.length() - 1);
                    for (S3ObjectSummary summary : objectSummaries) {
                        if (summary.getKey().startsWith(name + "."))
                            values.put(DB.ALBUM_COL1_KEY, summary.getKey());
                    }
                    values.put(DB.ALBUM_COL2_NAME, name);
                    if(name.contains("Editor")){
                        values.put(DB.ALBUM_COL3_TITLE, "Editors\' Choice");
                    }else {
                        values.put(DB.ALBUM_COL3_TITLE, name);
                    }
                    database.insert(DB.TAB_ALBUM, null, values);
                    values.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
            return null;
        }
    }
}
