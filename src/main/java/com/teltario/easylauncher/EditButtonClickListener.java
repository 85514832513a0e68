package com.teltario.easylauncher;

import android.view.View;

/**
 * Enters edit mode when the page has shortcuts, swapping the add bar for the edit header.
 */
final class EditButtonClickListener implements View.OnClickListener {
    private CustomizedPageFragment mFragment;

    EditButtonClickListener(CustomizedPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (mFragment.mShortcutCount > 0) {
            mFragment.findView(R.id.shortcutCounterContainer).setVisibility(View.GONE);
            mFragment.findView(R.id.edit_mode_header).setVisibility(View.VISIBLE);
            mFragment.setEditMode(true);
        }
    }
}
