/*
 * Prompts the user to update: it shows a preview image, sends the update tap to the store listing,
 * and closes on either button. Inflation and hook order come from BaseDialog's onCreate, with the
 * window animation enabled.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.util.ShareUtils;

public final class CheckUpdateDialog extends BaseDialog {

    public CheckUpdateDialog(Context context) {
        super(context, true);
    }

    private static void onUpdateClick(CheckUpdateDialog dialog, View view) {
        ShareUtils.INSTANCE.openPlayStore(dialog.getContext());
        dialog.cancel();
    }

    private static void onCloseClick(CheckUpdateDialog dialog, View view) {
        dialog.cancel();
    }

    @Override
    public void initViews() {
        Glide.with(getContext()).load(R.drawable.img_check_update)
                .into((ImageView) findViewById(ViewIds.NU_img_preview));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_check_update;
    }

    @Override
    public void setupListeners() {
        // Both buttons cancel the dialog; only the update one opens the store listing first.
        findViewById(ViewIds.NU_txt_update)
                .setOnClickListener((v) -> onUpdateClick(this, v));
        findViewById(ViewIds.NU_txt_close)
                .setOnClickListener((v) -> onCloseClick(this, v));
    }
}
