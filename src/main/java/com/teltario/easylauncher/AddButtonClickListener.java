package com.teltario.easylauncher;

import android.view.View;

/**
 * Opens the app picker for the next free slot, as the add slot does.
 */
final class AddButtonClickListener implements View.OnClickListener {
    private CustomizedPageFragment mFragment;

    AddButtonClickListener(CustomizedPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (mFragment.mShortcutCount < 12) {
            new PageIconClickListener(mFragment, mFragment.mShortcutCount).onClick(v);
        }
    }
}
