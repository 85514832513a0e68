/*
 * Drives the all-apps screen, LoaderCustom, as the home activity opens it. The main page's
 * all-apps button opens it for browsing and launching, and a page's add slot opens it in select
 * mode, where the pick is returned as a result. Each test boots a fresh device with the default
 * apps, and label lists are compared as one comma-joined string in list order. The theme and
 * feedback tests go through the screen's overflow popup menu, then read back shared preferences,
 * background colours and a log line.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    private AsusEasyLauncherActivity home;

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
        home = Device.home();
    }

    /** The all-apps screen as the main page's all-apps button (or a page's add slot) opens it. */
    private LoaderCustom open(View button) {
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The started intent is replayed into a real LoaderCustom so that extras such as select
        // mode carry over. Idling lets the app list load before the caller reads it.
        LoaderCustom screen = Robolectric.buildActivity(LoaderCustom.class, intent).setup().get();
        Device.idle();
        return screen;
    }

    private static void tap(LoaderCustom screen, String label) {
        // The app list lives in the fragment found under the top_bar id, and the loop clicks every
        // row whose label matches, not just the first one.
        ListView list = ((AppListFragment) screen.getFragmentManager().findFragmentById(R.id.top_bar)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppItem) list.getAdapter().getItem(i)).getLabel().equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void listsEveryAppByLabelAndLaunchesOrExplainsAnExternalOne() {
        LoaderCustom screen = open(home.findViewById(R.id.menu_all_apps));
        // All six default apps are listed, sorted by label.
        assertEquals("Calculator, Easy Launcher, Messages, Phone, Remote help, Settings, ", Device.labels(screen));
        tap(screen, "Phone");
        assertEquals("com.android.dialer", shadowOf(Device.context()).getNextStartedActivity().getComponent().getPackageName());
        // Unlike Phone, tapping Remote help launches nothing and shows the unsupported-app toast
        // instead.
        tap(screen, "Remote help");
        assertEquals(screen.getString(R.string.unsupportedapp_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByLabelAndBackClosesSearchThenTheScreen() {
        LoaderCustom screen = open(home.findViewById(R.id.menu_all_apps));
        screen.findViewById(R.id.actionbar_search_loader).performClick();
        // Opening search hides the list container, shows the bottom bar, expands the static search
        // view and raises the keyboard.
        assertEquals(View.GONE, screen.findViewById(R.id.list_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_bar).getVisibility());
        assertFalse(LoaderCustom.searchView.isIconified());
        assertTrue(Device.keyboardShown());
        LoaderCustom.searchView.setQuery("T", false);
        // The filter ignores case: "T" matches the lower-case t in Calculator, Remote help and
        // Settings, but nothing in Phone, Messages or Easy Launcher.
        assertEquals("Calculator, Remote help, Settings, ", Device.labels(screen));
        LoaderCustom.searchView.setQuery("", false);
        // An empty query shows no rows, not the full list.
        assertEquals("", Device.labels(screen));
        // The first back key only leaves search and restores all six apps; the second back key
        // finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(LoaderCustom.searchActive);
        assertEquals(6, Device.labels(screen).split(", ").length);
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectModeLeavesOutThePagesAppsAndReturnsThePick() {
        // Slot 5 opens the screen in select mode, and only two labels remain there.
        LoaderCustom screen = open(home.findViewById(R.id.slot_5));
        assertEquals("Easy Launcher, Remote help, ", Device.labels(screen));
        tap(screen, "Remote help");
        // A pick returns RESULT_OK with the package and class names as extras, then finishes the
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.example.remotehelp", result.getStringExtra("selected_app_package_name"));
        assertEquals("com.example.remotehelp.MainActivity", result.getStringExtra("selected_app_class_name"));
        assertTrue(screen.isFinishing());
    }

    private static void menu(LoaderCustom screen, int item) {
        screen.findViewById(R.id.actionbar_more_loader).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void theThemeSwitchRecoloursThisScreenAtOnceAndThePagesOnResume() {
        LoaderCustom screen = open(home.findViewById(R.id.menu_all_apps));
        // The dropdown_green_item entry toggles the theme. The first tap saves the gray button and
        // setting-theme keys and recolours the top bar and header bar at once.
        menu(screen, R.id.dropdown_green_item);
        assertEquals("allapp_button_state_gray", screen.getSharedPreferences("ColorData", 0).getString("BUTTON_STATE_NEW", null));
        assertEquals("SettingTheme_gray", screen.getSharedPreferences("ColorData", 0).getString("SETTING_THEME_NEW", null));
        assertEquals(Color.parseColor("#9e9e9e"), ((ColorDrawable) screen.findViewById(R.id.top_bar).getBackground()).getColor());
        assertEquals(Color.parseColor("#616161"), ((ColorDrawable) screen.findViewById(R.id.header_bar).getBackground()).getColor());

        // The pages pick up the new theme only on resume, so onResume is called directly on the
        // main page, fragment 1.
        MainPageFragment main = (MainPageFragment) home.getFragment(1);
        main.onResume();
        assertEquals(Color.parseColor("#9e9e9e"), ((ColorDrawable) home.findViewById(R.id.main_page_layout).getBackground()).getColor());

        // A second tap switches back to the default button key and header colour.
        menu(screen, R.id.dropdown_green_item);
        assertEquals("allapp_button_state", screen.getSharedPreferences("ColorData", 0).getString("BUTTON_STATE_NEW", null));
        assertEquals(Color.parseColor("#3c8fa9"), ((ColorDrawable) screen.findViewById(R.id.header_bar).getBackground()).getColor());
    }

    @Test
    public void feedbackOpensWithTheForumTopicAndBottomBarColour() {
        LoaderCustom screen = open(home.findViewById(R.id.menu_all_apps));
        menu(screen, R.id.dropdown_white_item);
        // The feedback entry logs one line under the tag Feedback, holding the forum and topic
        // numbers and three ARGB colours; the test pins that whole line.
        assertEquals("forum 1 topic 1 colours #ff3c8fa9 #ffffffff #ff3c8fa9", ShadowLog.getLogsForTag("Feedback").get(0).msg);
    }
}
