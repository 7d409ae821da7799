/*
 * Shows an about screen with the app logo and the installed version text, plus one button that
 * opens the store listing and one that closes. BaseDialog's onCreate inflates the layout and then
 * calls initViews before setupListeners, so both can look views up by id. A static flag shared by
 * all instances keeps a second copy from appearing while one is open.
 */
package com.elvolio.savevideofb.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.util.ShareUtils;

public final class AboutDialog extends BaseDialog {

    /**
     * Set in show and cleared in dismiss; because it is static, it is one flag for every
     * AboutDialog instance.
     */
    private static boolean showing;

    public AboutDialog(Context context) {
        super(context, true);
    }

    /**
     * Both buttons end in cancel, which also runs dismiss and so clears the showing flag for the
     * next show.
     */
    private static void onRateClick(AboutDialog dialog, View view) {
        ShareUtils.INSTANCE.openPlayStore(dialog.getContext());
        dialog.cancel();
    }

    private static void onCloseClick(AboutDialog dialog, View view) {
        dialog.cancel();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        Glide.with(getContext()).load(R.drawable.img_logo).into((ImageView) findViewById(ViewIds.README_img_logo));
        // The version is read from this app's own package; if the lookup throws, only the stack
        // trace is printed and the version text keeps whatever the layout gave it.
        try {
            String versionName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
            ((TextView) findViewById(ViewIds.README_txt_version))
                    .setText("Version: " + versionName + "\nAll right copyrighted");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_about;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    @Override
    public void show() {
        // While the flag is set, show does nothing, even when called on a different instance.
        if (!showing) {
            showing = true;
            super.show();
        }
    }

    @Override
    public void setupListeners() {
        findViewById(ViewIds.README_img_rate)
                .setOnClickListener((v) -> onRateClick(this, v));
        findViewById(ViewIds.README_btn_cancel)
                .setOnClickListener((v) -> onCloseClick(this, v));
    }

    public static final Factory factory = new Factory();

    public static final class Factory {

        private Factory() {}

        public AboutDialog create(Context context) {
            return new AboutDialog(context);
        }
    }
}
