/*
 * Checks the remove-ads path from the main screen. Clicking the remove-ads button starts
 * AdsActivity. After 100 ms of looper time, AdsActivity has hidden its loading text and spinner
 * and closed its loading dialog, and its close button finishes it.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elvolio.savevideofb.view.activity.AdsActivity;
import com.elvolio.savevideofb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The remove-ads screen. */
public class AdsTest extends AppTestBase {

    @Test
    public void removeAdsButtonShowsTheInterstitialAfterTheLoadingDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        main.findViewById(ViewIds.btnRemoveAds).performClick();
        // next builds AdsActivity from the intent MainActivity really started, and fails if a
        // different activity was started.
        AdsActivity ads = next(main, AdsActivity.class).get();
        idleFor(100);
        assertEquals(View.INVISIBLE, ads.findViewById(ViewIds.textLoadingAd).getVisibility());
        assertEquals(View.INVISIBLE, ads.findViewById(ViewIds.spinKitAdLoading).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closed once the ad showed

        ads.findViewById(ViewIds.btnClose).performClick();
        assertTrue(ads.isFinishing());
    }
}
