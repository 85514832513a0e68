package com.teltario.easylauncher;

import android.view.View;

/**
 * The count title deletes the selected shortcuts and leaves edit mode.
 */
final class DeleteButtonClickListener implements View.OnClickListener {
    private CustomizedPageFragment mFragment;

    DeleteButtonClickListener(CustomizedPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        mFragment.deleteSelected();
        mFragment.exitEditMode();
    }
}
