/*
 * Leaves edit mode: shows the edit button again, hides Done, turns edit mode off and then deletes
 * the shortcuts marked while editing.
 */
package com.teltario.easylauncher;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
    private MainPageFragment mFragment;
    
    DoneClickListener(MainPageFragment fragment) {
    	mFragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
    	mFragment.findViewById(R.id.edit_mode).setVisibility(View.VISIBLE);
    	mFragment.setEditMode(false);
    	mFragment.findViewById(R.id.edit_mode_done_button).setVisibility(View.GONE);
        
    	mFragment.deleteMarkedShortcuts();
    }
}
