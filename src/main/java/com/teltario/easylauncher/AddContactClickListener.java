package com.teltario.easylauncher;

import android.view.View;

/**
 * Adds a contact as the add slot does, while a slot is free.
 */
final class AddContactClickListener implements View.OnClickListener {
    private ContactsPageFragment mFragment;

    AddContactClickListener(ContactsPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (mFragment.contactCount < 12) {
            new SlotClickListener(mFragment, mFragment.contactCount).onClick(v);
        }
    }
}
