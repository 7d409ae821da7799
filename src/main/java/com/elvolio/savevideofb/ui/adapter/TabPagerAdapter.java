/*
 * Supplies a ViewPager with fragments and tab titles held in two parallel lists; addFragment
 * appends to both, so index i of each list belongs to the same page.
 */
package com.elvolio.savevideofb.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Objects;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList();
    private final ArrayList<String> titles;

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Returns null for every page while no titles exist; otherwise titles.get(i) pairs with
        // fragments.get(i).
        return this.titles.size() > 0 ? (CharSequence)this.titles.get(i) : null;
    }

    @Override
    public Fragment getItem(int i) {
        Object fragment = this.fragments.get(i);
        return (Fragment) fragment;
    }

    public final void addFragment(Fragment fragment, String title) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    public TabPagerAdapter(FragmentManager fragmentManager) {
        // A null FragmentManager throws NullPointerException here.
        super(Objects.requireNonNull(fragmentManager));
        this.titles = new ArrayList();
    }
}
