/*
 * Shows up to twelve picked contacts as a grid of slots, each made of a clickable layout, a photo
 * view, a name view and a check icon found by position in four parallel id arrays. A picked
 * contact arrives through onActivityResult and is written to a content-provider table and appended
 * to the in-memory contacts list, whose order is the slot order and whose size contactCount
 * mirrors. A content observer registered in onCreate, a detach flag kept in shared preferences and
 * a granted read permission can all lead to startSync, which sets syncing and starts a background
 * thread. syncContactDB removes contacts deleted from the system address book on the UI thread,
 * then refreshes any whose raw-contact version changed through updateContact, which writes the
 * table and posts messages to mHandler. Edit mode puts check icons on the filled slots and keeps
 * ticked positions in selectedIndexes, which every removal must keep aligned with the list.
 */
package com.teltario.easylauncher;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AppIconRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

public class ContactsPageFragment extends Fragment {
    private static int updateCounter = 0;
    /**
     * Pixel size that photos are scaled to, shared by all instances; it is set in onCreateView, so
     * toRoundDrawable needs a view to have been created first.
     */
    private static int iconSize;
    /**
     * Application context shared with the static helpers; it is set in onCreate, so every static
     * database helper here needs a created fragment before it runs.
     */
    static Context mContext;
    /**
     * True from startSync until syncContactDB finishes; onResume checks it so that a second sync
     * thread is not started while one is running.
     */
    static boolean syncing = false;

    private View rootView;
    String title;
    boolean editMode = false;
    private ContactsObserver contactsObserver;
    /**
     * Number dialed once CALL_PHONE is granted; an empty string means no call is waiting, and it
     * is set back to empty after the call intent starts.
     */
    String pendingCallNumber = "";

    /**
     * Header and empty-state views whose backgrounds onResume recolours from the saved theme.
     */
    private LinearLayout headerLayout;
    private LinearLayout emptyLayout;

    /**
     * Contacts in slot order: entry i is drawn in slot i and stored with iconIndex i. The capacity
     * matches the twelve slots.
     */
    ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>(12);
    /**
     * Slot positions ticked in edit mode; they are indexes into contacts, so every removal has to
     * shift or drop them.
     */
    ArrayList<Integer> selectedIndexes = new ArrayList<Integer>(12);
    /**
     * Number of filled slots, reset to contacts.size() after removals; when below twelve, the slot
     * at this index is the add-contact entry.
     */
    int contactCount = 0;
    /**
     * The four id arrays are parallel: entry i of each names a view of slot i, and every loop over
     * slots relies on all four holding twelve ids.
     */
    private int[] slotClickIds = {
            R.id.iconLayout1, R.id.iconLayout2, R.id.iconLayout3, R.id.iconLayout4,
            R.id.iconLayout5, R.id.iconLayout6, R.id.iconLayout7, R.id.iconLayout8,
            R.id.iconLayout9, R.id.iconLayout10, R.id.iconLayout11, R.id.iconLayout12
    };
    int[] nameViewIds = {
            R.id.icon_name1, R.id.icon_name2, R.id.icon_name3, R.id.icon_name4,
            R.id.icon_name5, R.id.icon_name6, R.id.icon_name7, R.id.icon_name8,
            R.id.icon_name9, R.id.icon_name10, R.id.icon_name11, R.id.icon_name12
    };
    int[] photoViewIds = {
            R.id.icon_image1, R.id.icon_image2, R.id.icon_image3, R.id.icon_image4,
            R.id.icon_image5, R.id.icon_image6, R.id.icon_image7, R.id.icon_image8,
            R.id.icon_image9, R.id.icon_image10, R.id.icon_image11, R.id.icon_image12
    };
    int[] deleteIconIds = {
            R.id.delete_icon1, R.id.delete_icon2, R.id.delete_icon3, R.id.delete_icon4,
            R.id.delete_icon5, R.id.delete_icon6, R.id.delete_icon7, R.id.delete_icon8,
            R.id.delete_icon9, R.id.delete_icon10, R.id.delete_icon11, R.id.delete_icon12
    };

    /**
     * The sync thread posts both messages, with what codes 0 to 3, and runnables to this handler,
     * so the work it receives runs on the thread that created the fragment.
     */
    Handler mHandler = new ContactsHandler(this);

    /**
     * Stored version of the contact in slot iconIndex, which isVersionChanged compares with the
     * address book.
     */
    final String getContactVersion(int iconIndex) {
        return contacts.get(iconIndex).version;
    }

