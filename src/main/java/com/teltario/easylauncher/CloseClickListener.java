/*
 * Click listener that closes the LoaderContacts screen it was built with by calling its finish
 * method.
 */
package com.teltario.easylauncher;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private LoaderContacts contacts;

    CloseClickListener(LoaderContacts contacts) {
        this.contacts = contacts;
    }

    @Override
    public final void onClick(View v) {
        contacts.finish();
    }
}
