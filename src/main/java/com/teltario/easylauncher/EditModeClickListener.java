/*
 * Enters edit mode only when at least one shortcut exists, hiding the edit button and showing
 * Done; with zero shortcuts the click does nothing.
 */
package com.teltario.easylauncher;

import android.view.View;

final class EditModeClickListener implements View.OnClickListener {
    private MainPageFragment mFragment;
    
    EditModeClickListener(MainPageFragment fragment) {
    	mFragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (mFragment.shortcutCount > 0) {
            mFragment.findViewById(R.id.edit_mode).setVisibility(View.GONE);
            mFragment.findViewById(R.id.edit_mode_done_button).setVisibility(View.VISIBLE);
            mFragment.setEditMode(true);
        }
    }
}
