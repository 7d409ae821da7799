/*
 * Shows one of three tip images chosen by the position argument that newInstance stores in the
 * fragment's Bundle; the view is read back after inflation and the drawable is loaded through the
 * base class's Glide helper.
 */
package com.elvolio.savevideofb.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class TipsFragment extends BaseFragment {
    public static final TipsFragment.Companion Companion = new TipsFragment.Companion();


    @Override
    protected int getLayoutId() {
        return R.layout.frag_tips;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindViews() {
        Bundle arguments = getArguments();
        // getInt returns 0 when the key is absent, so a Bundle without "position" still picks the
        // first image; only a null Bundle gives null here.
        Integer postion = arguments == null ? null : (Integer) arguments.getInt("position");
        int resId;
        // Position 0 maps to the first image and 1 to the second; any other value, e.g. 2 or -1,
        // or no arguments at all, falls through to the third.
        if (postion != null && postion == 0) {
            resId = R.drawable.img_option_1;
        } else if (postion != null && postion == 1) {
            resId = R.drawable.img_option_2;
        } else {
            resId = R.drawable.img_option_3;
        }


        View rootView = this.getView();
        ImageView imgTips = (ImageView) (rootView == null ? null : rootView.findViewById(ViewIds.imgTips));
        // Throws if the view or the imgTips child is missing, so the layout must contain that id.
        Intrinsics.checkNotNullExpressionValue(imgTips, "imgTips");
        this.loadImage(imgTips, resId);


    }

    @Override
    protected void setListeners() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Passing the position through arguments rather than a constructor keeps it when the
         * system recreates the fragment from its saved state.
         */
        public final TipsFragment newInstance(int position) {
            TipsFragment fragment = new TipsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
