// Stand-in for Google Mobile Ads (not served here): the error an ad load ends in.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
