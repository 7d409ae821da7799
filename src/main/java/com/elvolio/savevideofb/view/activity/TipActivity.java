/*
 * A three-page walkthrough of tips that is left through Skip or through Next on the last page.
 * Paging updates the shared title and body text, and the system back button is ignored. On a first
 * run, finishing opens MainActivity and records that the tips were shown. When opened from
 * settings with "from_setting" set, it only closes.
 */
package com.elvolio.savevideofb.view.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.ui.adapter.TabPagerAdapter;
import com.elvolio.savevideofb.fragment.TipsFragment;
import com.elvolio.savevideofb.util.AppPreferences;

public final class TipActivity extends BaseActivity {

    @Override
    public void onBeforeSetup() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tip;
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {

        final TipActivity activity = this;

        ((TextView) findViewById(ViewIds.tvSkip)).setOnClickListener(v -> {
            activity.finishTips();
        });

        ((ImageView) findViewById(ViewIds.btnNext)).setOnClickListener(v -> {
            // Page indexes run from 0 to 2, so Next on the last page ends the tips instead of
            // advancing.
            if (((ViewPager) findViewById(ViewIds.viewPager)).getCurrentItem() >= 2) {
                activity.finishTips();
            } else {
                int item = ((ViewPager) findViewById(ViewIds.viewPager)).getCurrentItem();
                ((ViewPager) findViewById(ViewIds.viewPager)).setCurrentItem(item + 1);
            }
        });

        ((ViewPager) findViewById(ViewIds.viewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The text changes only on a page change, so the text for the starting page does
                // not come from here.
                showPageText(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setupViews() {
        final TipActivity activity = this;

        ImageView btnNext = findViewById(ViewIds.btnNext);
        loadImage(btnNext, R.drawable.ic_next);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());

        // Adds the three tip pages
        int i = 0;
        // Adds pages 0, 1 and 2. When i is 2, next becomes 3, so the adapter is attached after the
        // third page and the method returns.
        while (true) {
            int next = i + 1;
            tabPagerAdapter.addFragment(TipsFragment.Companion.newInstance(i), "");
            if (next >= 3) {
                ((ViewPager) findViewById(ViewIds.viewPager)).setAdapter(tabPagerAdapter);
                return;
            }
            i = next;
        }
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }


    /**
     * Each of positions 0, 1 and 2 has its own title and content strings. Any other position
     * leaves the text unchanged.
     */
    private final void showPageText(int position) {
        if (position != 0) {
            if (position == 1) {
                ((TextView) findViewById(ViewIds.tvTipTitle)).setText(getString(R.string.option_2));
                ((TextView) findViewById(ViewIds.tvTipContent)).setText(getString(R.string.content_option_2));
                return;
            } else if (position != 2) {
                return;
            } else {
                ((TextView) findViewById(ViewIds.tvTipTitle)).setText(getString(R.string.option_3));
                ((TextView) findViewById(ViewIds.tvTipContent)).setText(getString(R.string.content_option_3));
                return;
            }
        } else {
            ((TextView) findViewById(ViewIds.tvTipTitle)).setText(getString(R.string.option_1));
            ((TextView) findViewById(ViewIds.tvTipContent)).setText(getString(R.string.content_option_1));
            return;
        }
    }

    /**
     * Not calling super means the back button does nothing, so leaving needs Skip or Next.
     */
    @Override
    public void onBackPressed() {

    }

    private final void finishTips() {
        boolean isFromOption;
        Bundle extras = this.getIntentExtras();
        // Missing extras count as not coming from settings.
        if (extras != null) {
            isFromOption = extras.getBoolean("from_setting", false);
        } else {
            isFromOption = false;
        }

        // Only the first-run path opens MainActivity and sets the tips flag that SplashActivity
        // checks. Both paths finish this activity.
        if (!isFromOption) {
            openActivity(MainActivity.class);
            AppPreferences.Companion.setTipsShown(true);
        }
        finish();
    }
}
