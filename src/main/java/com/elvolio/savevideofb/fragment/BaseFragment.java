/*
 * Base for the app's fragments: it inflates the layout a subclass names, then once the activity is
 * created runs the subclass hooks for data, views and listeners in that fixed order. It also
 * forwards pager visibility changes to an overridable callback and offers a Glide helper for
 * showing drawable resources.
 */
package com.elvolio.savevideofb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {

    /**
     * getClass is resolved at runtime, so each subclass gets its own fully qualified name, e.g.
     * com.elvolio.savevideofb.fragment.TipsFragment.
     */
    private final String tag = getClass().getName();

    protected final String getLogTag() {
        return this.tag;
    }

    // Runs once the view exists, so subclasses can look up their views here
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before bindViews so views can be filled from data prepared first, and
        // listeners are attached last, after the views are set.
        initData();
        bindViews();
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void bindViews();

    protected abstract void setListeners();

    // The pager tells its pages whether they are the one on screen
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Default onVisibilityChanged does nothing, so only subclasses that override it react.
        onVisibilityChanged(isVisibleToUser);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void onScreenStart() {
    }


    /**
     * Glide is bound to the view's context, so the load follows that context's lifecycle.
     */
    protected final void loadImage(ImageView view, int resource) {
        Intrinsics.checkNotNullParameter(view, "view");
        Glide.with(view.getContext())
                .load(resource)
                .into(view);
    }
}
