package com.teltario.easylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Device.boot();
        Device.installDefaultApps();
    }

    @Test
    public void opensOnTheMainPageWithItsFivePages() {
        AsusEasyLauncherActivity activity = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        Device.idle();
        assertEquals(5, activity.pager.getAdapter().getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(activity.getFragment(0) instanceof ContactsPageFragment);
        assertTrue(activity.getFragment(1) instanceof MainPageFragment);
        assertEquals(4, ((CustomizedPageFragment) activity.getFragment(4)).getScreenNumber());
        assertEquals("Phone", ((TextView) activity.findViewById(R.id.label_1)).getText().toString());
    }
}
