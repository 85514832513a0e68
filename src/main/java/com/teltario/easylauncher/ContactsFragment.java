/*
 * Lists LoaderContacts.contacts through an adapter held in a static field, so the static helpers
 * can refill it. onActivityCreated builds the adapter, fills it with every contact and registers
 * for search text and for ContactsLoader deliveries. Each delivery refills the list, through the
 * current query while search is active. A tapped row goes back to the calling activity as extras,
 * and the activity finishes. showAllContacts and clearAdapter need onActivityCreated to have run
 * first, as sAdapter is set only there.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts picker's list: LoaderContacts.contacts, filtered by name or number while search is
 * on. A tap returns the contact to the contacts page.
 */
public final class ContactsFragment extends ListFragment implements LoaderStateListener, SearchView.OnQueryTextListener {

    private static ContactsAdapter sAdapter;

    static void showAllContacts() {
        updateAdapter(filterContacts(""));
    }

    static void clearAdapter() {
        sAdapter.clear();
    }

    private static void updateAdapter(List data) {
        sAdapter.clear();
        sAdapter.addAll(data);
    }

    /**
     * Case-insensitive substring match on the name, or a substring of the number.
     */
    private static ArrayList filterContacts(String key) {
        ArrayList found = new ArrayList();
        // Before the first delivery the list is null and nothing is found.
        if (LoaderContacts.contacts != null) {
            for (Object item : LoaderContacts.contacts) {
                Contact contact = (Contact) item;
                // contains("") is true for every string, so showAllContacts, passing "", gets all
                // contacts. "ann" matches "Anna" through the lower-casing, and "01" matches the
                // number "555-0100".
                if (contact.getName().toLowerCase().contains(key.toLowerCase()) || contact.getPhone().contains(key)) {
                    found.add(contact);
                }
            }
        }
        return found;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("");
        // The list and its empty view are kept in LoaderContacts statics so code outside this
        // fragment can reach them.
        LoaderContacts.mListView = getListView();
        LoaderContacts.emptyText = (TextView) getListView().getEmptyView();
        sAdapter = new ContactsAdapter(getActivity());
        setListAdapter(sAdapter);
        showAllContacts();
        // Until the first load, the progress shows instead of the list.
        setListShown(!LoaderContacts.initialLoad);
        LoaderContacts.searchView.setOnQueryTextListener(this);
        // Paired with removeListener in onDestroyView. getInstance returns the same loader there
        // while the application context is unchanged, so a destroyed view is not refilled.
        ContactsLoader.getInstance(getActivity()).addListener(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ContactsLoader.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public final void onLoaderStateChanged() {
        // Without this, a new load would replace a filtered list with every contact.
        if (LoaderContacts.searchActive) {
            onQueryTextChange(LoaderContacts.searchView.getQuery().toString());
        } else {
            showAllContacts();
        }
        LoaderContacts.searchButton.setEnabled(true);
        // initialLoad is static, so the progress is swapped for the list once, on the first
        // delivery.
        if (LoaderContacts.initialLoad) {
            LoaderContacts.initialLoad = false;
            setListShown(true);
        }
    }

    @Override
    public final void onListItemClick(ListView listView, View itemView, int position, long id) {
        Contact contact = sAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("selected_contact_name", contact.getName());
        intent.putExtra("selected_contact_phone", contact.getPhone());
        // The lookup key travels under the raw id extra.
        intent.putExtra("selected_contact_raw_id", contact.getLookupKey());
        intent.putExtra("selected_contact_photo", contact.photo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * As in the all-apps search, an empty query empties the list.
     */
    @Override
    public final boolean onQueryTextChange(String text) {
        // Text changes outside an active search leave the list alone.
        if (LoaderContacts.searchActive) {
            if ("".equals(text)) {
                sAdapter.clear();
            } else {
                updateAdapter(filterContacts(text));
            }
        }
        // Returning false leaves SearchView's default handling in place.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * A row: the photo, or the default contact icon, beside the name and number.
     */
    private static final class ContactsAdapter extends ArrayAdapter<Contact> {

        ContactsAdapter(Context context) {
            super(context, R.layout.app_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
            Contact contact = getItem(position);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // Both branches set the icon, so a recycled row never keeps another contact's photo.
            if (contact.photo != null) {
                icon.setImageBitmap(contact.photo);
            } else {
                icon.setImageResource(R.drawable.default_a_contact_icon);
            }
            ((TextView) row.findViewById(R.id.label_text)).setText(contact.getName() + "\n" + contact.getPhone());
            return row;
        }
    }
}
