package com.teltario.easylauncher;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

/**
 * Brings the contacts page in step with a change in the phone's contacts, when it may read them.
 */
final class ContactsObserver extends ContentObserver {
    private ContactsPageFragment mFragment;

    ContactsObserver(ContactsPageFragment fragment, Handler handler) {
        super(handler);
        mFragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (ContextCompat.checkSelfPermission(ContactsPageFragment.mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            ContactsPageFragment.refreshChangedContacts(mFragment);
        }
    }
}
