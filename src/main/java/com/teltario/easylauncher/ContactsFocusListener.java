/*
 * Focus listener for LoaderContacts that shows the keyboard for the focused view when a view gains
 * focus; losing focus does nothing.
 */
package com.teltario.easylauncher;

import android.view.View;

final class ContactsFocusListener implements View.OnFocusChangeListener {

    private LoaderContacts contacts;

    ContactsFocusListener(LoaderContacts contacts) {
        this.contacts = contacts;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            LoaderContacts.showKeyboard(contacts, v.findFocus());
        }
    }
}
