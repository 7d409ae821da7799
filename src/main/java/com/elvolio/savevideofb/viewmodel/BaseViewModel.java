/*
 * Shared base for the app's ViewModels: it owns a CompositeDisposable that is disposed when the
 * ViewModel is cleared, two LiveEvent sources for messages and progress, and a SavedStateHandle
 * used to carry the screen size across process recreation. Subclasses push into the sources, and
 * observers read them through the LiveData getters, which lazily return the same objects typed as
 * plain LiveData. restoreSize and saveSize copy the width and height between the handle and static
 * fields on MainActivityViewModel's companion.
 */
package com.elvolio.savevideofb.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import com.hadilq.liveevent.LiveEvent;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class BaseViewModel extends AndroidViewModel {
    private final SavedStateHandle savedStateHandle;
    /**
     * Every subscription a subclass adds here is disposed in onCleared, ending pending work once
     * the owner is gone.
     */
    private final CompositeDisposable disposables;
    private final LiveEvent<String> messageSource;
    /**
     * Lazy so the LiveData view of messageSource is resolved once on first access; later calls
     * reuse the same object.
     */
    private final Lazy messageLiveData;
    private final LiveEvent<Boolean> progressSource;
    private final Lazy progressLiveData;

    protected final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    protected final LiveEvent<String> getMessageSource() {
        return this.messageSource;
    }

    public final LiveEvent<Boolean> getProgressSource() {
        return this.progressSource;
    }

    public final LiveData<String> getMessageLiveData() {
        return (LiveData) this.messageLiveData.getValue();
    }

    public final LiveData<Boolean> getProgressLiveData() {
        return (LiveData) this.progressLiveData.getValue();
    }

    public final void restoreSize() {
        MainActivityViewModel.Companion companion = MainActivityViewModel.Companion;

        // Missing keys read as null and become 0, so after a fresh start both sizes are 0; e.g.
        // saved 1080 and 1920 are restored as 1080 and 1920.
        Integer width = (Integer) this.savedStateHandle.get("width");



        companion.setScreenWidth(width == null ? 0 : width);

        Integer height = (Integer) this.savedStateHandle.get("height");

        companion.setScreenHeight(height == null ? 0 : height);
    }

    public final void saveSize() {
        MainActivityViewModel.Companion companion = MainActivityViewModel.Companion;
        // A width of 0 means the size is not known yet, so nothing is written and earlier saved
        // values are not overwritten with zeros.
        if (companion.getScreenWidth() != 0) {
            this.savedStateHandle.set("width", companion.getScreenWidth());
            this.savedStateHandle.set("height", companion.getScreenHeight());
        }
    }

    public BaseViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(savedStateHandle, "handle");

        this.savedStateHandle = savedStateHandle;
        // Created before the lazies because their lambdas read these fields when first evaluated.
        this.disposables = new CompositeDisposable();
        this.messageSource = new LiveEvent<>();

        // Local class standing in for a Kotlin lambda; it captures the enclosing instance so the
        // lazy can reach messageSource.
        final class MessageSourceLazy extends Lambda<LiveEvent<String>> implements Function0<LiveEvent<String>> {
            MessageSourceLazy() {
                super(0);
            }

            @Override
            public final LiveEvent<String> invoke() {
                return BaseViewModel.this.getMessageSource();
            }
        }

        this.messageLiveData = LazyKt.lazy(new MessageSourceLazy());
        this.progressSource = new LiveEvent<>();

        final class ProgressSourceLazy extends Lambda<LiveEvent<Boolean>> implements Function0<LiveEvent<Boolean>> {
            ProgressSourceLazy() {
                super(0);
            }

            @Override
            public final LiveEvent<Boolean> invoke() {
                return BaseViewModel.this.getProgressSource();
            }
        }

        this.progressLiveData = LazyKt.lazy(new ProgressSourceLazy());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Dispose after super so every subscription added through getDisposables is cancelled and
        // no callback touches this ViewModel afterwards.
        this.disposables.dispose();
    }


}
