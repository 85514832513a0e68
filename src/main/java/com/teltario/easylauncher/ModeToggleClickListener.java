package com.teltario.easylauncher;

import android.view.View;

/**
 * Enters edit mode when there are contacts, swapping the add bar for the count title.
 */
final class ModeToggleClickListener implements View.OnClickListener {
    private ContactsPageFragment mFragment;

    ModeToggleClickListener(ContactsPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (mFragment.contactCount > 0) {
            mFragment.findView(R.id.do_not_have_a_contact).setVisibility(View.GONE);
            mFragment.findView(R.id.add_fav).setVisibility(View.VISIBLE);
            ContactsPageFragment.applyEditMode(mFragment, true);
        }
    }
}
