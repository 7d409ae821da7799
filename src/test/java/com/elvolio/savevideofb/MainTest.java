/*
 * Drives the main screen through Robolectric, starting from the launcher. startMain marks the tips
 * as shown and launches the app, then takes the MainActivity that the splash starts. declineOffers
 * and answerStorageRequest then work through the dialogs in the order the app shows them: premium
 * offer, suggestion, storage permission. Each helper reads ShadowDialog.getLatestDialog, so they
 * must run in that order. The tests cover granted and denied storage, the rating and update
 * dialogs on a fifth open, and back-press handling. Preferences outlive each activity, which is
 * why a later activity in the same test can behave differently.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.dialog.CheckUpdateDialog;
import com.elvolio.savevideofb.dialog.PayOneDialog;
import com.elvolio.savevideofb.dialog.PermissionDialog;
import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.dialog.SuggestAdvanceDialog;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.view.activity.MainActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The main screen. The dialogs' package is instrumented so that their clock is the looper's. */
@Config(instrumentedPackages = "com.elvolio.savevideofb.dialog")
public class MainTest extends AppTestBase {

    /**
     * Setting the tips flag first sends the splash to MainActivity rather than to TipActivity. The
     * 4000 ms idle is the same wait after which StartTest sees the splash finishing.
     */
    private static MainActivity startMain() throws Exception {
        AppPreferences.Companion.setTipsShown(true);
        Activity splash = launch().get();
        idleFor(4000);
        return next(splash, MainActivity.class).get();
    }

    /** Closes the premium offer (possible after eight seconds) and declines the bubble: the app then asks for storage. */
    private static void declineOffers() {
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PayOneDialog);
        // The first close is tapped before eight seconds have passed, and the dialog must stay up.
        // The second tap, after idleFor(8000), closes it. This only works because the instrumented
        // dialog package runs on looper time.
        offer.findViewById(ViewIds.BIA_btn_close).performClick();
        assertTrue(offer.isShowing());
        idleFor(8000);
        offer.findViewById(ViewIds.BIA_btn_close).performClick();
        assertFalse(offer.isShowing());
        // Closing the offer is what brings up the suggestion dialog, so it is the newest dialog at
        // this point.
        Dialog suggest = ShadowDialog.getLatestDialog();
        assertTrue(suggest instanceof SuggestAdvanceDialog);
        suggest.findViewById(ViewIds.README_btn_cancel).performClick();
    }

    /** Allows storage in the app's dialog, then answers the system's request through Dexter's activity. */
    private static void answerStorageRequest(MainActivity main, int result) {
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionDialog);
        // Clicking BIA_txt_cancel leads on to the system request. The next started activity is
        // built as DexterActivity so that the permission it asks for can be read back.
        ask.findViewById(ViewIds.BIA_txt_cancel).performClick();
        Intent dexter = shadowOf(main).getNextStartedActivity();
        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Only a grant also updates the shadow application's permission state. A denial therefore
        // leaves storage ungranted both in the result array and in the app.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        // A short idle lets work posted by the result callback run before the caller checks
        // services or dialogs.
        idleFor(100);
    }

    @Test
    public void launcherToTabsWithOfferDeclinedAndStorageGranted() throws Exception {
        MainActivity main = startMain();
        declineOffers();
        answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        // With storage granted, the download service is started. The denied test checks that no
        // service starts.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadFileServices.class.getName(), service.getComponent().getClassName());

        ViewGroup tabs = main.findViewById(ViewIds.tabLayout);
        // The three tabs appear in this order. Tapping a tab moves the pager to that tab's index,
        // 2 and then 1.
        assertEquals("Link\nFacebook\nMy files\n", texts(tabs));
        ViewPager pager = main.findViewById(ViewIds.viewPager);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void permanentlyDeniedStorageLeadsToAppSettings() throws Exception {
        MainActivity main = startMain();
        declineOffers();
        answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
        // A denied result is treated as permanent here. No service starts, and a second
        // PermissionDialog offers the settings text. Its same-id button opens the app's details
        // settings page.
        assertEquals(null, shadowOf(app()).getNextStartedService());
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof PermissionDialog);
        assertTrue(texts(settings.getWindow().getDecorView()).contains(main.getString(R.string.go_to_setting)));
        settings.findViewById(ViewIds.BIA_txt_cancel).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void fifthOpenAsksForARatingAndANewerStoreVersionOffersTheUpdate() throws Exception {
        // The store listing is read by the update check and declares version 1.2.0. SettingsTest
        // shows the app at 1.1.1, so the listing is newer and CheckUpdateDialog should appear.
        File store = new File(media, "store/" + app().getPackageName());
        store.getParentFile().mkdirs();
        Files.writeString(store.toPath(), "<div itemprop=\"softwareVersion\">1.2.0</div>");
        // Four increments plus the one the launch itself adds (StartTest sees 1 after a first
        // launch) make this the fifth open.
        for (int i = 0; i < 4; i++) {
            AppPreferences.Companion.incrementOpenAppCount();
        }
        startMain();
        declineOffers();
        // RateAppDialog may no longer be the newest dialog, so every shown dialog is searched. The
        // update dialog arrives later, hence the waitFor.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RateAppDialog));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        store.delete();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.NU_txt_update).performClick();
        // The update button opens a VIEW intent whose data ends with id=<package name>.
        Intent storePage = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storePage.getAction());
        assertTrue(storePage.getDataString().endsWith("id=" + app().getPackageName()));
    }

    @Test
    public void backAsksForARatingUntilRatedThenConfirmsQuit() {
        // Building MainActivity directly skips the splash and tips. The dialog shown at start is
        // dismissed before back is tested.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) main.findViewById(ViewIds.viewPager)).setCurrentItem(1);
        // Back on tab 1 does not finish the activity. Only from tab 0 does back lead to the rating
        // or quit flow below.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        ((ViewPager) main.findViewById(ViewIds.viewPager)).setCurrentItem(0);
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog);
        // Choosing later still finishes the activity but leaves the rating unchecked, so the next
        // back on tab 0 asks again.
        rate.findViewById(ViewIds.txtLater).performClick();
        assertTrue(main.isFinishing());

        // Once the rating is marked as checked, back skips RateAppDialog and shows the quit
        // confirmation AlertDialog instead.
        AppPreferences.Companion.setRateAppChecked(true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        again.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(quit.getWindow().getDecorView()).contains(again.getString(R.string.message_question_quit_app)));
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // a root activity finishes, or goes to the back as Android 12+ does
        assertTrue(again.isFinishing() || shadowOf(again).isTaskMovedToBack());
    }
}
