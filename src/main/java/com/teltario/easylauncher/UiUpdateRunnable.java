package com.teltario.easylauncher;

import java.util.ArrayList;

/**
 * Runs on the UI thread: draws the list that RefreshRunnable loaded on the main page.
 */
final class UiUpdateRunnable implements Runnable {
    private final RefreshRunnable mRefresh;
    private final ArrayList mList;

    UiUpdateRunnable(RefreshRunnable refresh, ArrayList list) {
        mRefresh = refresh;
        mList = list;
    }

    @Override
    public final void run() {
        MainPageFragment mainPage = (MainPageFragment) AsusEasyLauncherActivity.pageFragments.get(AsusEasyLauncherActivity.isVoiceCapable ? 1 : 0);
        mainPage.bindShortcuts(MainPageFragment.getRootView(), mRefresh.mActivity.getApplicationContext(), mList);
    }
}
