/*
 * Exercises the contacts page at pager position 0. It covers adding a contact through the
 * permission prompt and the picker, calling a stored contact, the twelve-slot limit with edit-mode
 * deletion, and keeping stored rows in step with the phone's contacts. Picker answers are faked by
 * feeding a result intent back to the home activity. The stored table is read directly, ordered by
 * iconIndex, to check what was saved. Several tests grant or revoke READ_CONTACTS midway to check
 * how the page behaves while it cannot read contacts.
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
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {

    private AsusEasyLauncherActivity home;

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
    }

    /**
     * start is kept apart from setUp so that a test can grant permissions before the home activity
     * is created.
     */
    private void start() {
        home = Device.home();
        home.pager.setCurrentItem(0);
    }

    private View slot(String kind, int slot) {
        // Slot views are found by resource name, such as iconLayout3 or icon_name3, so slot
        // numbers here start at 1.
        return home.findViewById(home.getResources().getIdentifier(kind + slot, "id", home.getPackageName()));
    }

    private String name(int slot) {
        return ((TextView) slot("icon_name", slot)).getText().toString();
    }

    private ContactsPageFragment page() {
        return (ContactsPageFragment) home.getFragment(0);
    }

    /** The picker's answer, as ContactsFragment gives it. */
    private void pick(String name, String phone, long rawId, Bitmap photo) {
        // Fails unless the last activity started for a result was LoaderContacts, then answers it
        // with the four extras the picker sets; the raw id is passed as a string.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoaderContacts.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected_contact_name", name)
                .putExtra("selected_contact_phone", phone).putExtra("selected_contact_raw_id", String.valueOf(rawId))
                .putExtra("selected_contact_photo", photo));
    }

    private String stored() {
        StringBuilder rows = new StringBuilder();
        // Columns are read by position: 1 is the name, 2 the number and 3 the photo blob, which is
        // reported only as present or absent.
        try (Cursor cursor = home.getContentResolver().query(ContactsTable.contactsUriNoNotify, null, null, null, "iconIndex ASC")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append(cursor.getBlob(3) != null ? " photo" : "")
                        .append(", ");
            }
        }
        return rows.toString();
    }

    private static void allow() {
        // Lets the rationale dialog appear, presses its Allow button, then idles again so that the
        // permission request or settings launch it triggers is recorded.
        Device.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void addingAsksForThePermissionThenStoresAndShowsThePickedContact() {
        start();
        slot("iconLayout", 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.idle();
        // The dialog is looked up again after idling; only then is it the rationale prompt whose
        // positive button reads Allow.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        allow();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A denial is reported by hand. After that, the next tap's Allow opens the app's system
        // settings page instead of asking again.
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});

        slot("iconLayout", 1).performClick();
        allow();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());

        // Once the permission is granted, the tap skips the dialog and goes straight to the
        // picker.
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        long rawId = Device.addContact("Adam", "555 0101", null);
        slot("iconLayout", 1).performClick();
        pick("Adam", "555 0101", rawId, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals("Adam", name(1));
        assertEquals(home.getString(R.string.add_new_contact), name(2));
        // The bitmap is stored as a blob, so the row shows " photo", and slot 2 becomes the add
        // slot.
        assertEquals("Adam 555 0101 photo, ", stored());
    }

    @Test
    public void aStoredContactIsCalledOnceCallingIsAllowed() {
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        slot("iconLayout", 1).performClick();
        pick("Adam", "555 0101", Device.addContact("Adam", "555 0101", null), null);

        // Without CALL_PHONE, tapping a stored contact shows a dialog. After the grant, the same
        // tap places an ACTION_CALL to the stored number exactly as given, spaces included.
        slot("iconLayout", 1).performClick();
        Device.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        shadowOf(Device.context()).grantPermissions(Manifest.permission.CALL_PHONE);
        slot("iconLayout", 1).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555 0101", call.getDataString());
    }

    @Test
    public void twelveAtMostThenEditModeSelectsCountsAndDeletesAndBackLeavesIt() {
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        // Fills all twelve slots; each pick lands in the next add slot.
        for (int i = 1; i <= 12; i++) {
            slot("iconLayout", i).performClick();
            pick("C" + i, "1", Device.addContact("C" + i, "1", null), null);
        }
        assertEquals("C12", name(12));
        // With twelve contacts stored, the add bar starts no picker, so twelve is the limit.
        home.findViewById(R.id.do_not_have_a_contact).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.edit_btn).performClick();
        assertTrue(page().editMode);
        // Slots 1 and 3 are marked, and the title counts them as Delete(2). A tap on the title
        // deletes both and leaves edit mode.
        slot("iconLayout", 1).performClick();
        slot("iconLayout", 3).performClick();
        TextView title = (TextView) home.findViewById(R.id.dialog_title);
        assertEquals("Delete(2)", title.getText().toString());
        title.performClick();
        assertFalse(page().editMode);
        // The remaining contacts close up: C2 moves to slot 1 and slot 11 becomes the add slot,
        // because 12 minus 2 leaves 10 rows, still in order.
        assertEquals("C2", name(1));
        assertEquals(home.getString(R.string.add_new_contact), name(11));
        assertTrue(stored().startsWith("C2 1, C4 1, C5 1, "));
        assertEquals(10, stored().split(", ").length);

        home.findViewById(R.id.edit_btn).performClick();
        // Back leaves edit mode without deleting anything and brings back the add bar.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page().editMode);
        assertEquals(View.VISIBLE, home.findViewById(R.id.do_not_have_a_contact).getVisibility());
    }

    @Test
    public void changesInThePhonesContactsReachThePageAndTheTable() {
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        long adam = Device.addContact("Adam", "555 0101", null);
        long bea = Device.addContact("Bea", "777 0202", null);
        slot("iconLayout", 1).performClick();
        pick("Adam", "555 0101", adam, null);
        slot("iconLayout", 2).performClick();
        pick("Bea", "777 0202", bea, null);

        // Edits the phone's contacts the way a sync would: a new display name, a new number, a
        // photo linked through photo_id and a raised raw-contact version for Adam, while Bea is
        // marked deleted.
        ContentValues renamed = new ContentValues();
        renamed.put("display_name", "Adam Smith");
        home.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, renamed, "name_raw_contact_id=?", new String[]{String.valueOf(adam)});
        ContentValues number = new ContentValues();
        number.put("data1", "555 0199");
        home.getContentResolver().update(ContactsContract.Data.CONTENT_URI, number, "raw_contact_id=?", new String[]{String.valueOf(adam)});
        ContentValues photo = new ContentValues();
        photo.put("data15", Device.photo(Color.BLUE));
        ContentValues photoId = new ContentValues();
        photoId.put("photo_id", ContentUris.parseId(home.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo)));
        home.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, photoId, "name_raw_contact_id=?", new String[]{String.valueOf(adam)});
        ContentValues version = new ContentValues();
        version.put("version", 2);
        home.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, version, "_id=?", new String[]{String.valueOf(adam)});
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        home.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, deleted, "_id=?", new String[]{String.valueOf(bea)});
        Device.idle();

        // After idling, both the page and the table follow. Adam's row takes the new name, number
        // and photo, Bea's row is dropped, and slot 2 returns to the add slot.
        assertEquals("Adam Smith", name(1));
        assertEquals(home.getString(R.string.add_new_contact), name(2));
        assertEquals("Adam Smith 555 0199 photo, ", stored());
        // The in-memory list that calls are made from holds the new number as well.
        assertEquals("555 0199", page().contacts.get(0).phoneNumber);
    }

    @Test
    public void grantingThePermissionOnTheContactsPageBringsStoredContactsInStepEvenInEditMode() {
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        long adam = Device.addContact("Adam", "1", null);
        slot("iconLayout", 1).performClick();
        pick("Adam", "1", adam, null);
        slot("iconLayout", 2).performClick();
        pick("Bea", "2", Device.addContact("Bea", "2", null), null);
        slot("iconLayout", 3).performClick();
        pick("Cy", "3", Device.addContact("Cy", "3", null), null);
        // Bea, in slot 2, is marked before the permission is revoked and Adam is removed from the
        // phone.
        home.findViewById(R.id.edit_btn).performClick();
        slot("iconLayout", 2).performClick();
        shadowOf(Device.context()).denyPermissions(Manifest.permission.READ_CONTACTS);
        home.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{String.valueOf(adam)});
        Device.idle();
        // Without READ_CONTACTS the page does not drop Adam, so he is still shown.
        assertEquals("Adam", name(1));

        // The grant arrives through checkContactsPermission and a result with request code 1,
        // while a different page is current.
        home.pager.setCurrentItem(1);
        home.checkContactsPermission();
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.idle();
        // The sync drops Adam, so Bea moves up to slot 1 and keeps her mark: the title still
        // counts one, and deleting it leaves only Cy.
        assertEquals("Bea", name(1));
        TextView title = (TextView) home.findViewById(R.id.dialog_title);
        assertEquals("Delete(1)", title.getText().toString());
        title.performClick();
        assertEquals("Cy 3, ", stored());
    }

    @Test
    public void aPageStartedAfterTheOldOneWasDetachedCatchesUp() {
        shadowOf(Device.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The first activity is built by hand so that it can be torn down later.
        ActivityController<AsusEasyLauncherActivity> first = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup();
        Device.idle();
        home = first.get();
        home.pager.setCurrentItem(0);
        long adam = Device.addContact("Adam", "555 0101", null);
        slot("iconLayout", 1).performClick();
        pick("Adam", "555 0101", adam, null);
        // Adam is removed from the phone only after the first activity is destroyed, and the
        // stored table still holds him afterwards.
        first.pause().stop().destroy();
        home.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{String.valueOf(adam)});
        assertEquals("Adam 555 0101, ", stored());

        // A fresh home activity catches up on start: Adam disappears from both the page and the
        // table.
        home = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        Device.idle();
        assertEquals(home.getString(R.string.add_new_contact), name(1));
        assertEquals("", stored());
    }
}
