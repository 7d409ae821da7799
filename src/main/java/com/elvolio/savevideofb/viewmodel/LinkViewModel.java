package com.elvolio.savevideofb.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import com.elvolio.savevideofb.fetch.LinkFbPresenter;
import com.elvolio.savevideofb.model.LinkFbResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LinkViewModel extends BaseViewModel {
    private final LinkFbPresenter repository = new LinkFbPresenter(this.getDisposables());
    private final Lazy linkResult$delegate;

    public static final LinkFbPresenter access$getRepository$p(LinkViewModel $this) {
        LinkFbPresenter result = $this.repository;
        return result;
    }

    public final LiveData<LinkFbResult> getLinkResult() {
        return (LiveData)this.linkResult$delegate.getValue();
    }

    public final void fetchLink(String linkFb) {
        Intrinsics.checkNotNullParameter(linkFb, "linkFb");
        this.repository.fetch(linkFb);
    }

    public LinkViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");

        final class LinkResultLazy extends Lambda<LiveData<LinkFbResult>> implements Function0<LiveData<LinkFbResult>> {
            LinkResultLazy() {
                super(0);
            }

            @Override
            public final LiveData<LinkFbResult> invoke() {
                return LinkViewModel.access$getRepository$p(LinkViewModel.this).getLiveData();
            }
        }

        this.linkResult$delegate = LazyKt.lazy((Function0)(new LinkResultLazy()));
    }
}
