/*
 * Exercises the main page's shortcut slots: launching an app, adding one through the app picker,
 * deleting in edit mode, and the icon shown when an app's own icon resource is missing. Each test
 * starts from a home screen built by Device.home over the four default apps. Slot views and labels
 * are found by the names slot_<n> and label_<n>. Stored rows are read back through the favorites
 * URI that does not notify, so the checks themselves start no reloads.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Built afresh for each test by setUp. The icon test replaces it with a restarted activity.
     */
    private AsusEasyLauncherActivity activity;

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
        activity = Device.home();
    }

    /**
     * The slot number becomes part of the view id's name, so slot 5 reads label_5.
     */
    private String label(int slot) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier("label_" + slot, "id", activity.getPackageName())))
                .getText().toString();
    }

    private View slot(int slot) {
        return activity.findViewById(activity.getResources().getIdentifier("slot_" + slot, "id", activity.getPackageName()));
    }

    @Test
    public void aShortcutLaunchesItsAppAndAFailedLaunchShowsANote() {
        slot(1).performClick();
        Intent launched = shadowOf(Device.context()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), launched.getComponent());

        // From here Robolectric refuses to start an activity that does not resolve. Removing the
        // messaging activity makes slot 2's launch fail, and the launcher shows the
        // note_untraceable toast.
        shadowOf(Device.context()).checkActivities(true);
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("com.android.messaging",
                "com.android.messaging.ui.conversationlist.ConversationListActivity"));
        slot(2).performClick();
        assertEquals(activity.getString(R.string.note_untraceable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddSlotPicksAnAppAndStoresItWithTheNextId() {
        // The four default apps fill slots 1 to 4, so slot 5 is the first empty one and shows Add.
        assertEquals("Add", label(5));
        slot(5).performClick();
        // Add opens LoaderCustom for a result, in select mode, and passes the four apps already on
        // the page so it knows them.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoaderCustom.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("select_apps", false));
        ArrayList onPage = picker.intent.getParcelableArrayListExtra("customized_apps_list");
        assertEquals(4, onPage.size());

        Intent result = new Intent().putExtra("selected_app_package_name", "com.android.messaging")
                .putExtra("selected_app_class_name", "com.android.messaging.ui.conversationlist.ConversationListActivity");
        // Returning the chosen component fills slot 5 with Messages and moves Add on to slot 6.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals("Messages", label(5));
        assertEquals("Add", label(6));
        // Slot 5 is stored as iconIndex 4, because the index counts from zero. The main page is
        // stored as screen 0, although it is pager item 1.
        try (Cursor row = activity.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, "iconIndex=4 AND packageName=?",
                new String[]{"com.android.messaging"}, null)) {
            assertTrue(row.moveToFirst());
            // Id 6 is the next id after the highest one stored.
            assertEquals(6, row.getLong(row.getColumnIndex("_id")));
            assertEquals(0, row.getInt(row.getColumnIndex("screen")));
        }
    }

    @Test
    public void editModeMarksCountsAndDeletesTheMarkedOnDone() {
        activity.findViewById(R.id.menu_button).performClick();
        // Slot 1 is marked, and slot 2 is clicked twice so it is marked and then unmarked. That
        // leaves one mark, so the button reads Delete(1).
        slot(1).performClick();
        slot(2).performClick();
        slot(2).performClick();
        TextView delete = (TextView) activity.findViewById(R.id.delDoneBtn);
        assertEquals("Delete(1)", delete.getText().toString());
        // Done deletes Phone from slot 1, the remaining shortcuts move up, slot 4 becomes Add and
        // three rows remain. Edit mode stays open.
        delete.performClick();
        assertEquals("Messages", label(1));
        assertEquals("Add", label(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_mode).getVisibility());
        try (Cursor rows = activity.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, null, null, null)) {
            assertEquals(3, rows.getCount());
        }

        activity.findViewById(R.id.menu_button).performClick();
        slot(1).performClick();
        // Cancel drops the mark on slot 1 and leaves edit mode without deleting, so Messages stays
        // in slot 1.
        activity.findViewById(R.id.delCancelBtn).performClick();
        assertFalse(((MainPageFragment) activity.getFragment(1)).editMode);
        assertEquals(View.GONE, activity.findViewById(R.id.edit_mode_done_button).getVisibility());
        assertEquals("Messages", label(1));

        activity.findViewById(R.id.menu_button).performClick();
        // Slot 2, now Calculator, is marked, and then Messages in slot 1 is uninstalled. Done
        // removes both, which leaves Settings first.
        slot(2).performClick();
        Device.uninstall("com.android.messaging");
        delete.performClick();
        assertEquals("Settings", label(1));
    }

    @Test
    public void anAppWhoseIconResourceIsMissingShowsThePackageManagersIcon() {
        Device.install("org.notes", "org.notes.Notes", "Notes");
        // The activity's icon is set to an id the resources do not hold. Slot 5 must still show a
        // drawable, the one the package manager supplies.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.notes", "org.notes.Notes")).icon = 0x7f0fffff;
        // Id 9 on screen 0 at iconIndex 4 is the main page's fifth slot. The restart that follows
        // loads it from the table.
        Device.favorite(9, "org.notes", "org.notes.Notes", 0, 4);
        activity = Device.home();
        assertEquals("Notes", label(5));
        assertNotNull(((ImageView) activity.findViewById(R.id.icon_5)).getDrawable());
    }
}
