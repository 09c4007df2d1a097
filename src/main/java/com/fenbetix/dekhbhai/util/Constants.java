package com.fenbetix.dekhbhai.util;

/**
 * Constant values
 */
public class Constants {

    // AWS identity pool id
    public static final String DEKHBHAI_APP_POOL_ID = "us-west-2:00000000-0000-0000-0000-000000000000";
    // AWS S3 bucket name
    public static final String DEKHBHAI_APP_BUCKET_NAME = "dekhbhai";
}
