/*
 * Serves pages straight from the static AsusEasyLauncherActivity.pageFragments list, casting each
 * entry to a support Fragment. The list must be filled before the pager asks for its count.
 */
package com.teltario.easylauncher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The home screen's pages, in the order of AsusEasyLauncherActivity.pageFragments.
 */
final class LauncherPagerAdapter extends FragmentPagerAdapter {

    LauncherPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) AsusEasyLauncherActivity.pageFragments.get(position);
    }

    @Override
    public int getCount() {
        return AsusEasyLauncherActivity.pageFragments.size();
    }
}
