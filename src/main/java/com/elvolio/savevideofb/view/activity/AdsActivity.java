package com.elvolio.savevideofb.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.c0.InterstitialAd;
import com.google.android.gms.ads.c0.InterstitialAdLoadCallback;
import com.smarttech.smarttechlibrary.ads.AdLoadingDialog;

import i.e0.d.Intrinsics;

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
        AdRequest adRequest = new AdRequest.a().c();
        InterstitialAd.a(this, getString(R.string.ads_inter), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void a(LoadAdError adError) {
                Intrinsics.e(adError, "adError");
                String msg = "onAdFailedToLoad=" + adError.c();
            }

            @Override
            public void b(InterstitialAd interstitialAd) {
                Intrinsics.e(interstitialAd, "interstitialAd");
                ((TextView) findViewById(ViewIds.textLoadingAd)).setVisibility(View.INVISIBLE);
                ((SpinKitView) findViewById(ViewIds.spinKitAdLoading)).setVisibility(View.INVISIBLE);
                interstitialAd.b(new FullScreenAdListener());

                // show the ad once the loading dialog reports back
                AdLoadingDialog dialog = AdLoadingDialog.Companion.newInstance(AdsActivity.this);
                dialog.getResult().h((Boolean result) -> {
                    dialog.cancel();
                    interstitialAd.d(AdsActivity.this);
                });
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
    public void onRestoreState(Bundle savedInstanceState) {
        Intrinsics.e(savedInstanceState, "savedInstanceState");
    }

    @Override
    public void onSaveState(Bundle outState) {
        Intrinsics.e(outState, "outState");
    }
}
