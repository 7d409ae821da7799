package com.elvolio.savevideofb;

import android.app.Application;
import android.content.Context;

import com.elvolio.savevideofb.fetch.LinkFbPresenter;
import com.orhanobut.hawk.Hawk;

import lib.base.android.util.UpdateChecker;

public class App extends Application {

    /** A server's base URL: the system property named like the resource, else its default in res/values. */
    public static String setting(Context context, int resId) {
        return System.getProperty(context.getResources().getResourceEntryName(resId), context.getString(resId));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        LinkFbPresenter.setServiceUrl(setting(this, R.string.link_service_url));
        UpdateChecker.INSTANCE.setStoreUrl(setting(this, R.string.store_url));
    }
}
