/*
 * Checks that package broadcasts keep the home pages, the favorites table and the all-apps list in
 * step: an uninstall, an install, a disabled activity, and an external app that stays listed
 * although it is not installed. Device.uninstall and Device.broadcast hand the package intent
 * straight to the registered receivers and then idle, so the assertions that follow already see
 * the updated state. rows counts one package's favorites, read through the URI that does not
 * notify.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
    }

    private static int rows(String packageName) {
        try (Cursor rows = Device.context().getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, "packageName=?",
                new String[]{packageName}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void anUninstalledAppLeavesThePagesTheTableAndTheListAndANewOneJoinsTheList() {
        // A second Phone shortcut on stored screen 1, the first customized page, which is pager
        // item 2.
        Device.favorite(50, "com.android.dialer", "com.android.dialer.DialtactsActivity", 1, 0);
        AsusEasyLauncherActivity home = Device.home();
        home.findViewById(R.id.menu_all_apps).performClick();
        // The intent that the all-apps button started is used to build LoaderCustom, so the list
        // lives beside the home activity.
        LoaderCustom screen = Robolectric.buildActivity(LoaderCustom.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Device.idle();
        assertTrue(Device.labels(screen).contains("Phone"));

        // Uninstalling removes both Phone rows. The main page moves Messages into slot 1, and the
        // customized page's first slot falls back to Add.
        Device.uninstall("com.android.dialer");
        assertEquals(0, rows("com.android.dialer"));
        assertEquals("Messages", ((TextView) home.findViewById(R.id.label_1)).getText().toString());
        home.pager.setCurrentItem(2);
        CustomizedPageFragment page = (CustomizedPageFragment) home.getFragment(2);
        assertEquals("Add", ((TextView) page.findView(R.id.shortcut1_name)).getText().toString());
        // The list stays sorted by label, and Phone is gone from it.
        assertEquals("Calculator, Easy Launcher, Messages, Remote help, Settings, ", Device.labels(screen));

        Device.install("org.notes", "org.notes.Notes", "Notes");
        // Installing alone does not list Notes. The ACTION_PACKAGE_ADDED broadcast does, and Notes
        // goes into its sorted place.
        Device.broadcast(Intent.ACTION_PACKAGE_ADDED, "org.notes");
        assertEquals("Calculator, Easy Launcher, Messages, Notes, Remote help, Settings, ", Device.labels(screen));
    }

    @Test
    public void aDisabledAppLeavesTheMainPage() {
        AsusEasyLauncherActivity home = Device.home();
        Device.context().getPackageManager().setComponentEnabledSetting(new ComponentName("com.android.messaging",
                        "com.android.messaging.ui.conversationlist.ConversationListActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Disabling only the activity, then sending PACKAGE_CHANGED, deletes Messages' rows.
        // Calculator moves up from slot 3 to slot 2.
        Device.broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.android.messaging");
        assertEquals(0, rows("com.android.messaging"));
        assertEquals("Calculator", ((TextView) home.findViewById(R.id.label_2)).getText().toString());
    }

    @Test
    public void anExternalAppIsListedAndItsShortcutKeptThoughNotInstalled() {
        // Id 60 on stored screen 2 shows on pager item 3.
        Device.favorite(60, "com.example.remotehelp", "com.example.remotehelp.MainActivity", 2, 0);
        AsusEasyLauncherActivity home = Device.home();
        home.pager.setCurrentItem(3);
        CustomizedPageFragment page = (CustomizedPageFragment) home.getFragment(3);
        assertEquals("Remote help", ((TextView) page.findView(R.id.shortcut1_name)).getText().toString());
        // Removing another package runs the cleanup, yet the external app's row is kept.
        Device.uninstall("com.android.messaging");
        assertEquals(1, rows("com.example.remotehelp"));

        home.findViewById(R.id.menu_all_apps).performClick();
        LoaderCustom screen = Robolectric.buildActivity(LoaderCustom.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Device.idle();
        ListView list = ((AppListFragment) screen.getFragmentManager().findFragmentById(R.id.top_bar)).getListView();
        // With Messages uninstalled the sorted list is Calculator, Easy Launcher, Phone, Remote
        // help, Settings, so index 3 is Remote help.
        AppItem external = (AppItem) list.getAdapter().getItem(3);
        assertEquals("Remote help", external.getLabel());
        assertTrue(external.mExternal);
        // Reloading the label through a null package manager keeps the external item's stored
        // label.
        external.loadLabel(null);
        assertEquals("Remote help", external.getLabel());
    }
}
