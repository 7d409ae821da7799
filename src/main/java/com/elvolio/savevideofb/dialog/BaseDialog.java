/*
 * Common base for the app's dialogs: it applies the shared dialog theme and, in onCreate, inflates
 * the subclass layout, makes the dialog non-cancelable unless the layout is the rate-app one, sets
 * the window animation when asked, and then calls initViews followed by setupListeners. Subclasses
 * supply the layout id and those two hooks, and may use the Glide helpers for images.
 */
package com.elvolio.savevideofb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;

abstract public class BaseDialog extends Dialog {

    private final boolean animated;

    public BaseDialog(Context context, boolean animated) {
        super(context, R.style.Theme_Dialog);
        this.animated = animated;
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    protected final void loadImage(ImageView v, int res) {
        Glide.with(getContext()).load(res).into(v);
    }

    protected final void loadImageUrl(ImageView v, String url) {
        Glide.with(getContext()).load(url).placeholder(R.drawable.img_placeholder).into(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before initViews, since subclasses look up their views by id there.
        setContentView(getLayoutId());
        // Only the rate-app dialog may be dismissed by touching outside or pressing back.
        if (getLayoutId() != R.layout.dialog_rate_app) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        if (animated) {
            Window window = getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnim;
        }
        initViews();
        setupListeners();
    }

    public abstract void setupListeners();
}
