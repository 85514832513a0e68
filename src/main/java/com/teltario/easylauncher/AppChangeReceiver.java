package com.teltario.easylauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells every registered callback of an added (op 1), removed or changed (op 2) package.
 */
public final class AppChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String[] packageNames = {intent.getData().getSchemeSpecificPart()};
        ExtAppsInfo.notifyCallbacks(packageNames, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? 1 : 2);
    }
}
