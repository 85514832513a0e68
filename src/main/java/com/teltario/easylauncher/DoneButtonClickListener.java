/*
 * Calls the page fragment's exitEditMode on each click; unlike the count title, it deletes nothing
 * first.
 */
package com.teltario.easylauncher;

import android.view.View;

/**
 * Leaves edit mode without deleting.
 */
final class DoneButtonClickListener implements View.OnClickListener {
    private CustomizedPageFragment mFragment;

    DoneButtonClickListener(CustomizedPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        mFragment.exitEditMode();
    }
}
