/*
 * Opens LoaderCustom with call_more_apps set, without the select_apps extra and not for a result.
 */
package com.teltario.easylauncher;

import android.content.Intent;
import android.view.View;

final class MoreAppsClickListener implements View.OnClickListener {
	private MainPageFragment mFragment;
    
    MoreAppsClickListener(MainPageFragment fragment) {
    	mFragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(mFragment.mContext, LoaderCustom.class);
        intent.putExtra("call_more_apps", true);
        mFragment.startActivity(intent);
    }
}
