/*
 * Runs a screen that loads one interstitial ad from the ad unit id in the ads_inter string
 * resource. Success and failure both hide the loading text and spinner. On success it attaches a
 * FullScreenAdListener, opens an AdLoadingDialog and shows the ad once that dialog posts a result.
 * The close button finishes the activity in every case.
 */
package com.elvolio.savevideofb.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.smarttech.smarttechlibrary.ads.AdLoadingDialog;

import kotlin.jvm.internal.Intrinsics;

public final class AdsActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ads;
    }

    @Override
    public void initActions() {
    }

    @Override
    public void initData() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callback runs after the request completes, so the views it touches must still be in
        // this activity's layout by then.
        InterstitialAd.load(this, getString(R.string.ads_inter), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                String msg = "onAdFailedToLoad=" + adError.getMessage();
                // nothing to wait for: the close button is what is left
                ((TextView) findViewById(ViewIds.textLoadingAd)).setVisibility(View.INVISIBLE);
                ((SpinKitView) findViewById(ViewIds.spinKitAdLoading)).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                ((TextView) findViewById(ViewIds.textLoadingAd)).setVisibility(View.INVISIBLE);
                ((SpinKitView) findViewById(ViewIds.spinKitAdLoading)).setVisibility(View.INVISIBLE);
                // The listener is attached before show so that the ad's dismiss, fail and show
                // events reach it.
                interstitialAd.setFullScreenContentCallback(new FullScreenAdListener());

                // show the ad once the loading dialog reports back
                AdLoadingDialog dialog = AdLoadingDialog.Companion.newInstance(AdsActivity.this);
                // observeForever is not tied to a lifecycle, so this observer stays registered
                // until it is removed. Each result it receives, true or false, cancels the dialog
                // and shows the same ad.
                dialog.getResult().observeForever((Boolean result) -> {
                    dialog.cancel();
                    interstitialAd.show(AdsActivity.this);
                });
                // The dialog is shown only after the observer is registered, so a result is not
                // posted before anything listens for it.
                dialog.show();
            }
        });
    }

    @Override
    public void setupViews() {
        loadImage(findViewById(ViewIds.btnClose), R.drawable.ic_close_dialog);
    }

    @Override
    public void bindListeners() {
        findViewById(ViewIds.btnClose).setOnClickListener((View v) -> {
            finish();
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The bundle must be non-null or Intrinsics throws; otherwise nothing is restored.
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
    }

    @Override
    public void saveState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
    }
}