    /**
     * Looks views up under rootView, so it only works after onCreateView has run.
     */
    final View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Writes one row for a newly picked contact and returns the matching list entry. The row's
     * iconIndex is the current contactCount, so the contact lands in the first free slot; the
     * caller must append the result to contacts and increment contactCount to keep the two in
     * step.
     */
    private ContactInfo insertContact(String name, String phone, byte[] image, String rawId, String version) {
        ContentResolver cr = mContext.getContentResolver();
        long id = AppAvailability.getInstance().generateContactId();
        int iconIndex = contactCount;
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("phoneNumber", phone);
        values.put("photo", image);
        values.put("iconIndex", iconIndex);
        values.put("rawContactId", rawId);
        values.put("version", version);
        cr.insert(ContactsTable.CONTENT_URI, values);
        return new ContactInfo(id, name, phone, image, iconIndex, rawId, version);
    }

    /**
     * Decodes stored image bytes and scales the bitmap to an iconSize square; callers pass only
     * non-null arrays, since bytes.length is read straight away.
     */
    public final BitmapDrawable toRoundDrawable(byte[] bytes) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
        return AppIconRetriever.scaleBitmapDrawable(d, iconSize, iconSize);
    }

    /**
     * Shows or hides a slot's photo and name and switches its click handling with them. INVISIBLE
     * rather than GONE keeps the slot's space, so the grid does not reflow.
     */
    private void setSlotState(int index, boolean visible) {
        ImageView img = (ImageView)findView(photoViewIds[index]);
        TextView text = (TextView)findView(nameViewIds[index]);
        findView(slotClickIds[index]).setClickable(visible);
        img.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        text.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stores the auto-sync flag in the same runtime-permission preferences file that
     * isAutoSyncEnabled and the deny-once markers use.
     */
    public static void saveAutoSyncFlag(Context context, boolean saveAutoSync) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.teltario.easylauncher.runtime_permission",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean("key_auto_sync_contacts_for_permission_case", saveAutoSync).apply();
    }

    public static ContactsPageFragment newInstance(int page) {
        ContactsPageFragment contactsPageFragment = new ContactsPageFragment();
        Bundle args = new Bundle();
        args.putInt("num", 0);
        contactsPageFragment.setArguments(args);
        return contactsPageFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the application context rather than the activity in the static field means the
        // static reference does not hold the activity.
        mContext = getActivity().getApplicationContext();
        contactsObserver = new ContactsObserver(this, mHandler);
        // With notifyForDescendants set to true, changes anywhere under the system contacts URI
        // reach the observer; onDetach unregisters it.
        mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.contactspage_fragment, container, false);
        iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_allapp);
        title = getResources().getString(R.string.contacts_title);
        ((TextView)findView(R.id.dialog_title)).setText(title + "(" + 0 + ")");
        headerLayout = (LinearLayout)rootView.findViewById(R.id.head_contour);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.do_not_have_a_contact);
        findView(R.id.do_not_have_a_contact).setOnClickListener(new AddContactClickListener(this));
        findView(R.id.edit_btn).setOnClickListener(new ModeToggleClickListener(this));
        ((TextView)findView(R.id.dialog_title)).setOnClickListener(new TitleClickListener(this));
        for (int i = 0; i < 12; i++) {
            // Each listener is bound to a fixed slot position from 0 to 11, not to a particular
            // contact.
            findView(slotClickIds[i]).setOnClickListener(new SlotClickListener(this, i));
        }
        BitmapCache.loadContacts(mContext, contacts);
        // With no positions and no raw id, removeContacts removes nothing. It only sets
        // contactCount from the list just loaded, draws each contact and prepares the empty slots.
        removeContacts(null, false, null);
        return this.rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            // The photo arrives as a Bitmap extra, separate from the bundle strings; null means
            // the picked contact has no photo, so the default icon is drawn and a null photo is
            // stored.
            Bitmap bmp = (Bitmap)data.getExtra("selected_contact_photo", null);
            if (b != null) {
                String name = b.getString("selected_contact_name");
                String phone = b.getString("selected_contact_phone");
                String rawId = b.getString("selected_contact_raw_id");
                // The current raw-contact version is saved with the row, so a later sync can tell
                // whether the address-book entry has changed since it was picked.
                String version = getRawContactVersion(rawId);
                ImageView img = (ImageView)findView(photoViewIds[contactCount]);
                TextView text = (TextView)findView(nameViewIds[contactCount]);
                if (bmp == null) {
                    Drawable icon = getResources().getDrawable(R.drawable.default_a_contact_icon);
                    ContactInfo info = insertContact(name, phone, null, rawId, version);
                    contacts.add(info);
                    img.setImageDrawable(icon);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality argument; the same bytes go into the
                    // table and into the list entry.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bytes = bos.toByteArray();
                    ContactInfo info = insertContact(name, phone, bytes, rawId, version);
                    contacts.add(info);
                    Drawable icon = AppIconRetriever.scaleBitmapDrawable(new BitmapDrawable(getResources(), bmp), iconSize, iconSize);
                    img.setImageDrawable(icon);
                }
                text.setText(name);
                // Example: with three contacts, the pick fills slot 3, contactCount becomes 4 and
                // slot 4 turns into the add-contact entry. After the twelfth pick no add slot
                // remains.
                contactCount++;
                if (contactCount < 12) {
                    ImageView nextImg = (ImageView)findView(photoViewIds[contactCount]);
                    TextView nextText = (TextView)findView(nameViewIds[contactCount]);
                    setSlotState(contactCount, true);
                    nextImg.setImageResource(R.drawable.default_photo_for_add_contact_for_adding_contact);
                    nextText.setText(R.string.add_new_contact);
                }
            }
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Marks the page as detached; onResume reads this flag to start a sync, and syncContactDB
        // clears it, so changes made while the page was away are caught on its return.
        setDetachState(mContext, true);
        mContext.getContentResolver().unregisterContentObserver(contactsObserver);
        Log.d("ContactsPageFragment", "ContactsPage Detach, close Observer");
    }

    /**
     * A raw contact counts as deleted when its deleted column reads "1" or when no row matches the
     * id. A null cursor gives false. rawId is placed straight into the selection text, so it must
     * be a row id.
     */
    static boolean isContactDeleted(String rawId) {
        String selection = ContactsContract.RawContacts._ID + " = " + rawId;
        String isDeleted = null;
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // With several rows, the last row's value wins.
                    isDeleted = cursor.getString(cursor.getColumnIndex("deleted"));
                }
                // An id with no row counts as deleted, so contacts erased outright are handled
                // like soft-deleted ones.
                if (cursor.getCount() == 0) {
                    isDeleted = "1";
                }
            } finally {
                cursor.close();
            }
        }
        return (isDeleted != null && "1".equals(isDeleted));
    }

    /**
     * True only when the address book still has a version and it differs from the stored one. A
     * missing raw contact returns a null version and reports no change, which leaves removal to
     * isContactDeleted.
     */
    private static boolean isVersionChanged(String rawId, String version) {
        String currentVersion = getRawContactVersion(rawId);
            return (currentVersion != null && !currentVersion.equals(version));
    }

    /**
     * Compares the slot's stored name, phone and photo with the address-book contact whose name
     * raw contact is rawId. For each difference it updates the table row together with the new
     * version and posts a message to mHandler: what 0 for the name, 1 for the phone, 2 for the
     * photo, with the slot in arg1 and a bundle holding the new value. The view is not touched
     * here.
     */
    private void updateContact(String rawId, int iconIndex) {
        String name = contacts.get(iconIndex).mName;
        String phone = contacts.get(iconIndex).phoneNumber;
        byte[] image = contacts.get(iconIndex).photo;
        byte[] updatedPhoto = null;
        String where = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + rawId;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
        // The version is read once and written with every changed field, so the row matches the
        // address book after this pass.
        String updatedVersion = getRawContactVersion(rawId);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(cursor.getColumnIndex("_id"));
                    // Contact Name
                    String updatedName = cursor.getString(cursor.getColumnIndex("display_name"));
                    // A stored null name is never replaced.
                    if (name != null && !name.equals(updatedName)) {
                        String rowWhere = "rawContactId = " + rawId;
                        ContentValues values = new ContentValues();
                        values.put("name", updatedName);
                        values.put("version", updatedVersion);
                        cr.update(ContactsTable.CONTENT_URI, values, rowWhere, null);
                        Bundle bundle = new Bundle();
                        bundle.putString("update_contact_name", updatedName);
                        bundle.putString("update_contact_version", updatedVersion);
                        mHandler.obtainMessage(0, iconIndex, 0, bundle).sendToTarget();
                    }

                    // Contact Phone
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
                    try {
                        // The stored number is compared with each phone row in turn; the first row
                        // that differs is written and sent, and the loop stops there.
                        while (phoneCursor.moveToNext()) {
                            String updatedPhone = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                            if (phone != null && !phone.equals(updatedPhone)) {
                                String rowWhere = "rawContactId = " + rawId;
                                ContentValues values = new ContentValues();
                                values.put("phoneNumber", updatedPhone);
                                values.put("version", updatedVersion);
                                cr.update(ContactsTable.CONTENT_URI, values, rowWhere, null);
                                Bundle bundle = new Bundle();
                                bundle.putString("update_contact_phone", updatedPhone);
                                bundle.putString("update_contact_version", updatedVersion);
                                mHandler.obtainMessage(1, iconIndex, 0, bundle).sendToTarget();
                                break;
                            }
                        }
                    } finally {
                        phoneCursor.close();
                    }

                    // Contact Photo
                    long id = Long.parseLong(contactID);
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    Cursor photoCursor = cr.query(photoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                    try {
                        while (photoCursor.moveToNext()) {
                            updatedPhoto = photoCursor.getBlob(0);
                        }
                    } finally {
                        // A changed photo ends the update once it is stored
                        if (!Arrays.equals(image, updatedPhoto)) {
                            // Arrays.equals treats two nulls as equal, so a contact with no photo
                            // on either side counts as unchanged, while a photo removed in the
                            // address book is sent on as null.
                            updatePhoto(updatedPhoto, rawId, updatedVersion);
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("update_contact_photo", updatedPhoto);
                            bundle.putString("update_contact_version", updatedVersion);
                            mHandler.obtainMessage(2, iconIndex, 0, bundle).sendToTarget();
                            photoCursor.close();
                            // The return also leaves the outer loop; the outer finally still
                            // closes the contacts cursor.
                            return;
                        }
                        photoCursor.close();
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Writes the photo bytes and version into the rows for rawId. When there is a photo and the
     * application object already holds an icon for rawId, the decoded bitmap replaces it through
     * putLabel. A null photo only clears the table column.
     */
    private static void updatePhoto(byte[] image, String rawId, String version) {
        ContentResolver cr = mContext.getContentResolver();
        String where = "rawContactId = " + rawId;
        ContentValues values = new ContentValues();
        values.put("photo", image);
        values.put("version", version);
        cr.update(ContactsTable.CONTENT_URI, values, where, null);
        if (image != null) {
            Bitmap bmp = LoaderContacts.decodeBitmap(image);
            if (((AsusEasyLauncherApplication) mContext).getIcon(rawId) != null) {
                ((AsusEasyLauncherApplication) mContext).putLabel(rawId, bmp);
            }
        }
    }

    /**
     * Removes the contacts at the given list positions or, when none are given, those matched to
     * deletedRawId. It deletes their table rows, keeps selectedIndexes pointing at the same
     * contacts in edit mode, and redraws. With forceUpdate set, message 3 is posted to mHandler
     * instead of redrawing here.
     */
    private void removeContacts(ArrayList<Integer> positions, boolean forceUpdate, String deletedRawId) {
        if (positions == null) {
            positions = new ArrayList<Integer>();
        }
        if (positions.size() == 0 && deletedRawId != null) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).rawContactId == deletedRawId) {
                    positions.add(i);
                }
            }
        }
        if (positions.size() > 0) {
            if (positions.size() > 1) {
                // Positions must be ascending for the removal loop below, which works from the
                // end.
                Collections.sort(positions);
            }
            if (editMode) {
                Collections.sort(selectedIndexes);
                for (int i = 0; i < positions.size(); i++) {
                    int deleted = positions.get(i);
                    if (selectedIndexes.contains(deleted)) {
                        int index = selectedIndexes.indexOf(deleted);
                        // Unticked positions are marked -1 instead of removed, so list indexes
                        // stay fixed while the shifting pass runs.
                        selectedIndexes.set(index, -1);
                    }
                }
                // Each kept selection is lowered by the number of removed positions before it. For
                // example, selections [1, 3, 5] with positions 0 and 3 removed become [1, -1, 5],
                // then [0, -1, 3], then [0, 3].
                for (int i = selectedIndexes.size() - 1; i >= 0; i--) {
                    int selectedIndex = selectedIndexes.get(i);
                    int lessCounter = 0;
                    for (int j = 0; j < positions.size(); j++) {
                        lessCounter = positions.get(j) < selectedIndex ? lessCounter + 1 : lessCounter;
                    }
                    // Marked entries are left alone: no position is below -1, and the >= 0 test
                    // guards them anyway.
                    if (lessCounter > 0 && selectedIndexes.get(i) >= 0) {
                        selectedIndexes.set(i, selectedIndex - lessCounter);
                    }
                }
                for (int i = selectedIndexes.size() - 1; i >= 0; i--) {
                    if (selectedIndexes.get(i).equals(-1)) {
                        selectedIndexes.remove(i);
                    }
                }
                // Check icons are hidden while entries are removed; the edit-mode block at the end
                // shows them again.
                if (contactCount > 0) {
                    for (int i = 0; i < 12; i++) {
                        ImageView deleteIcon = (ImageView) findView(deleteIconIds[i]);
                        if (deleteIcon != null && i < contactCount) {
                            deleteIcon.setVisibility(View.GONE);
                            deleteIcon.setImageResource(R.drawable.check);
                        }
                    }
                }
            }
        }
        // Removing from the highest position down keeps the lower positions valid. deleted is an
        // int, so remove drops the entry by index rather than by value, and the table row goes
        // first.
        for (int i = positions.size() - 1; i >= 0; i--) {
            int deleted = positions.get(i);
            deleteContact(contacts.get(deleted));
            contacts.remove(deleted);
        }
        positions.clear();
        // The first free slot moves up by the number of contacts removed.
        contactCount = contacts.size();
        if (forceUpdate) {
            mHandler.obtainMessage(3).sendToTarget();
        } else {
            refreshContactImages();
            fillEmptySlots();
        }

        // In edit mode the surviving selections get the ticked icon, the title shows their count
        // and the add slot stays hidden. With no contacts left, the page falls back to the empty
        // state, which also ends edit mode.
        if (editMode) {
            if (contactCount > 0) {
                for (int i = 0; i < 12; i++) {
                    ImageView deleteIcon = (ImageView) findView(deleteIconIds[i]);
                    if (deleteIcon != null && i < contactCount) {
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteIcon.setImageResource(R.drawable.check);
                    }
                }
                for (int i = 0; i < selectedIndexes.size(); i++) {
                    int deleted = selectedIndexes.get(i);
                    ImageView icon = (ImageView) findView(deleteIconIds[deleted]);
                    icon.setImageResource(R.drawable.check_selected);
                }
                TextView titleText = (TextView) findView(R.id.dialog_title);
                titleText.setText(title + '(' + selectedIndexes.size() + ')');
                if (contactCount >= 0 && contactCount < 12) {
                    setSlotState(contactCount, false);
                }
            } else {
                this.showEmptyState();
            }
        }
    }

    /**
     * Deletes the row by the contact's own table id, not the raw contact id; the caller removes
     * the list entry.
     */
    private static void deleteContact(ContactInfo info) {
        ContentResolver cr = mContext.getContentResolver();
        Uri contactUri = ContactsTable.buildContactUri(info.id, false);
        cr.delete(contactUri, null, null);
    }

    /**
     * Redraws the photo and name of each filled slot from contacts, leaving the slots past the
     * list to fillEmptySlots. A failure on one slot is logged and the loop moves on to the next.
     */
    final void refreshContactImages() {
        for (int i = 0; i < this.contacts.size(); i++) {
            try {
                ImageView img = (ImageView)findView(photoViewIds[i]);
                TextView text = (TextView)findView(nameViewIds[i]);
                byte[] image = contacts.get(i).photo;
                if (image == null) {
                    Drawable defaultIcon = mContext.getResources().getDrawable(R.drawable.default_a_contact_icon);
                    img.setImageDrawable(defaultIcon);
                } else {
                    BitmapDrawable cropBmp = toRoundDrawable(image);
                    img.setImageDrawable(cropBmp);
                }
                text.setText(contacts.get(i).mName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes slot contactCount the visible add-contact entry and hides every slot after it.
     * Example: with 5 contacts, slot 5 shows the add entry and slots 6 to 11 are hidden. With
     * twelve contacts nothing changes.
     */
    final void fillEmptySlots() {
        if (this.contactCount < 12) {
            for (int index = this.contactCount; index < 12; index++) {
                if (index > this.contactCount) {
                    this.setSlotState(index, false);
                } else {
                    if (index == this.contactCount) {
                        ImageView img = (ImageView) findView(photoViewIds[index]);
                        TextView text = (TextView) findView(nameViewIds[index]);
                        img.setImageResource(R.drawable.default_photo_for_add_contact_for_adding_contact);
                        text.setText(R.string.add_new_contact);
                    }
                    this.setSlotState(index, true);
                }
            }
        }
    }

    /**
     * Rewrites each row's iconIndex to its list position so stored order matches the slots after
     * deletions; it issues one update per contact.
     */
    final void updateIconIndexes() {
        for (int i = 0; i < contacts.size(); i++) {
            ContactInfo info = contacts.get(i);
            ContentResolver cr = this.mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("iconIndex", i);
            cr.update(ContactsTable.buildContactUri(info.id, true), values, null, null);
        }
    }

    final void showEmptyState() {
        findView(R.id.do_not_have_a_contact).setVisibility(View.VISIBLE);
        // setEditMode runs before the selections are cleared; it hides the check icons and makes
        // slot contactCount visible and clickable again.
        setEditMode(false);
        findView(R.id.add_fav).setVisibility(View.GONE);
        selectedIndexes.clear();
        ((TextView)findView(R.id.dialog_title)).setText(title + "(" + 0 + ")");
    }

    public static boolean isSyncing() {
        return syncing;
    }

    /**
     * true means the page was detached and needs a sync on the next resume; false is written once
     * a sync ends.
     */
    private static void setDetachState(Context context, boolean paused) {
        SharedPreferences sPref = context.getSharedPreferences(
                "com.teltario.easylauncher.detach.ezmode.contacts.page",
                Context.MODE_PRIVATE);
        sPref.edit().putBoolean("key_detach_contacts_page", paused).apply();
    }

    /**
     * Lets code holding a fragment reference switch edit mode through the private setEditMode.
     */
    static void applyEditMode(ContactsPageFragment fragment, boolean enabled) {
        fragment.setEditMode(enabled);
    }

    /**
     * Deletes each ticked contact from the table and the list, then redraws the filled slots,
     * fills the rest and renumbers the stored iconIndex values. Example: ticks [4, 1, 7] are
     * sorted to [1, 4, 7] and removed as 7, 4, then 1, so earlier removals never shift later ones.
     * editMode and the check icons are left as they are.
     */
    static void deleteSelectedContacts(ContactsPageFragment fragment) {
        if (fragment.selectedIndexes.size() > 1) {
            Collections.sort(fragment.selectedIndexes);
        }
        for (int i = fragment.selectedIndexes.size() - 1; i >= 0; i--) {
            int selected = fragment.selectedIndexes.get(i);
            deleteContact(fragment.contacts.get(selected));
            // selected is an int, so this removes by index.
            fragment.contacts.remove(selected);
        }
        fragment.selectedIndexes.clear();
        ((TextView) fragment.findView(R.id.dialog_title)).setText(fragment.title + "(0)");
        fragment.contactCount = fragment.contacts.size();
        try {
            for (int i = 0; i < fragment.contacts.size(); i++) {
                ImageView img = (ImageView) fragment.findView(fragment.photoViewIds[i]);
                TextView text = (TextView) fragment.findView(fragment.nameViewIds[i]);
                byte[] image = fragment.contacts.get(i).photo;
                if (image == null) {
                    img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_a_contact_icon));
                } else {
                    img.setImageDrawable(fragment.toRoundDrawable(image));
                }
                text.setText(fragment.contacts.get(i).mName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.fillEmptySlots();
        fragment.updateIconIndexes();
    }

    /**
     * Walks the slots from last to first, removing contacts deleted from the address book and
     * refreshing those whose version changed. Going backwards keeps the indexes of the lower slots
     * not yet visited valid when removeContacts drops an entry.
     */
    static void refreshChangedContacts(ContactsPageFragment fragment) {
        if (fragment.contacts != null) {
            for (int i = fragment.contacts.size() - 1; i >= 0; i--) {
                String rawId = fragment.contacts.get(i).rawContactId;
                if (!isContactDeleted(rawId)) {
                    if (isVersionChanged(rawId, fragment.getContactVersion(i))) {
                        fragment.updateContact(rawId, i);
                    }
                } else {
                    fragment.removeContacts(null, true, rawId);
                }
            }
        }
    }

    /**
     * Does the sync work off the UI thread and clears syncing and the detach flag at the end.
     */
    static void syncContactDB(final ContactsPageFragment fragment) {
        if (fragment.contacts != null) {
            long startTime = System.currentTimeMillis();
            Log.d("ContactsPageFragment", "[syncContactDB] called");
            final ArrayList<Integer> deletedPositions = new ArrayList<Integer>();
            // Deleted positions are collected from the end and removed in a single call, on the UI
            // thread, as it changes the page. Version checks then run only on the contacts that
            // remain.
            for (int i = fragment.contacts.size() - 1; i >= 0; i--) {
                if (isContactDeleted(fragment.contacts.get(i).rawContactId)) {
                    deletedPositions.add(i);
                }
            }
            if (deletedPositions.size() > 0) {
                FutureTask<Void> removal = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                        fragment.removeContacts(deletedPositions, true, null);
                    }
                }, null);
                fragment.mHandler.post(removal);
                try {
                    // get blocks the sync thread until the UI thread has run removeContacts, so
                    // the version pass below sees the shortened list and never reads it while it
                    // changes.
                    removal.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = fragment.contacts.size() - 1; i >= 0; i--) {
                String rawId = fragment.contacts.get(i).rawContactId;
                // Deletion is checked again here because a contact can vanish between the two
                // passes; such a contact is skipped rather than removed.
                if (!isContactDeleted(rawId) && isVersionChanged(rawId, fragment.getContactVersion(i))) {
                    fragment.updateContact(rawId, i);
                }
            }
            Log.d("ContactsPageFragment",
                    "Time spent in syncContactDB: " + (System.currentTimeMillis() - startTime) + "ms");
        } else {
            Log.d("ContactsPageFragment", "mCustScreenContacts is null when calling syncContactDB");
        }
        // Both branches reach this reset, so onResume may start a later sync.
        syncing = false;
        setDetachState(mContext, false);
    }

    public final void startSync() {
        // syncing is set before the thread starts, so an onResume running meanwhile sees it and
        // does not start another sync.
        syncing = true;
        new Thread(new SyncRunnable(this)).start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        long timeSpent = System.currentTimeMillis();
        boolean isDetached = mContext.getSharedPreferences("com.teltario.easylauncher.detach.ezmode.contacts.page",
                Context.MODE_PRIVATE)
                .getBoolean("key_detach_contacts_page", false);
        boolean readContactsPermissionGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
        // A sync starts only when the page has been detached since the last sync, contacts can be
        // read and no sync is running.
        if ((isDetached && readContactsPermissionGranted && !syncing)) {
            startSync();
        }

        final SharedPreferences previewPref = mContext.getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        // The default colour string comes from resources; Color.parseColor throws on a malformed
        // saved value.
        String savedColor = previewPref.getString("COLOR", getResources().getString(R.string.freecolor));
        headerLayout.setBackgroundColor(Color.parseColor(savedColor));
        String allAppKey = "allapp_button_state";
        String deleteKey = "delete_btn_state";

        // The gray preset uses its own pair of background keys for the buttons and the title.
        if (savedColor.equals(getResources().getString(R.string.freecolor_gray))) {
            allAppKey = "allapp_button_state_gray";
            deleteKey = "delete_btn_state_gray";
        }

        LoaderCustom.applyButtonBackground(mContext, emptyLayout, previewPref, "BUTTON_STATE_NEW", allAppKey);
        LoaderCustom.applyButtonBackground(mContext, findView(R.id.edit_btn), previewPref, "BUTTON_STATE_NEW", allAppKey);
        LoaderCustom.applyButtonBackground(mContext, findView(R.id.dialog_title), previewPref, "DEL_BUTTON_STATE_NEW", deleteKey);

        timeSpent = System.currentTimeMillis() - timeSpent;
        Log.d("ContactsPageFragment", "Time spent in ContactsPage onResume: " + timeSpent + "ms");
    }

    /**
     * Reads the version column of raw contact rawId, which the contacts provider raises whenever
     * the raw contact or its data changes. Null comes back when no row matches or the query gives
     * no cursor; with several rows the last wins.
     */
    private static String getRawContactVersion(String rawId) {
        String selection = ContactsContract.RawContacts._ID + " = " + rawId;
        String newVersion = null;
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    newVersion = cursor.getString(cursor.getColumnIndex("version"));
                }
            } finally {
                cursor.close();
            }
        }
        return newVersion;
    }

    /**
     * Shows check icons on the filled slots while editing and hides them otherwise, each reset to
     * unticked. The add-contact slot at contactCount is hidden and unclickable while editing.
     */
    private void setEditMode(boolean enabled) {
        this.editMode = enabled;
        if (contactCount > 0) {
            for (int i = 0; i < 12; i++) {
                ImageView deleteIcon = (ImageView) findView(deleteIconIds[i]);
                if (deleteIcon != null && i < contactCount) {
                    deleteIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    deleteIcon.setImageResource(R.drawable.check);
                }
            }
        }
        if (contactCount >= 0 && contactCount < 12) {
            setSlotState(contactCount, !enabled);
        }
    }

    public final void cancelEdit() {
        // Leaving edit mode goes through showEmptyState, which also clears the selections and
        // resets the title.
        if (this.editMode) {
            showEmptyState();
        }
    }

    /**
     * A missing permission opens PermissionDialogFragment with the request code, the permission, a
     * title and message chosen for READ_CONTACTS or CALL_PHONE (empty for any other), and
     * show_allow. A permission already granted goes straight to handlePermissionGranted.
     */
    public final void requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permissionList = new ArrayList<String>();
            permissionList.add(permission);
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissionList.get(0));
            boolean isOneTimeDenied = isPermissionDeniedOnce(mContext, permissionList.get(0));
            // show_allow is false only when no rationale is due and a denial was recorded before.
            // Example: rationale false and denied-once true give false; rationale false with no
            // recorded denial gives true.
            boolean showAllow = showRationale || !isOneTimeDenied;
            String title = "";
            String message = "";
            if (permissionList.get(0).equals(Manifest.permission.READ_CONTACTS)) {
                title = getResources().getString(R.string.request_contact_dialog_title);
                message = getResources().getString(R.string.request_contact_dialog_message);
            } else if (permissionList.get(0).equals(Manifest.permission.CALL_PHONE)) {
                title = getResources().getString(R.string.request_makeCall_dialog_title);
                message = getResources().getString(R.string.request_makeCall_dialog_message);
            }
            Bundle requestBundle = new Bundle();
            requestBundle.putInt("request_code", requestCode);
            requestBundle.putBoolean("show_allow", showAllow);
            requestBundle.putStringArrayList("permissions", permissionList);
            requestBundle.putString("title", title);
            requestBundle.putString("message", message);
            PermissionDialogFragment dialog = new PermissionDialogFragment();
            dialog.setArguments(requestBundle);
            dialog.show(getActivity().getFragmentManager(),
                    "PermissionDirectDialog");
        } else {
            handlePermissionGranted(permission);
        }
    }

    /**
     * READ_CONTACTS opens the LoaderContacts picker with request code 0, whose result
     * onActivityResult handles. CALL_PHONE dials pendingCallNumber with ACTION_CALL and clears it,
     * or only logs when no number is waiting.
     */
    private void handlePermissionGranted(String permission) {
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            Intent intent = new Intent(mContext, LoaderContacts.class);
            intent.putExtra("call_contacts", true);
            startActivityForResult(intent, 0);
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            if (!pendingCallNumber.equals("")) {
                Intent intent = new Intent("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + pendingCallNumber));
                startActivity(intent);
                pendingCallNumber = "";
            } else {
                Log.d("ContactsPageFragment", "get invalide mCallPhoneNumber when calling handleNextTask");
            }
        }
    }

    /**
     * Returns the stored deny-once marker for READ_CONTACTS or CALL_PHONE; any other permission
     * gives false.
     */
    private static boolean isPermissionDeniedOnce(Context context, String permission) {
        SharedPreferences sp = context.getSharedPreferences("com.teltario.easylauncher.runtime_permission",
                Context.MODE_PRIVATE);
        boolean isRead = false;
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            isRead = sp.getBoolean("key_read_contacts_permission_deny_one_time", false);
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            isRead = sp.getBoolean("key_call_phone_permission_deny_one_time", false);
        }
        return isRead;
    }

    /**
     * Sets the deny-once marker for the permission; nothing in this class clears it again.
     */
    private static void markPermissionDenied(Context context, String permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.teltario.easylauncher.runtime_permission",
                Context.MODE_PRIVATE).edit();
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            editor.putBoolean("key_read_contacts_permission_deny_one_time", true).apply();
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            editor.putBoolean("key_call_phone_permission_deny_one_time", true).apply();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first permission and the first grant result are read. Code 0 runs its own
        // branch and then continues into case 1, so a granted code 0 opens the picker and also
        // starts a sync; code 1 only syncs. The first denial records the deny-once marker.
        switch (requestCode) {
            case 0:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && permissions.length > 0) {
                    handlePermissionGranted(permissions[0]);
                } else {
                    if ( permissions.length > 0 && !(isPermissionDeniedOnce(mContext, permissions[0])) ) {
                        markPermissionDenied(mContext, permissions[0]);
                    }
                }
                // falls through
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && permissions.length > 0) {
                    // A grant clears the auto-sync flag before the sync starts.
                    saveAutoSyncFlag(mContext, false);
                    startSync();
                } else {
                    if ( permissions.length > 0 && !(isPermissionDeniedOnce(mContext, permissions[0])) ) {
                        markPermissionDenied(mContext, permissions[0]);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the flag written by saveAutoSyncFlag; it is false when the flag was never set.
     */
    public static boolean isAutoSyncEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.teltario.easylauncher.runtime_permission",
                Context.MODE_PRIVATE);
        return sp.getBoolean("key_auto_sync_contacts_for_permission_case", false);
    }
}
