/*
 * Click listener that switches LoaderContacts from its list to its search layout. It hides the
 * list, shows and focuses the search view, clears the empty-state text and the contacts adapter,
 * then turns search on.
 */
package com.teltario.easylauncher;

import android.view.View;

final class SearchOpenListener implements View.OnClickListener {

    private LoaderContacts contacts;

    SearchOpenListener(LoaderContacts contacts) {
        this.contacts = contacts;
    }

    @Override
    public final void onClick(View v) {
        contacts.listContainer.setVisibility(View.GONE);
        contacts.searchContainer.setVisibility(View.VISIBLE);
        LoaderContacts.searchView.requestFocus();
        LoaderContacts.searchView.setFocusable(true);
        LoaderContacts.emptyText.setText("");
        ContactsFragment.clearAdapter();

        LoaderContacts.enableSearch(true);
    }
}
