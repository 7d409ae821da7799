/*
 * Wraps a fragment and, on each invoke, fetches the ViewModelStore of its host activity, so
 * ViewModels kept there are scoped to the activity rather than to the fragment.
 */
package com.elvolio.savevideofb.fragment;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProviderAlt extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public ActivityViewModelStoreProviderAlt(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    final Fragment fragment;

    @Override
    public final ViewModelStore invoke() {
        // Resolving the activity at call time rather than at construction means the wrapper can be
        // created before the fragment is attached.
        ComponentActivity _activity = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(_activity, "requireActivity()");
        ViewModelStore store = _activity.getViewModelStore();
        // Throws a NullPointerException with this expression text if the store is null.
        Intrinsics.checkNotNullExpressionValue(store, "requireActivity().viewModelStore");
        return store;
    }


}
