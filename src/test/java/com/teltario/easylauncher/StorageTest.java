/*
 * Tests the launcher's content provider and the AppAvailability helpers directly. setUp only
 * registers the providers, and each test installs whatever apps it needs. packages joins the
 * favorites' package names, ordered by iconIndex and separated by spaces, so the contents of the
 * whole table compare as one string.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Device.boot();
        resolver = Device.context().getContentResolver();
    }

    private String packages() {
        StringBuilder found = new StringBuilder();
        try (Cursor rows = resolver.query(FavoritesTable.favoritesUriNoNotify, null, null, null, "iconIndex ASC")) {
            while (rows.moveToNext()) {
                found.append(rows.getString(rows.getColumnIndex("packageName"))).append(' ');
            }
        }
        return found.toString().trim();
    }

    @Test
    public void rowsByIdAreReadWrittenAndDeletedAndOnlyNotifyWhenAsked() {
        // The count is kept in an array so the anonymous observer can change it. The observer
        // watches the favorites URI and every URI under it.
        final int[] changes = {0};
        resolver.registerContentObserver(Uri.parse("content://com.teltario.easylauncher.settings/favorites"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes[0]++;
                    }
                });
        Device.favorite(7, "a.b", "a.b.C", 2, 0);
        ContentValues quiet = new ContentValues();
        quiet.put("_id", 8);
        quiet.put("packageName", "d.e");
        quiet.put("className", "d.e.F");
        quiet.put("iconIndex", 1);
        resolver.insert(FavoritesTable.favoritesUriNoNotify, quiet);
        // Device.favorite inserts through CONTENT_URI and notifies once. The insert through
        // favoritesUriNoNotify does not, so the count stays at 1.
        assertEquals(1, changes[0]);
        // The second argument of buildFavoriteUri chooses whether changes notify. A query by id 8
        // returns just that row.
        try (Cursor row = resolver.query(FavoritesTable.buildFavoriteUri(8, false), null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("d.e.F", row.getString(row.getColumnIndex("className")));
        }
        ContentValues moved = new ContentValues();
        moved.put("iconIndex", 5);
        // Moving id 7 to iconIndex 5 with notification on gives the second change. It also orders
        // d.e (1) before a.b (5).
        assertEquals(1, resolver.update(FavoritesTable.buildFavoriteUri(7, true), moved, null, null));
        assertEquals(2, changes[0]);
        assertEquals("d.e a.b", packages());
        assertEquals(1, resolver.delete(FavoritesTable.buildFavoriteUri(8, false), null, null));
        // Id 8 is already gone, so this delete removes nothing and, even with notification on, the
        // count stays at 2.
        assertEquals(0, resolver.delete(FavoritesTable.buildFavoriteUri(8, true), null, null));
        assertEquals(2, changes[0]);
        assertEquals("a.b", packages());
        assertEquals("vnd.android.cursor.item/favorites", resolver.getType(FavoritesTable.buildFavoriteUri(7, true)));
    }

    @Test
    public void theFirstRunStoresTheDefaultFavoritesWithAFallbackAndLaterStartsReadThem() {
        Device.installDefaultApps();
        // Only the default apps are installed. Device.home waits for the first run to store its
        // favorites and then starts a second time.
        AsusEasyLauncherActivity activity = Device.home();
        // The camera is not installed, so the first installed default app takes its place; the
        // gallery has no app left to fall back to and is dropped.
        assertEquals("com.android.dialer com.android.messaging com.android.calculator2 com.android.settings", packages());
        assertEquals("Calculator", ((TextView) activity.findViewById(R.id.label_3)).getText().toString());
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.label_4)).getText().toString());
        // The first run removes its LAUNCHER_DEF_LAYOUT flag, which is the key Device.home's wait
        // loop watches.
        assertFalse(Device.context().getSharedPreferences("com.teltario.easylauncher.prefs", 0).contains("LAUNCHER_DEF_LAYOUT"));
    }

    @Test
    public void idsCountOnFromTheHighestStored() {
        Device.favorite(41, "a.b", "a.b.C", 0, 0);
        ContentValues contact = new ContentValues();
        contact.put("_id", 9);
        contact.put("name", "Ann");
        resolver.insert(ContactsTable.CONTENT_URI, contact);
        // Setting up the provider again creates a new one, which reads the highest ids stored so
        // far. Favorite 41 gives 42 and then 43, and contact 9 gives 10.
        Robolectric.setupContentProvider(LauncherProvider.class, "com.teltario.easylauncher.settings");
        assertEquals(42, AppAvailability.getInstance().generateNewId());
        assertEquals(43, AppAvailability.getInstance().generateNewId());
        assertEquals(10, AppAvailability.getInstance().generateContactId());
    }

    @Test
    public void aShortcutWhoseActivityIsGoneIsMarkedAndDeletedFromItsScreen() {
        Device.install("x.y", "x.y.Main", "Xy");
        // x.y.Main is installed but x.y.Gone is not, so the shortcut at iconIndex 1 has no
        // activity.
        Device.favorite(1, "x.y", "x.y.Main", 0, 0);
        Device.favorite(2, "x.y", "x.y.Gone", 0, 1);
        ArrayList shortcuts = new ArrayList();
        AppAvailability.loadShortcuts(Device.context(), 0, shortcuts, 9);
        AppAvailability.checkShortcuts(Device.context(), shortcuts);
        // With limit 9, index 1 is reported. With limit 1 it is not, so only indexes below the
        // limit count. Screen 2 has no shortcuts and reports none.
        assertEquals("[1]", AppAvailability.getDeleteIndexes(Device.context(), 0, 9).toString());
        assertTrue(AppAvailability.getDeleteIndexes(Device.context(), 0, 1).isEmpty());
        assertTrue(AppAvailability.getDeleteIndexes(Device.context(), 2, 9).isEmpty());

        // Starting the home screen deletes the dead shortcut from screen 0. Only x.y's row
        // remains, and slot 2 shows Add.
        AsusEasyLauncherActivity activity = Device.home();
        assertEquals("x.y", packages());
        assertEquals("Add", ((TextView) activity.findViewById(R.id.label_2)).getText().toString());
    }
}
