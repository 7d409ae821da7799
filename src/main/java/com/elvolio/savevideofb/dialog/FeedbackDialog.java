/*
 * Collects free-text feedback. The send button ignores taps while the text field is empty;
 * otherwise it shows a thank-you toast, notifies the optional callback and closes. The dismiss
 * button notifies the callback and closes too. A static flag set in show and cleared in dismiss
 * lets only one instance be shown at a time.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.view.customview.CustomToast;

public final class FeedbackDialog extends BaseDialog {

    private static boolean showing;
    /**
     * Optional; both close paths check it for null, so a dialog without a callback simply closes.
     */
    private Callback callback;
    private int defaultRating = 5;

    public FeedbackDialog(Context context) {
        super(context, true);
    }

    private static void onDismissClick(FeedbackDialog dialog, View view) {
        if (null != dialog.callback) {
            dialog.callback.onFeedbackDone();
        }
        dialog.cancel();
    }

    private static void onSendClick(FeedbackDialog dialog, View view) {
        // Empty text means no toast, no callback, and the dialog stays open; a single space counts
        // as text because the input is not trimmed.
        if (((EditText) dialog.findViewById(ViewIds.SRW_txt_others)).getText().toString().isEmpty()) {
            return;
        }
        CustomToast.Companion.makeText(dialog.getContext(), dialog.getContext().getString(R.string.thank_feed_back)).show();
        if (null != dialog.callback) {
            dialog.callback.onFeedbackDone();
        }
        dialog.cancel();
    }

    @Override
    public void initViews() {
        Glide.with(getContext()).load(R.drawable.img_feedback)
                .into((ImageView) findViewById(ViewIds.SRW_img_icon));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_feed_back;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    @Override
    public void setupListeners() {
        findViewById(ViewIds.README_btn_cancel)
                .setOnClickListener((v) -> onDismissClick(this, v));
        findViewById(ViewIds.SRW_txt_send)
                .setOnClickListener((v) -> onSendClick(this, v));
    }

    /**
     * Returns this so it can be chained between the factory's create and show.
     */
    public FeedbackDialog setCallback(Callback callBackFeedBack) {
        this.callback = callBackFeedBack;
        return this;
    }

    @Override
    public void show() {
        if (!showing) {
            showing = true;
            super.show();
        }
    }

    public static final Factory factory = new Factory();

    public static final class Factory {

        private Factory() {}

        public FeedbackDialog create(Context context) {
            return new FeedbackDialog(context);
        }
    }

    public interface Callback {

        void onFeedbackDone();
    }
}
