/*
 * Loads shortcuts into a new list, where 9 is only the initial capacity. It passes them to the UI
 * thread through UiUpdateRunnable when LauncherProvider is ready, and refreshes the bitmap cache
 * provider on voice-capable devices.
 */
package com.teltario.easylauncher;

import java.util.ArrayList;

final class RefreshRunnable implements Runnable {
    final AsusEasyLauncherActivity mActivity;

    RefreshRunnable(AsusEasyLauncherActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public final void run() {
    	ArrayList shortcuts = new ArrayList(9);
        AppAvailability.getInstance().load(shortcuts);
        if (LauncherProvider.isReady()) {
            mActivity.runOnUiThread(new UiUpdateRunnable(this, shortcuts));
        }
        if (AsusEasyLauncherActivity.isVoiceCapable) {
            BitmapCache.getProvider().refresh();
        }
    }
}
