/*
 * Main screen with three pages (link, Facebook, my files) in a ViewPager, backed by a
 * MainActivityViewModel that ViewModelLazy resolves through ViewModelStoreProvider and
 * DefaultFactoryProvider. The view model's current-tab LiveData moves the pager and toggles the
 * loading overlay, and page swipes write back into it. initActions first offers a purchase to
 * unpurchased users, then runs the chat head flow. That flow goes through resumeChatHead,
 * requestChatHeadOverlay or startChatHead, and then restartServices. restartServices checks
 * storage permission, which can start DownloadFileServices, and then checks for updates and may
 * prompt for a rating. Back presses and the end_back message both go through the rating dialog or
 * the quit dialog.
 */
package com.elvolio.savevideofb.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.linkpaste.ChatHeadService;
import com.elvolio.savevideofb.model.DirectionPosition;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.ui.adapter.TabPagerAdapter;
import com.elvolio.savevideofb.dialog.CheckUpdateDialog;
import com.elvolio.savevideofb.dialog.PayOneDialog;
import com.elvolio.savevideofb.dialog.PermissionDialog;
import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.dialog.SuggestAdvanceDialog;
import com.elvolio.savevideofb.fragment.FacebookFragment;
import com.elvolio.savevideofb.fragment.LinkFragment;
import com.elvolio.savevideofb.fragment.MyFileFragment;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.view.customview.xtablayout.XTabLayout;
import com.elvolio.savevideofb.viewmodel.MainActivityViewModel;
import com.github.ybq.android.spinkit.SpinKitView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.List;

