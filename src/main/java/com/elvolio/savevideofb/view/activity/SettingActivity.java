/*
 * The settings screen shows its options and sends each one to a dialog, a helper, the tip screen,
 * a directory picker or the assistive-touch switch. setupViews hides the premium and remove-ads
 * rows once a purchase is recorded, loads the row icons and shows the current save folder. The
 * assistive-touch state lives in AppPreferences and drives ChatHeadService. Turning it on either
 * starts the service or first opens the overlay-permission screen under request code 45.
 * onActivityResult then starts the service or turns the switch back off, and turning it off starts
 * the service with a "stop" extra.
 */
package com.elvolio.savevideofb.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.dialog.AboutDialog;
import com.elvolio.savevideofb.dialog.FeedbackDialog;
import com.elvolio.savevideofb.dialog.PayOneDialog;
import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.ui.dialog.picker.DirectoryPicker;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.linkpaste.ChatHeadService;

public final class SettingActivity extends BaseActivity {

    /**
     * Does nothing once a purchase is recorded. Otherwise it shows the purchase dialog and watches
     * its result with this activity as the lifecycle owner.
     */
    private final void showUpgradeDialog() {
        if (!AppPreferences.Companion.isPurchased()) {
            final PayOneDialog dialog = PayOneDialog.factory.create(this);
            final SettingActivity activity = this;

            dialog.getResult().observe(this, confirmed -> {

                dialog.cancel();
                // Recreating the activity runs setupViews again, so the premium and remove-ads
                // rows pick up the new purchased state and are hidden.
                if (confirmed)
                    activity.recreate();

            });
            dialog.show();
        }
    }

    @Override
    public void onBeforeSetup() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

        final SettingActivity activity = this;

        ((ImageView) findViewById(ViewIds.btnBack))
                .setOnClickListener(v -> activity.finish());

        findViewById(ViewIds.tvPolicy)
                .setOnClickListener(v -> ShareUtils.INSTANCE.openLink(activity,
                        "https://docs.google.com/document/d/privacy-policy-document-id/edit?usp=sharing"));

        // The premium row and the remove-ads row below both open the same purchase dialog.
        findViewById(ViewIds.layoutPremium)
                .setOnClickListener(v -> activity.showUpgradeDialog());

        findViewById(ViewIds.layoutRemoveAds)
                .setOnClickListener(v -> activity.showUpgradeDialog());

