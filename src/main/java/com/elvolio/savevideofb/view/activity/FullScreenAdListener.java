package com.elvolio.savevideofb.view.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdListener extends FullScreenContentCallback {
    FullScreenAdListener() {
        super();
    }

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void b(AdError adError) {
        super.b(adError);
    }

    @Override
    public void d() {
    }
}