public final class MainActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Built in the constructor, but the store and factory are read from this activity only on the
     * first getValue. ViewModelLazy then caches the instance.
     */
    private final Lazy viewModel;

    public MainActivity() {
        super();
        viewModel = new ViewModelLazy<>(
                Reflection.getOrCreateKotlinClass(MainActivityViewModel.class),
                new ViewModelStoreProvider(this),
                new DefaultFactoryProvider(this)
        );
    }

    private final MainActivityViewModel requireViewModel() {
        return (MainActivityViewModel) this.viewModel.getValue();
    }

    @Override
    public void initData() {
        // A tab event jumps the pager only when isShowNow is true. The overlay is visible only on
        // a nonzero page while the view model is loading. Example: position 2 with loading true
        // shows it; position 0 with loading true hides it.
        this.requireViewModel().getCurrentTabLive().observe(this,
                (DirectionPosition it) -> {
                    if (it.isShowNow())
                        ((ViewPager) findViewById(ViewIds.viewPager)).setCurrentItem(it.getPosition());
                    int visible = it.getPosition() != 0 && requireViewModel().isLoading() ? View.VISIBLE : View.INVISIBLE;
                    ((SpinKitView) findViewById(ViewIds.spinKitLoading)).setVisibility(visible);
                    findViewById(ViewIds.viewLoadingBackground).setVisibility(visible);
                }
        );

        this.requireViewModel().getMessageLiveData().observe(
                this,
                (String it) -> {
                    // areEqual accepts null. Messages other than end_back and check_update are
                    // ignored.
                    if (Intrinsics.areEqual(it, "end_back"))
                        this.onExitRequested();
                    else if (Intrinsics.areEqual(it, "check_update"))
                        new CheckUpdateDialog(this).show();
                }
        );
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void setupViews() {
        this.loadImage((ImageView) findViewById(ViewIds.btnSetting), R.drawable.ic_setting);
        // For purchased users the premium and remove-ads buttons are set to GONE, so they also
        // free their layout space.
        if (!AppPreferences.Companion.isPurchased()) {
            this.loadImage((ImageView) findViewById(ViewIds.btnPremium), R.drawable.ic_premium);
            this.loadImage((ImageView) findViewById(ViewIds.btnRemoveAds), R.drawable.ic_remove_ads);
        } else {
            ((ImageView) findViewById(ViewIds.btnPremium)).setVisibility(View.GONE);
            ((ImageView) findViewById(ViewIds.btnRemoveAds)).setVisibility(View.GONE);
        }
        this.setupTabs();
    }

    @Override
    public void initActions() {
        if (!AppPreferences.Companion.isPurchased()) {
            // The dialog is cancelled before its result is acted on. true recreates the activity
            // so setupViews runs again with the purchased state. false goes on to the chat head
            // flow.
            PayOneDialog payOneDialog = PayOneDialog.factory.create(this);
            payOneDialog.getResult().observe(this, (Boolean result) -> {
                payOneDialog.cancel();
                if (result)
                    this.recreate();
                else
                    this.resumeChatHead();
            });
            payOneDialog.show();
        } else
            this.resumeChatHead();
        // Every emission runs the update check and the rate prompt again, whatever the Boolean
        // value is.
        requireViewModel().getProgressLiveData().observe(this,
                (Boolean needUpdate) -> this.refreshState());
    }

    @Override
    public void bindListeners() {
        findViewById(ViewIds.btnRemoveAds).setOnClickListener((View v) -> {
            openActivity(AdsActivity.class);
        });
        findViewById(ViewIds.btnPremium).setOnClickListener((View v) -> {
            // Unlike the startup offer, a decline here only closes the dialog and does not resume
            // the chat head flow. On a purchase the dialog is not cancelled before recreate.
            PayOneDialog payOneDialog = PayOneDialog.factory.create(this);
            payOneDialog.getResult().observe(this, (Boolean it) -> {
                if (it)
                    this.recreate();
                else
                    payOneDialog.cancel();
            });
            payOneDialog.show();
        });
        findViewById(ViewIds.btnSetting).setOnClickListener((View v) -> {
            openActivity(SettingActivity.class);
        });
        ((ViewPager) findViewById(ViewIds.viewPager)).addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // showNow is false, so the tab observer only updates the overlay and does
                        // not set the page again. Setting it again would loop.
                        MainActivity.this.requireViewModel().setCurrentTab(new DirectionPosition(position, false));
                    }
                }
        );
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        // The state is kept by the view model, and the bundle is only null-checked.
        this.requireViewModel().restoreSize();
    }

    @Override
    public void saveState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        this.requireViewModel().saveSize();
    }

    private final void requestStoragePermission() {

        // Only this one permission is requested, which is why a granted count of 1 below means
        // full success.
        Dexter.withContext(this).withPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
                        // Continuing the request on rationale shows the system prompt again
                        // without any explanation screen.
                        if (token != null)
                            token.continuePermissionRequest();

                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        StringBuilder builder = (new StringBuilder()).append("onPermissionsChecked Camera ");
                        int deniedCount;
                        if (report == null) {
                            deniedCount = -1;
                        } else {
                            List<PermissionDeniedResponse> denied = report.getDeniedPermissionResponses();
                            if (denied == null)
                                deniedCount = -1;
                            else
                                deniedCount = denied.size();
                        }

                        StringBuilder message = builder.append(deniedCount).append(';');
                        int grantedCount;
                        if (report == null) {
                            grantedCount = -1;
                        } else {
                            List<PermissionGrantedResponse> granted = report.getGrantedPermissionResponses();
                            if (granted == null)
                                grantedCount = -1;
                            else
                                grantedCount = granted.size();
                        }

                        message = message.append(grantedCount).append("; ");
                        boolean permanentlyDenied;
                        if (report == null) {
                            permanentlyDenied = false;
                        } else
                            permanentlyDenied = report.isAnyPermissionPermanentlyDenied();
                        message = message.append(permanentlyDenied);
                        int grantedSize;
                        if (report == null) {
                            grantedSize = 0;
                        } else {
                            List<PermissionGrantedResponse> granted = report.getGrantedPermissionResponses();
                            if (granted == null)
                                grantedSize = 0;
                            else
                                grantedSize = granted.size();
                        }

                        // When exactly one permission is granted, DownloadFileServices starts, as
                        // a foreground service on Android O and later. Otherwise the settings
                        // dialog appears only on a permanent denial. An ordinary denial does
                        // nothing, and a null report counts as zero granted.
                        if (grantedSize == 1) {
                            Intent intent = new Intent(MainActivity.this, DownloadFileServices.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                MainActivity.this.startForegroundService(intent);
                            else
                                MainActivity.this.startService(intent);
                        } else if (report != null && report.isAnyPermissionPermanentlyDenied())
                            MainActivity.this.showPermissionDialog();

                    }
                }).check();
    }

    /**
     * isGrant is ignored, so any dialog result opens the app settings screen.
     */
    private final void onPermissionDialogResult(Boolean isGrant) {
        com.elvolio.savevideofb.util.ShareUtils.INSTANCE.openAppSettings(this);
    }

    private final void showPermissionDialog() {
        final PermissionDialog permissionDialog = new PermissionDialog(this, true);
        permissionDialog.getResult().observe(this, (Boolean it) -> {
            onPermissionDialogResult(it);
        });
        permissionDialog.show();
    }

    private final void showQuitDialog() {
        int themeId = R.style.AlertDialogTheme;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, themeId);
        builder.setTitle(getString(R.string.close_application));
        builder.setMessage(getString(R.string.message_question_quit_app));
        builder.setPositiveButton(getString(R.string.yes),
                (DialogInterface dialogInterface, int which) -> {
                    dialogInterface.cancel();
                    // Calling super skips this class's onBackPressed and its tab logic, so the
                    // default back handling runs.
                    MainActivity.super.onBackPressed();
                }
        );
        builder.setNegativeButton(getString(R.string.no),
                (DialogInterface dialogInterface, int which) -> {
                    dialogInterface.cancel();
                }
        );
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        dialog.show();
    }

    private final void showRateDialogIfNeeded() {
        if (AppPreferences.Companion.isRateAppChecked())
            return;
        long openAppCount = AppPreferences.Companion.getOpenAppCount();
        // ask for a rating on every fifth app start
        if (openAppCount % (long) 5 == 0L && openAppCount != 0L) {
            RateAppDialog dialog = RateAppDialog.factory.create(this);
            dialog.show();
        }
    }

    private final void requestChatHeadOverlay() {
        // Returns early unless ChatHeadService reports that it is destroyed.
        if (!ChatHeadService.Companion.isDestroyed())
            return;
        final SuggestAdvanceDialog suggestAdvanceDialog = new SuggestAdvanceDialog(this);
        // On true, a purchased user has the chat head started. An unpurchased user gets a purchase
        // offer, and the suggest dialog stays open behind it. On false, the dialog closes and
        // restartServices runs.
        suggestAdvanceDialog.getResult().observe(this, (Boolean result) -> {
            if (result)
                if (AppPreferences.Companion.isPurchased()) {
                    suggestAdvanceDialog.cancel();
                    this.startChatHead();
                } else {
                    PayOneDialog payOneDialog = PayOneDialog.factory.create(this);
                    payOneDialog.getResult().observe(this, (Boolean myIt) -> {
                        payOneDialog.cancel();
                        // A declined purchase only closes the purchase dialog. No chat head is
                        // started and restartServices is not called.
                        if (myIt) {
                            this.startChatHead();
                            this.recreate();
                        }
                    });
                    payOneDialog.show();
                }
            else {
                suggestAdvanceDialog.cancel();
                this.restartServices();
            }
        });
        suggestAdvanceDialog.show();
    }

    private final void startChatHead() {
        if (!ChatHeadService.Companion.isDestroyed())
            return;
        Intent intent;
        // On Android M and later without overlay permission, the system overlay settings screen
        // opens with request code 45 and this method stops. onActivityResult picks the flow up
        // from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.getPackageName())), 45);
                return;
            }
            intent = new Intent(this, ChatHeadService.class);
        } else
            intent = new Intent(this, ChatHeadService.class);
        this.startService(intent);
        // restartServices runs only after the service has been started. The overlay branch instead
        // reaches it through onActivityResult.
        this.restartServices();
    }

    private final void restartServices() {
        // The storage permission flow is started first, then the update check and rate prompt run.
        checkStoragePermission();
        refreshState();
    }

    private final void refreshState() {
        this.requireViewModel().checkUpdate();
        this.showRateDialogIfNeeded();
    }

    private final void checkStoragePermission() {
        // Without permission an explanatory dialog comes first, and any result from it starts the
        // request. With permission the request still runs, so Dexter reports it as granted and the
        // download service starts.
        if (!ShareUtils.INSTANCE.hasStoragePermission(this)) {
            PermissionDialog permissionDialog = new PermissionDialog(this, false);
            permissionDialog.getResult().observe(this, (Boolean it) -> {
                requestStoragePermission();
            });
            permissionDialog.show();
        } else
            requestStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 45 is the overlay permission request sent by startChatHead
        if (requestCode == 45 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            this.startService(new Intent(this, ChatHeadService.class));
            this.restartServices();
        }
    }

    private final void resumeChatHead() {
        // Enabled and purchased starts the chat head directly. Enabled but unpurchased clears the
        // flag and offers the feature again. Disabled always offers it.
        if (AppPreferences.Companion.isAssistiveTouch())
            if (AppPreferences.Companion.isPurchased())
                this.startChatHead();
            else {
                AppPreferences.Companion.setAssistiveTouch(false);
                this.requestChatHeadOverlay();
            }
        else
            this.requestChatHeadOverlay();
    }

    @Override
    public void onBackPressed() {
        // Only on page 1 does back not exit. There the position is passed to setTabCount instead.
        if (this.requireViewModel().getCurrentTab().getPosition() != 1) {
            this.onExitRequested();
        } else
            this.requireViewModel().setTabCount(this.requireViewModel().getCurrentTab().getPosition());

    }

    private final void onExitRequested() {
        // While no rating has been recorded, the rate dialog is shown and any result from it
        // finishes the activity. After that, a quit confirmation is shown instead.
        if (!AppPreferences.Companion.isRateAppChecked()) {
            RateAppDialog rateAppDialog = RateAppDialog.factory.create(this);
            rateAppDialog.getResultLiveData().observe(this, (Boolean it) -> {
                finish();
            });
            rateAppDialog.show();
        } else
            this.showQuitDialog();
    }

    private final void setupTabs() {
        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(new LinkFragment(), getString(R.string.link));
        tabPagerAdapter.addFragment(new FacebookFragment(), getString(R.string.facebook));
        // The order of addFragment fixes the page positions: 0 link, 1 Facebook, 2 my files. The
        // is_open_my_file extra relies on index 2.
        tabPagerAdapter.addFragment(new MyFileFragment(), getString(R.string.my_file));
        ((ViewPager) this.findViewById(ViewIds.viewPager)).setOffscreenPageLimit(3);
        ((ViewPager) this.findViewById(ViewIds.viewPager)).setAdapter(tabPagerAdapter);
        ((XTabLayout) this.findViewById(ViewIds.tabLayout)).setupWithViewPager((ViewPager) this.findViewById(ViewIds.viewPager));
        // An intent whose is_open_my_file extra is true opens directly on the my files page. A
        // missing intent or extra keeps page 0.
        Intent intent = this.getIntent();
        boolean openMyFile = false;
        if (intent != null) {
            if( intent.getBooleanExtra("is_open_my_file",false) )
                openMyFile = true;
        }
        if (openMyFile)
            ((ViewPager) this.findViewById(ViewIds.viewPager)).setCurrentItem(2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the earlier intent. Only this new
        // intent's extra is checked here.
        super.onNewIntent(intent);
        boolean openMyFile = false;
        if (intent != null) {
            if( intent.getBooleanExtra("is_open_my_file",false) )
                openMyFile = true;
        }
        if (openMyFile)
            ((ViewPager) this.findViewById(ViewIds.viewPager)).setCurrentItem(2);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
