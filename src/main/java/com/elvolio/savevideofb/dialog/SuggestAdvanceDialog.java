/*
 * Suggests an advanced feature with an illustration and two buttons, and reports the choice
 * through the LiveData from getResult. Confirm posts TRUE but leaves the dialog open, while cancel
 * posts FALSE and then closes it, so closing after a confirm is left to whoever observes the
 * result.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SuggestAdvanceDialog extends BaseDialog {

    private final MutableLiveData<Boolean> resultLiveData;
    /**
     * Lazy holder whose provider returns resultLiveData itself, so getResult exposes the same
     * object the click handlers write to.
     */
    private final Lazy lazyResult;

    public SuggestAdvanceDialog(Context context) {
        super(context, false);
        resultLiveData = new MutableLiveData<>();
        lazyResult = LazyKt.lazy(new ResultProvider(this));
    }

    private static void onConfirmClick(SuggestAdvanceDialog dialog, View view) {
        // Nothing closes the dialog here, so repeated taps post TRUE again each time.
        dialog.resultLiveData.setValue(Boolean.TRUE);
    }

    private static void onCancelClick(SuggestAdvanceDialog dialog, View view) {
        // FALSE reaches observers before the dialog closes.
        dialog.resultLiveData.setValue(Boolean.FALSE);
        dialog.cancel();
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageView imgExtensiveTools = findViewById(ViewIds.SAD_img_extensive_tools);
        loadImage(imgExtensiveTools, R.drawable.img_extensive_tool);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_suggest_use_advance_function;
    }

    @Override
    public void setupListeners() {
        findViewById(ViewIds.BIA_txt_ok)
                .setOnClickListener((v) -> onConfirmClick(this, v));
        findViewById(ViewIds.README_btn_cancel)
                .setOnClickListener((v) -> onCancelClick(this, v));
    }

    public LiveData<Boolean> getResult() {
        return (LiveData<Boolean>) lazyResult.getValue();
    }

    private static final class ResultProvider implements Function0<MutableLiveData<Boolean>> {

        private final SuggestAdvanceDialog instance;

        ResultProvider(SuggestAdvanceDialog instance) {
            this.instance = instance;
        }

        @Override
        public final MutableLiveData<Boolean> invoke() {
            return instance.resultLiveData;
        }
    }
}