        findViewById(ViewIds.layoutHowToUse)
                .setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // TipActivity reads this flag in finishTips. When it is true, closing the tips
                    // only returns here, without opening MainActivity or marking the tips as
                    // shown.
                    bundle.putBoolean("from_setting", true);
                    activity.openActivityWithExtras(TipActivity.class, bundle);
                });

        findViewById(ViewIds.layoutLocation)
                .setOnClickListener(v -> {
                    DirectoryPicker directoryPicker = DirectoryPicker.create(activity);
                    // A chosen folder updates the label and is stored in both AppPreferences and
                    // FileUtils, so later saves and the next setupViews use the same path.
                    directoryPicker.setOnSelectListener((file, path) -> {

                        ((TextView) findViewById(ViewIds.tvLocationPath)).setText(path);
                        AppPreferences.Companion.setRootPath(path);
                        FileUtils.setSavePath(path);

                    });

                    String rootPath = FileUtils.Companion.resolveSaveDir(activity);

                    // resolveSaveDir may give null, which is replaced with an empty string before
                    // it goes to the picker.
                    directoryPicker.setInitialPath(rootPath == null ? "" : rootPath);
                    directoryPicker.setSelectionMode(DirectoryPicker.PickerMode.DIRECTORY_ONLY);
                    directoryPicker.show();
                });

        findViewById(ViewIds.layoutRate).setOnClickListener(v -> {
            RateAppDialog dialog = RateAppDialog.factory.create(this);
            dialog.show();
        });

        findViewById(ViewIds.layoutFeedback).setOnClickListener(v -> {
            FeedbackDialog feedbackDialog = FeedbackDialog.factory.create(this);
            feedbackDialog.show();
        });

        findViewById(ViewIds.layoutShare)
                .setOnClickListener(v -> ShareUtils.INSTANCE.shareAppLink(this));

        findViewById(ViewIds.layoutAbout).setOnClickListener(v -> {
            AboutDialog dialog = AboutDialog.factory.create(this);
            dialog.show();
        });

        findViewById(ViewIds.layoutAssistiveTouch)
                .setOnClickListener(v -> {

                    AppPreferences.Companion prefs = AppPreferences.Companion;

                    // Without a purchase the option is forced off in preferences and the purchase
                    // dialog is shown instead. The switch and the service are left untouched.
                    if (!prefs.isPurchased()) {
                        prefs.setAssistiveTouch(false);
                        activity.showUpgradeDialog();
                        return;
                    }

                    // Holds the state before this tap. The thumb animation below moves toward the
                    // opposite state.
                    boolean isEnabled = prefs.isAssistiveTouch();

                    ViewPropertyAnimator animator = findViewById(ViewIds.viewSwitchThumb).animate();
                    // Turning off moves the thumb to the track's left edge. Turning on moves it to
                    // half the track's width from there. For a track at x=100 and 80 px wide, the
                    // thumb goes to x=140.
                    if (isEnabled) {
                        animator.x(findViewById(ViewIds.viewSwitchTrack).getX());
                    } else {
                        animator.x(findViewById(ViewIds.viewSwitchTrack).getX() + findViewById(ViewIds.viewSwitchTrack).getWidth() / 2);
                    }
                    animator.setDuration(300);

                    isEnabled = !isEnabled;
                    // The new state is saved before the permission check, so a denied permission
                    // has to be undone in onActivityResult.
                    prefs.setAssistiveTouch(isEnabled);

                    if (isEnabled) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6.0 and later, a floating overlay needs the
                            // draw-over-apps permission. Without it the user is sent to the system
                            // screen, and the result comes back under request code 45.
                            if (!Settings.canDrawOverlays(activity)) {
                                // The service is started in onActivityResult once the overlay permission is granted
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                activity.startActivityForResult(intent, 45);
                            } else {
                                Intent intent = new Intent(activity, ChatHeadService.class);
                                activity.startService(intent);
                            }
                        } else {
                            // Below Android 6.0 there is no runtime overlay check, so the service
                            // is started directly.
                            Intent intent = new Intent(activity, ChatHeadService.class);
                            activity.startService(intent);
                        }
                    } else {
                        Intent intent = new Intent(activity, ChatHeadService.class);
                        // Turning off does not stop the service from here. It starts the service
                        // with the "stop" extra set and leaves the stopping to the service.
                        intent.putExtra("stop", true);
                        activity.startService(intent);
                    }

                });


        // Places the switch thumb according to the saved assistive touch state
        findViewById(ViewIds.viewSwitchThumb)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    // The listener stays registered, so this runs after every layout pass, not
                    // only the first. Duration 0 makes the thumb jump without a visible slide. The
                    // offsets are pivotX plus 7 dp when the option is on and pivotX minus 10 dp
                    // when it is off, each converted to pixels.
                    ViewPropertyAnimator animator = findViewById(ViewIds.viewSwitchThumb).animate();

                    if (AppPreferences.Companion.isAssistiveTouch()) {
                        animator.translationX(findViewById(ViewIds.viewSwitchThumb).getPivotX() + ShareUtils.INSTANCE.getDpToPx(7.f));
                    } else {
                        animator.translationX(findViewById(ViewIds.viewSwitchThumb).getPivotX() - ShareUtils.INSTANCE.getDpToPx(10.f));
                    }
                    animator.setDuration(0);
                });
    }

    @Override
    public void setupViews() {
        AppPreferences.Companion prefs = AppPreferences.Companion;

        // One flag drives the visibility of all the premium and remove-ads views. The remove-ads
        // icon alone uses INVISIBLE instead of GONE, but its row is already GONE in that case.
        boolean hidePremiumViews = prefs.isPurchased();

        int visibility = hidePremiumViews ? View.GONE : View.VISIBLE;
        findViewById(ViewIds.layoutPremium).setVisibility(visibility);
        ((ImageView) findViewById(ViewIds.imgPremium)).setVisibility(visibility);
        ((TextView) findViewById(ViewIds.tvPremium)).setVisibility(visibility);
        findViewById(ViewIds.dividerPremium).setVisibility(visibility);
        findViewById(ViewIds.layoutRemoveAds).setVisibility(visibility);
        ((ImageView) findViewById(ViewIds.imgRemoveAds)).setVisibility(
                AppPreferences.Companion.isPurchased() ? View.INVISIBLE : View.VISIBLE
        );

        ((TextView) findViewById(ViewIds.tvRemoveAds)).setVisibility(visibility);
        findViewById(ViewIds.dividerRemoveAds).setVisibility(visibility);

        ImageView btnBack = findViewById(ViewIds.btnBack);
        loadImage(btnBack, R.drawable.ic_back);

        ImageView imgPolicy = findViewById(ViewIds.imgPolicy);
        loadImage(imgPolicy, R.drawable.ic_policy);

        ImageView imgRemoveAds = findViewById(ViewIds.imgRemoveAds);
        loadImage(imgRemoveAds, R.drawable.ic_remove_ads_blue);

        ImageView imgPremium = findViewById(ViewIds.imgPremium);
        loadImage(imgPremium, R.drawable.ic_premium);

        ImageView imgAssistiveTouch = findViewById(ViewIds.imgAssistiveTouch);
        loadImage(imgAssistiveTouch, R.drawable.ic_assistive_touch);

        ImageView imgHowToUse = findViewById(ViewIds.imgHowToUse);
        loadImage(imgHowToUse, R.drawable.ic_how_to_use);

        ImageView imgSelectLanguage = findViewById(ViewIds.imgSelectLanguage);
        loadImage(imgSelectLanguage, R.drawable.ic_language);

        ImageView imgLocation = findViewById(ViewIds.imgLocation);
        loadImage(imgLocation, R.drawable.ic_location);

        ImageView imgRate = findViewById(ViewIds.imgRate);
        loadImage(imgRate, R.drawable.ic_rate);

        ImageView imgFeedBack = findViewById(ViewIds.imgFeedBack);
        loadImage(imgFeedBack, R.drawable.ic_nv_feedback);

        ImageView imgShare = findViewById(ViewIds.imgShare);
        loadImage(imgShare, R.drawable.ic_share);

        ImageView imgAbout = findViewById(ViewIds.imgAbout);
        loadImage(imgAbout, R.drawable.ic_about);

        ImageView imgMore = findViewById(ViewIds.imgMore);
        loadImage(imgMore, R.drawable.ic_more_setting);

        ((TextView) findViewById(ViewIds.tvLocationPath)).setText(FileUtils.Companion.resolveSaveDir(this));
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This string is built but never read.
        String content = requestCode + "; " + resultCode;

        // Only request code 45 is handled. The service starts only if the permission is granted
        // once the user returns.
        if (requestCode == 45 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(this, ChatHeadService.class);
            startService(intent);
        } else if (requestCode == 45) {
            // no overlay permission, no bubble: the switch goes back off
            AppPreferences.Companion.setAssistiveTouch(false);
            // This reverts the save made by the switch listener and slides the thumb back to the
            // off position. It is reached only for request code 45 when the permission is still
            // missing.
            findViewById(ViewIds.viewSwitchThumb).animate().x(findViewById(ViewIds.viewSwitchTrack).getX()).setDuration(300);
        }
    }


}
