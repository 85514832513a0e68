/*
 * Refreshes the fragment's clock on every broadcast it receives, without reading the intent.
 */
package com.teltario.easylauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageChangeReceiver extends BroadcastReceiver {
	private MainPageFragment mFragment;
    
    PackageChangeReceiver(MainPageFragment fragment) {
    	mFragment = fragment;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        mFragment.updateClock();
    }
}
