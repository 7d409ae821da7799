package com.elvolio.savevideofb.view.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import i.e0.c.Function0;
import i.e0.d.Intrinsics;
import i.e0.d.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore>{
    public ViewModelStoreProvider( ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore a() {
        ViewModelStore viewModelStore = this.activity.h();
        Intrinsics.d(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
    final ComponentActivity activity;

}
