package com.teltario.easylauncher;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A tap on contact slot index. In edit mode it marks or unmarks a stored contact; otherwise the add
 * slot opens the picker and a stored contact is called, each once its permission is granted.
 */
final class SlotClickListener implements View.OnClickListener {
    private ContactsPageFragment mFragment;
    private int index;

    SlotClickListener(ContactsPageFragment fragment, int index) {
        mFragment = fragment;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        if (mFragment.editMode) {
            if (index < mFragment.contactCount) {
                ImageView mark = (ImageView) mFragment.findView(mFragment.deleteIconIds[index]);
                if (mFragment.selectedIndexes.contains(index)) {
                    mark.setImageResource(R.drawable.check);
                    mFragment.selectedIndexes.remove(Integer.valueOf(index));
                } else {
                    mark.setImageResource(R.drawable.check_selected);
                    mFragment.selectedIndexes.add(index);
                }
                ((TextView) mFragment.findView(R.id.dialog_title)).setText(mFragment.title + "(" + mFragment.selectedIndexes.size() + ")");
            }
        } else if (index == mFragment.contactCount) {
            mFragment.requestPermission(Manifest.permission.READ_CONTACTS, 0);
        } else if (index < mFragment.contactCount) {
            mFragment.pendingCallNumber = mFragment.contacts.get(index).phoneNumber;
            mFragment.requestPermission(Manifest.permission.CALL_PHONE, 0);
        }
    }
}
