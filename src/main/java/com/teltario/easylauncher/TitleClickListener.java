package com.teltario.easylauncher;

import android.view.View;

/**
 * The count title deletes the selected contacts and leaves edit mode.
 */
final class TitleClickListener implements View.OnClickListener {
    private ContactsPageFragment mFragment;

    TitleClickListener(ContactsPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ContactsPageFragment.deleteSelectedContacts(mFragment);
        mFragment.showEmptyState();
    }
}
