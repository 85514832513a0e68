/*
 * Tests the customizable shortcut pages at pager positions 2 and 3, which keep their favorites by
 * screen in FavoritesTable. Position 3 writes screen 2, and position 2 shows screen 1. One test
 * adds a shortcut through the app picker in select mode, launches it, and checks that a new
 * activity reloads it on its own page only. The other seeds three favorites and walks through edit
 * mode: marking, counting, deleting, leaving by done or back, and deleting after a marked page's
 * app was uninstalled.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
    }

    private static View view(CustomizedPageFragment page, String name) {
        // Views are found by resource name, such as shortcut1_name, so slot numbers start at 1.
        return page.findView(page.getResources().getIdentifier(name, "id", page.getActivity().getPackageName()));
    }

    private static String name(CustomizedPageFragment page, int slot) {
        return ((TextView) view(page, "shortcut" + slot + "_name")).getText().toString();
    }

    private static CustomizedPageFragment page(AsusEasyLauncherActivity activity, int position) {
        activity.pager.setCurrentItem(position);
        return (CustomizedPageFragment) activity.getFragment(position);
    }

    @Test
    public void aShortcutAddedThroughThePickerLaunchesAndStaysOnItsOwnPage() {
        AsusEasyLauncherActivity activity = Device.home();
        CustomizedPageFragment page = page(activity, 3);
        assertEquals("Add", name(page, 1));
        // Tapping the counter container starts the app picker for a result with select_apps set,
        // and the test answers it the way the picker would.
        view(page, "shortcutCounterContainer").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra("select_apps", false));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_app_package_name", "com.android.settings")
                .putExtra("selected_app_class_name", "com.android.settings.Settings"));
        assertEquals("Settings", name(page, 1));
        assertEquals("Add", name(page, 2));
        // Exactly one row is stored for screen 2, the screen behind pager position 3.
        try (Cursor row = activity.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, "screen=2", null, null)) {
            assertEquals(1, row.getCount());
        }

        view(page, "shortcut1").performClick();
        assertEquals("com.android.settings", shadowOf(Device.context()).getNextStartedActivity().getComponent().getPackageName());

        // A new activity reloads from the table: the shortcut reappears at position 3 but not at
        // position 2.
        AsusEasyLauncherActivity restarted = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        Device.idle();
        assertEquals("Settings", name(page(restarted, 3), 1));
        assertEquals("Add", name(page(restarted, 2), 1));
    }

    @Test
    public void editModeMarksCountsAndDeletesTheSelectedOrLeavesWithDoneOrBack() {
        for (int i = 0; i < 3; i++) {
            // Seeds favorites with ids 100 to 102 for the first three default apps on screen 1, at
            // indexes 0 to 2, which appear as slots 1 to 3 at pager position 2.
            Device.favorite(100 + i, Device.DEFAULT_APPS[i][0], Device.DEFAULT_APPS[i][1], 1, i);
        }
        AsusEasyLauncherActivity activity = Device.home();
        CustomizedPageFragment page = page(activity, 2);
        assertEquals("Messages", name(page, 2));

        view(page, "delete_app_id").performClick();
        assertEquals(View.VISIBLE, view(page, "edit_mode_header").getVisibility());
        view(page, "shortcut1").performClick();
        TextView count = (TextView) page.findView(0x7f0f0096);
        // Marking slot 1 sets the count to Delete(1) and swaps that slot's image for the selected
        // mark.
        assertEquals("Delete(1)", count.getText().toString());
        assertEquals(0x7f020005, shadowOf(((ImageView) view(page, "shortcut1_img")).getDrawable()).getCreatedFromResId());
        // Deleting leaves edit mode and the rest shift up: Messages moves to slot 1, slot 3
        // becomes Add, and two rows remain for screen 1.
        count.performClick();
        assertFalse(page.mEditMode);
        assertEquals(View.VISIBLE, view(page, "shortcutCounterContainer").getVisibility());
        assertEquals("Messages", name(page, 1));
        assertEquals("Add", name(page, 3));
        try (Cursor rows = activity.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, "screen=1", null, null)) {
            assertEquals(2, rows.getCount());
        }

        view(page, "delete_app_id").performClick();
        // Done and back each leave edit mode without deleting anything.
        view(page, "main_edit_done").performClick();
        assertFalse(page.mEditMode);
        view(page, "delete_app_id").performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.mEditMode);
        assertEquals(View.GONE, view(page, "edit_mode_header").getVisibility());
        assertEquals("Messages", name(page, 1));

        view(page, "delete_app_id").performClick();
        view(page, "shortcut2").performClick();
        // Slot 2 is marked, then com.android.messaging is uninstalled before the delete is
        // confirmed. Afterwards slot 1 shows Add, so the page holds no shortcuts.
        Device.uninstall("com.android.messaging");
        count.performClick();
        assertEquals("Add", name(page, 1));
    }
}
