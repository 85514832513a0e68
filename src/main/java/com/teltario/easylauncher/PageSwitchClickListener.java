/*
 * A page-switch click resets the fragment's delete mode, but only when at least one shortcut
 * exists.
 */
package com.teltario.easylauncher;

import android.view.View;

final class PageSwitchClickListener implements View.OnClickListener {
	private MainPageFragment mFragment;
    
    PageSwitchClickListener(MainPageFragment fragment) {
    	mFragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (mFragment.shortcutCount > 0) {
        	mFragment.resetDeleteMode();
        }
    }
}
