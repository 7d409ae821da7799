/*
 * Explains why a permission is needed and offers one action button whose label and content text
 * depend on openSettings: the allow wording when it is false, and the go-to-settings wording when
 * it is true. Tapping that button posts TRUE to the LiveData from getResult and cancels, while the
 * close button only cancels and posts nothing. The dialog itself opens no settings screen and
 * makes no permission request; it only reports the tap.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PermissionDialog extends BaseDialog {

    /**
     * Fixed at construction and read only in initViews, to pick the labels for the action button
     * and the content text.
     */
    private final boolean openSettings;
    private final MutableLiveData<Boolean> resultLiveData;
    private final Lazy lazyResult;

    public PermissionDialog(Context context, boolean openSettings) {
        // No window animation, unlike the about and update dialogs.
        super(context, false);
        this.openSettings = openSettings;
        resultLiveData = new MutableLiveData<>();
        lazyResult = LazyKt.lazy(new ResultProvider(this));
    }

    private static void onAllowClick(PermissionDialog dialog, View view) {
        // Posted before cancel, so an observer receives TRUE even though the dialog closes right
        // after.
        dialog.resultLiveData.setValue(Boolean.TRUE);
        dialog.cancel();
    }

    private static void onCancelClick(PermissionDialog dialog, View view) {
        dialog.cancel();
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageView imgPermission = findViewById(ViewIds.PE_img_permission);
        loadImage(imgPermission, R.drawable.img_permission);

        if (openSettings) {
            ((TextView) findViewById(ViewIds.BIA_txt_cancel))
                    .setText(getContext().getString(R.string.go_to_setting));
            ((TextView) findViewById(ViewIds.PE_txt_content))
                    .setText(getContext().getString(R.string.t_content_go_to_setting_permission));
        } else {
            ((TextView) findViewById(ViewIds.BIA_txt_cancel))
                    .setText(getContext().getString(R.string.allow));
            ((TextView) findViewById(ViewIds.PE_txt_content))
                    .setText(getContext().getString(R.string.t_content_permission));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission;
    }

    @Override
    public void setupListeners() {
        findViewById(ViewIds.BIA_txt_cancel)
                .setOnClickListener((v) -> onAllowClick(this, v));
        findViewById(ViewIds.README_btn_cancel)
                .setOnClickListener((v) -> onCancelClick(this, v));
    }

    /**
     * Returns the single resultLiveData held behind the lazy wrapper; a dialog closed with the
     * close button leaves it with no value.
     */
    public LiveData<Boolean> getResult() {
        return (LiveData<Boolean>) lazyResult.getValue();
    }

    private static final class ResultProvider implements Function0<MutableLiveData<Boolean>> {

        private final PermissionDialog instance;

        ResultProvider(PermissionDialog instance) {
            this.instance = instance;
        }

        @Override
        public final MutableLiveData<Boolean> invoke() {
            return instance.resultLiveData;
        }
    }
}
