/*
 * Uploads a main file and its thumbnail to the bucket as publicly readable objects and reports the
 * main upload in a notification. The intent supplies both keys and local paths. TransferUtility
 * runs the transfers and calls the listeners, which delete each local file once its transfer
 * completes. onHandleIntent only starts the transfers, so progress and completion arrive after it
 * returns.
 */
package com.fenbetix.dekhbhai.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.fenbetix.dekhbhai.R;
import com.fenbetix.dekhbhai.util.Util;

import java.io.File;

public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Expects four string extras: filename and filepath for the main file, and filename2
            // and filepath2 for the thumbnail. A missing path makes new File throw
            // NullPointerException, which the outer catch prints before anything is uploaded.
            String fileKey = intent.getStringExtra("filename");
            String filePath = intent.getStringExtra("filepath");
            String fileKeyThumb = intent.getStringExtra("filename2");
            String filePathThumb = intent.getStringExtra("filepath2");

            final File file = new File(filePath);
            final File fileThumb = new File(filePathThumb);
            TransferUtility transferUtility = Util.getTransferUtility(this);

            final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // All the listener callbacks share this one builder, so each notify shows the latest
            // text and progress set on it.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            // The thumbnail file is decoded again as the large icon; if decoding fails the icon is
            // null.
            mBuilder.setContentTitle("Meme uploaded")
                    .setContentText(getString(R.string.upload_in_progress))
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setLargeIcon(BitmapFactory.decodeFile(filePathThumb));

            // Each file is deleted once its own transfer has completed. Only the main file's
            // transfer updates the notification.
            transferUtility.upload("dekhbhai", fileKeyThumb, fileThumb, CannedAccessControlList.PublicRead)
                    .setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state.equals(TransferState.COMPLETED))
                                fileThumb.delete();
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            ex.printStackTrace();
                        }
                    });

            TransferObserver observer = transferUtility.upload("dekhbhai",
                    fileKey, file, CannedAccessControlList.PublicRead);

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state.equals(TransferState.COMPLETED)) {
                        // setProgress(0, 0, false) removes the progress bar, leaving only the
                        // completed text.
                        mBuilder.setContentText(getString(R.string.upload_completed))
                                .setProgress(0, 0, false);
                        // The transfer id serves as the notification id, so progress, completion
                        // and failure updates replace a single notification.
                        mNotifyManager.notify(id, mBuilder.build());

                        try {
                            // A failed delete leaves the local file behind without notice.
                            file.delete();
                        } catch (Exception ex) {

                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Byte counts are cast to int for the progress bar. For example, 512000 of
                    // 1024000 shows the bar half full.
                    // All bytes sent is not yet done: only onStateChanged's COMPLETED shows the
                    // completed notice and deletes the file.
                    mBuilder.setProgress((int) bytesTotal, (int) bytesCurrent, false);
                    mNotifyManager.notify(id, mBuilder.build());
                }

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                    // After a failure the local file is kept, because the listener deletes it only
                    // on COMPLETED.
                    mBuilder.setContentText(getString(R.string.upload_failed))
                            .setProgress(0, 0, false);
                    mNotifyManager.notify(id, mBuilder.build());
                }
            });

        } catch (Exception ex) {
            // This catch covers reading the extras and starting the transfers. Errors that happen
            // during a transfer reach the listeners instead.
            ex.printStackTrace();
        }

    }
}
