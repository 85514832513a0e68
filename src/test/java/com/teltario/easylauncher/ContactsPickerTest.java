/*
 * Tests the contacts picker, LoaderContacts, opened from the contacts page's first add slot with
 * READ_CONTACTS already granted. Rows are read from the picker's static list view and joined as
 * name, number and an optional photo mark, in adapter order. The tests cover listing and sorting,
 * the empty text, search by name or number with its two-step back key, and the result a tap
 * returns.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickerTest {

    private AsusEasyLauncherActivity home;
    private ActivityController<LoaderContacts> controller;

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The picker as the contacts page's add slot opens it. */
    private LoaderContacts open() {
        home = Device.home();
        home.pager.setCurrentItem(0);
        home.findViewById(R.id.iconLayout1).performClick();
        // The started intent is replayed so the picker gets whatever extras the page set. The
        // controller is kept so that a test can recreate the activity.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(LoaderContacts.class, intent).setup();
        Device.idle();
        return controller.get();
    }

    private static String rows() {
        StringBuilder rows = new StringBuilder();
        // LoaderContacts keeps its list view in a static field, so these rows come from whichever
        // picker was created last.
        for (int i = 0; i < LoaderContacts.mListView.getAdapter().getCount(); i++) {
            Contact contact = (Contact) LoaderContacts.mListView.getAdapter().getItem(i);
            rows.append(contact.getName()).append(' ').append(contact.getPhone()).append(contact.photo != null ? " photo" : "").append(", ");
        }
        return rows.toString();
    }

    @Test
    public void listsThePhonesContactsByNameWithNumbersAndPhotos() {
        Device.addContact("Zoe", "555 0102", null);
        Device.addContact("Adam", "555 0101", Device.photo(Color.RED));
        open();
        // Contacts are sorted by name even though Zoe was added first, and only Adam has a photo.
        assertEquals("Adam 555 0101 photo, Zoe 555 0102, ", rows());
        // Recreating the activity, as a configuration change does, must not finish it.
        controller.recreate();
        Device.idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void withNoContactsTheEmptyTextShows() {
        LoaderContacts picker = open();
        assertEquals(0, LoaderContacts.mListView.getAdapter().getCount());
        // With no contacts the adapter is empty and the empty-text view is visible, showing its
        // string resource.
        assertEquals(picker.getString(0x7f0700b3), LoaderContacts.emptyText.getText().toString());
        assertEquals(View.VISIBLE, LoaderContacts.emptyText.getVisibility());
    }

    @Test
    public void searchFindsByNameOrNumberAndBackClosesSearchThenThePicker() {
        Device.addContact("Adam", "555 0101", null);
        Device.addContact("Bea", "777 0202", null);
        LoaderContacts picker = open();
        picker.findViewById(R.id.actionbar_search_loader).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.list_container).getVisibility());
        assertFalse(LoaderContacts.searchView.isIconified());
        assertTrue(Device.keyboardShown());
        // Search matches names regardless of case, so "bE" finds Bea, and it also matches digits
        // within numbers.
        LoaderContacts.searchView.setQuery("bE", false);
        assertEquals("Bea 777 0202, ", rows());
        LoaderContacts.searchView.setQuery("0101", false);
        assertEquals("Adam 555 0101, ", rows());
        // The first back key clears the search and shows both rows again without finishing; the
        // second one finishes.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Adam 555 0101, Bea 777 0202, ", rows());
        assertFalse(picker.isFinishing());
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(picker.isFinishing());

        LoaderContacts again = open();
        // A second picker is opened to check that the button bar also finishes it.
        again.findViewById(R.id.button_bar).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aTapReturnsTheContactWithItsPhoto() {
        long rawId = Device.addContact("Adam", "555 0101", Device.photo(Color.RED));
        LoaderContacts picker = open();
        ListView list = LoaderContacts.mListView;
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Adam", result.getStringExtra("selected_contact_name"));
        assertEquals("555 0101", result.getStringExtra("selected_contact_phone"));
        // The raw contact id comes back as a string, the same form ContactsPageTest feeds to the
        // page.
        assertEquals(String.valueOf(rawId), result.getStringExtra("selected_contact_raw_id"));
        // The photo is returned as a Bitmap extra.
        assertNotNull((Bitmap) result.getParcelableExtra("selected_contact_photo"));
        assertTrue(picker.isFinishing());
    }
}
