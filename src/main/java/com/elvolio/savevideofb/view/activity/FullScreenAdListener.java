/*
 * Receives full-screen events for the interstitial that AdsActivity attaches before showing it.
 * Dismissal and show failures go to the base class, and the shown event is dropped.
 */
package com.elvolio.savevideofb.view.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdListener extends FullScreenContentCallback {
    /**
     * The constructor is package-private, so only classes in this package can create the listener.
     */
    FullScreenAdListener() {
        super();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
