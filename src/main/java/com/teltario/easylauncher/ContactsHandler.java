/*
 * Runs on the main looper whichever thread sends the message, so it may touch the page's views.
 * msg.obj is a Bundle with the new version and the changed field. arg1 indexes both
 * mFragment.contacts and the fragment's name and photo view id arrays.
 */
package com.teltario.easylauncher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies, on the UI thread, what a sync found: message 0, 1 or 2 gives slot arg1 a new name, phone
 * or photo; message 3 redraws every slot.
 */
final class ContactsHandler extends Handler {
    private ContactsPageFragment mFragment;

    ContactsHandler(ContactsPageFragment fragment) {
        super(Looper.getMainLooper());
        mFragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 3 carries no bundle or index, so it is handled first and returns.
        if (msg.what == 3) {
            mFragment.refreshContactImages();
            mFragment.fillEmptySlots();
            return;
        }
        Bundle bundle = (Bundle) msg.obj;
        ContactInfo info = mFragment.contacts.get(msg.arg1);
        // The version is stored for every message kind, so the next comparison sees this change as
        // applied.
        info.version = bundle.getString("update_contact_version");
        if (msg.what == 0) {
            info.mName = bundle.getString("update_contact_name");
            ((TextView) mFragment.findView(mFragment.nameViewIds[msg.arg1])).setText(info.mName);
        } else if (msg.what == 1) {
            // The number is kept only in the model; no view shows it here.
            info.phoneNumber = bundle.getString("update_contact_phone");
        } else if (msg.what == 2) {
            info.photo = bundle.getByteArray("update_contact_photo");
            ImageView image = (ImageView) mFragment.findView(mFragment.photoViewIds[msg.arg1]);
            if (info.photo == null) {
                image.setImageResource(R.drawable.default_a_contact_icon);
            } else {
                image.setImageDrawable(mFragment.toRoundDrawable(info.photo));
            }
        }
    }
}
