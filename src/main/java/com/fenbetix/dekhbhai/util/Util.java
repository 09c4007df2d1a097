/*
 * Lazily builds one app-wide S3 client on first request, with credentials from a Cognito identity
 * pool in US West 2, and wraps it in a new TransferUtility on each call to getTransferUtility.
 */
package com.fenbetix.dekhbhai.util;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * One S3 client for the whole app, signed in through the Cognito identity pool.
 */
public class Util {

    private static AmazonS3Client s3Client;

    /**
     * synchronized so two threads asking first cannot build two clients; the application context
     * keeps the cached provider from holding an activity.
     */
    public static synchronized AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), Constants.DEKHBHAI_APP_POOL_ID, Regions.US_WEST_2);
            s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.US_WEST_2));
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(getS3Client(context))
                .build();
    }
}
