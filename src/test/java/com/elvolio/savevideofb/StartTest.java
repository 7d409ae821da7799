/*
 * Follows a launch through SplashActivity to TipActivity on a first run, and straight to
 * MainActivity on the next run, with each launch counted in AppPreferences. Also checks that Skip
 * on the tips opens the main screen, while tips opened from Settings only close.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.view.activity.MainActivity;
import com.elvolio.savevideofb.view.activity.SettingActivity;
import com.elvolio.savevideofb.view.activity.SplashActivity;
import com.elvolio.savevideofb.view.activity.TipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start and the how-to tips. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsTipsThenMainAndLaterRunsGoStraightToMain() throws Exception {
        Activity splash = launch().get();
        assertTrue(splash instanceof SplashActivity);
        // Each launch adds one to the open count: 1 here and 2 after the second launch. MainTest
        // builds on this count.
        assertEquals(1L, AppPreferences.Companion.getOpenAppCount());
        idleFor(4000);
        assertTrue(splash.isFinishing());

        TipActivity tips = next(splash, TipActivity.class).get();
        ViewPager pager = tips.findViewById(ViewIds.viewPager);
        // Two Next taps reach page 2, the last page. Tips are only marked as shown by the third
        // tap, which finishes the screen and starts MainActivity.
        tips.findViewById(ViewIds.btnNext).performClick();
        tips.findViewById(ViewIds.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(texts(tips.getWindow().getDecorView()).contains(tips.getString(R.string.option_3)));
        assertFalse(AppPreferences.Companion.isTipsShown());
        tips.findViewById(ViewIds.btnNext).performClick();
        assertTrue(AppPreferences.Companion.isTipsShown());
        assertTrue(tips.isFinishing());
        next(tips, MainActivity.class);

        // With tips now stored as shown, the second launch goes from the splash straight to
        // MainActivity.
        Activity secondRun = launch().get();
        assertEquals(2L, AppPreferences.Companion.getOpenAppCount());
        idleFor(4000);
        next(secondRun, MainActivity.class);
    }

    @Test
    public void skipOpensMainAndTipsFromSettingsOnlyClose() {
        TipActivity tips = Robolectric.buildActivity(TipActivity.class).setup().get();
        // Skip marks the tips as shown and opens MainActivity, just as finishing the pages does.
        tips.findViewById(ViewIds.tvSkip).performClick();
        assertTrue(AppPreferences.Companion.isTipsShown());
        next(tips, MainActivity.class);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(ViewIds.layoutHowToUse).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Built from the intent that Settings starts. With it, Skip only finishes the screen and
        // starts no other activity.
        TipActivity fromSettings = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
        fromSettings.findViewById(ViewIds.tvSkip).performClick();
        assertTrue(fromSettings.isFinishing());
        assertNull(shadowOf(fromSettings).getNextStartedActivity());
    }
}
