/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: a request
 * for an ad, carrying nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
