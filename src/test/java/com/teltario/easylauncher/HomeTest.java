/*
 * Tests the home activity's pages, page indicators, edit mode, clock and analytics. Before each
 * test, setUp registers the launcher and contacts providers, as a process start would, and
 * installs the four apps of Device.DEFAULT_APPS. Most tests then take the activity from
 * Device.home, which lets a first start store the default favorites and returns a second start.
 * Tests read the activity's own fields (pager, currentPage, pageIndicators) and find views by id,
 * and they call Device.idle after any step whose work finishes on other threads.
 */
package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
    }

    /**
     * Looks up the id page_indicator_<i> by name at run time, so i = 3 finds page_indicator_3. It
     * then returns the resource id its drawable was created from, which the tests compare with
     * page_indicator_on and page_indicator_off.
     */
    private static int indicator(AsusEasyLauncherActivity activity, int i) {
        return shadowOf(((ImageView) activity.findViewById(activity.getResources().getIdentifier(
                "page_indicator_" + i, "id", activity.getPackageName()))).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOnTheMainPageWithItsFivePages() {
        AsusEasyLauncherActivity activity = Device.home();
        // With voice calling available there are five pages: contacts at item 0, the main page at
        // 1 where the pager opens, and customized pages after them. Item 4 reports screen number
        // 4.
        assertEquals(5, activity.pager.getAdapter().getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(activity.getFragment(0) instanceof ContactsPageFragment);
        assertTrue(activity.getFragment(1) instanceof MainPageFragment);
        assertEquals(4, ((CustomizedPageFragment) activity.getFragment(4)).getScreenNumber());
        // Phone is the dialer that setUp installed, shown in the main page's first slot by the
        // stored default favorites.
        assertEquals("Phone", ((TextView) activity.findViewById(R.id.label_1)).getText().toString());
    }

    @Test
    public void withoutVoiceTheMainPageComesFirstAndThereIsNoContactsPage() {
        // Voice capability is turned off before any activity is built, so the layout is chosen
        // without the contacts page.
        shadowOf((TelephonyManager) Device.context().getSystemService(Context.TELEPHONY_SERVICE)).setVoiceCapable(false);
        Device.boot();
        // A first start built directly rather than through Device.home, followed by idle so the
        // pages finish loading.
        AsusEasyLauncherActivity activity = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        Device.idle();
        assertEquals(4, activity.pager.getAdapter().getCount());
        assertTrue(activity.getFragment(0) instanceof MainPageFragment);
        // Indicator 0 belongs to the missing contacts page and is hidden.
        assertEquals(View.GONE, activity.pageIndicators[0].getVisibility());
        activity.pager.setCurrentItem(2);
        assertEquals(2, activity.currentPage);
        // The indicators keep the five-page numbering, so pager item 2 here lights indicator 3. In
        // the voiced layout item 2 would light indicator 2.
        assertEquals(R.drawable.page_indicator_on, indicator(activity, 3));
    }

    @Test
    public void swipingMovesTheIndicatorAndHomeReturnsToTheMainPage() {
        AsusEasyLauncherActivity activity = Device.home();
        // With the contacts page present, pager item 3 lights indicator 3 and indicator 1 goes
        // dark.
        activity.pager.setCurrentItem(3);
        assertEquals(3, activity.currentPage);
        assertEquals(R.drawable.page_indicator_on, indicator(activity, 3));
        assertEquals(R.drawable.page_indicator_off, indicator(activity, 1));
        // An ACTION_MAIN intent delivered to the running activity sends the pager back to the main
        // page, item 1.
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(R.drawable.page_indicator_on, indicator(activity, 1));
    }

    @Test
    public void backLeavesEditModeOnTheCurrentPage() {
        AsusEasyLauncherActivity activity = Device.home();
        // The menu button puts the main page into edit mode.
        activity.findViewById(R.id.menu_button).performClick();
        MainPageFragment main = (MainPageFragment) activity.getFragment(1);
        assertTrue(main.editMode);
        // Back while editing only leaves edit mode. The activity keeps running and the menu button
        // shows again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.editMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_button).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theClockFollows12And24HourTimeOnTimeBroadcasts() {
        AsusEasyLauncherActivity activity = Device.home();
        // Stores 24-hour time in system settings. The clock reads it only after the broadcast
        // below.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        Device.broadcast(Intent.ACTION_TIME_CHANGED);
        Calendar now = Calendar.getInstance();
        String minute = String.format("%02d", now.get(Calendar.MINUTE));
        // The hour is not padded and the minute is: 9:05 in the morning shows "9:05", and the
        // AM/PM label is hidden.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + minute, ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.am_pm).getVisibility());

        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        // TIME_TICK, the once-a-minute broadcast, also redraws the clock and picks up the 12-hour
        // setting.
        Device.broadcast(Intent.ACTION_TIME_TICK);
        // Calendar.HOUR is 0 at noon and at midnight, which the clock shows as 12. So 12:30 gives
        // HOUR 0 and an expected "12:30".
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        assertEquals(hour + ":" + minute, ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.am_pm).getVisibility());
        assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", ((TextView) activity.findViewById(R.id.am_pm_view)).getText().toString());
    }

    @Test
    public void analyticsRunOnlyWhileTheSettingIsOn() throws InterruptedException {
        // The asus_analytics setting is not set yet, so this start opens no Flurry session.
        ActivityController<AsusEasyLauncherActivity> off = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup();
        assertFalse(FlurryAgent.isSessionActive());
        // The first activity is stopped before the setting changes, so the next start reads the
        // new value.
        off.pause().stop();
        Settings.System.putInt(off.get().getContentResolver(), "asus_analytics", 1);
        ActivityController<AsusEasyLauncherActivity> on = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup();
        assertTrue(FlurryAgent.isSessionActive());
        // Stopping the second activity does not end the session at once.
        on.pause().stop();
        // Flurry closes the session once its continue-session time, 10 s, has passed.
        for (int i = 0; i < 150 && FlurryAgent.isSessionActive(); i++) {
            // Polls every 100 ms, at most 150 times, which is about 15 s.
            Thread.sleep(100);
        }
        assertFalse(FlurryAgent.isSessionActive());
    }
}
