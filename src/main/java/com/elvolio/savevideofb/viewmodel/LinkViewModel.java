/*
 * Fetches the result for a pasted link through a LinkFbPresenter and exposes it as LiveData.
 * fetchLink hands the link to the presenter, and getLinkResult returns the presenter's LiveData,
 * resolved lazily on first access and reused after that.
 */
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
    /**
     * Field initializers run after the super constructor, so the base class's disposables already
     * exist here and the presenter's subscriptions are disposed when this ViewModel is cleared.
     */
    private final LinkFbPresenter repository = new LinkFbPresenter(this.getDisposables());
    private final Lazy linkResult;

    public static final LinkFbPresenter getRepository(LinkViewModel viewModel) {
        return viewModel.repository;
    }

    public final LiveData<LinkFbResult> getLinkResult() {
        return (LiveData)this.linkResult.getValue();
    }

    /**
     * Results do not come back here; they arrive on the LiveData from getLinkResult.
     */
    public final void fetchLink(String linkFb) {
        Intrinsics.checkNotNullParameter(linkFb, "linkFb");
        this.repository.fetch(linkFb);
    }

    public LinkViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");

        // Stands in for a Kotlin lambda; its invoke runs once, when getLinkResult is first called,
        // and asks the presenter for its LiveData.
        final class LinkResultLazy extends Lambda<LiveData<LinkFbResult>> implements Function0<LiveData<LinkFbResult>> {
            LinkResultLazy() {
                super(0);
            }

            @Override
            public final LiveData<LinkFbResult> invoke() {
                return LinkViewModel.getRepository(LinkViewModel.this).getLiveData();
            }
        }

        this.linkResult = LazyKt.lazy(new LinkResultLazy());
    }
}
