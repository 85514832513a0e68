/*
 * Hosts the launcher's swipeable home screens in a ViewPager. A contacts page appears only on
 * voice-capable devices, followed by the main page and three customized pages, so every pager
 * position shifts by one depending on isVoiceCapable. getFragment maps a pager position back to
 * the visible fragment using that shift. The back key, permission results and the resume-time
 * contact sync all go through getFragment, keyed by currentPage or by a fixed position.
 * onNewIntent returns to the main page, and onStart/onStop open and close an analytics session
 * only while a system setting reads 1.
 */
package com.teltario.easylauncher;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AsusEasyLauncherActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Resolved once at class load through getSettingsField; if Settings.System has no
     * ASUS_ANALYTICS field, the literal "asus_analytics" is used as the setting name.
     */
    private static final String analyticsSettingKey = getSettingsField("ASUS_ANALYTICS", "asus_analytics");
    private MainPageFragment mainPageFragment;
    private CustomizedPageFragment customizedPageFragment;
    /**
     * Five indicator views, one per possible page; the first one is hidden in onCreate when there
     * is no contacts page.
     */
    ImageView pageIndicators[];
    ViewPager pager;
    /**
     * Filled in onCreate with four or five page fragments in pager order; it is static, so each
     * onCreate replaces it.
     */
    static ArrayList pageFragments;
    private LauncherPagerAdapter pagerAdapter;
    /**
     * Stays true until onCreate reads LauncherProvider.isVoiceCapable(); it decides whether
     * position 0 is the contacts page or the main page.
     */
    static boolean isVoiceCapable = true;
    /**
     * Pager position that onKeyDown and onRequestPermissionsResult switch on to pick which page's
     * fragment to look up.
     */
    int currentPage;
    /**
     * Starts true and follows onWindowFocusChanged; onNewIntent uses it to animate the page change
     * only while the window is focused.
     */
    private boolean hasWindowFocus = true;
    ContactsPageFragment contactsPageFragment;

    // Moves to the contacts page and asks for the contacts permission if it has not been granted.
    void checkContactsPermission() {
        // Nothing happens when the permission is already granted; otherwise the pager moves to
        // position 0 first, and request code 1 is handed to the fragment's permission request.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (pager != null) {
                pager.setCurrentItem(0, true);
                contactsPageFragment = (ContactsPageFragment) getFragment(0);
                if (contactsPageFragment != null) {
                    contactsPageFragment.requestPermission(Manifest.permission.READ_CONTACTS, 1);
                } else {
                    Log.d("AsusEasyLauncherActivity",
                            "mContactsPageFragment is null when calling checkContactsPermission ");
                }
            } else {
                Log.d("AsusEasyLauncherActivity", "mPager is null when calling checkContactsPermission ");
            }
        }
    }

    /**
     * Only the value 1 enables analytics; any other value, or a setting that does not exist,
     * counts as disabled.
     */
    private boolean isAnalyticsEnabled() {
        boolean isAnalyticsOn;
        try {
            isAnalyticsOn = Settings.System.getInt(getApplicationContext().getContentResolver(), analyticsSettingKey)==1;
        }
        catch (Settings.SettingNotFoundException noSetting) {
            isAnalyticsOn = false;
        }

        return isAnalyticsOn;
    }

    /**
     * Looks up a public static String constant on Settings.System by reflection, so the code still
     * runs where that constant does not exist. Any failure (missing class or field, instantiation
     * or cast error) logs a warning and returns defaultField instead.
     */
    private static String getSettingsField(String fieldKey, String defaultField) {
        String result;
        try {
            Class<?> cl = Class.forName("android.provider.Settings$System");
            Object o = cl.newInstance();
            Field f = cl.getField(fieldKey);
            result = (String) f.get(o);
        }
        catch (Exception e) {
            Log.w("AsusEasyLauncherActivity", "getSettingsField: " + fieldKey, e);
            result = defaultField;
        }
        return result;
    }

    /**
     * Matches only fragments that are currently visible, and returns null when none matches or the
     * manager has no fragment list. With a contacts page, position 0 is contacts, 1 is main, and
     * p>1 is the customized page whose screen number equals p. Without a contacts page, 0 is main
     * and p>0 is the customized page with screen number p+1. For example, position 2 gives screen
     * 3, matching the numbers passed to newInstance in onCreate.
     */
    final Fragment getFragment(int position) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    if (fragment.isVisible()) {
                        if (isVoiceCapable) {
                            if ((position == 0 && fragment instanceof ContactsPageFragment)
                                    || (position == 1 && fragment instanceof MainPageFragment)
                                    || (position > 1 && fragment instanceof CustomizedPageFragment &&
                                    ((CustomizedPageFragment) fragment).getScreenNumber() == position)) {
                                return fragment;
                            }
                        } else {
                            if ((position == 0 && fragment instanceof MainPageFragment)
                                    || (position > 0 && fragment instanceof CustomizedPageFragment &&
                                    ((CustomizedPageFragment) fragment).getScreenNumber() == position + 1)) {
                                return fragment;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_pager);
        // Must be read before the indicators and the fragment list below, since both depend on it.
        isVoiceCapable = LauncherProvider.isVoiceCapable();
        // RefreshRunnable runs on its own thread, in parallel with the rest of onCreate.
        new Thread(new RefreshRunnable(this)).start();

        pageIndicators = new ImageView[5];
        pageIndicators[0] = ((ImageView) findViewById(R.id.page_indicator_0));
        pageIndicators[1] = ((ImageView) findViewById(R.id.page_indicator_1));
        pageIndicators[2] = ((ImageView) findViewById(R.id.page_indicator_2));
        pageIndicators[3] = ((ImageView) findViewById(R.id.page_indicator_3));
        pageIndicators[4] = ((ImageView) findViewById(R.id.page_indicator_4));

        if (!isVoiceCapable) {
            pageIndicators[0].setVisibility(View.GONE);
        }

        pageFragments = new ArrayList();
        // The screen numbers passed to newInstance stay 1 for main and 2-4 for the customized
        // pages in both layouts; only contacts (0) is dropped, which is why getFragment adds one
        // when there is no contacts page.
        if (isVoiceCapable) {
            ContactsPageFragment contactsFragment = ContactsPageFragment.newInstance(0);
            MainPageFragment mainFragment = MainPageFragment.newInstance(1);
            CustomizedPageFragment customFragment1 = CustomizedPageFragment.newInstance(2);
            CustomizedPageFragment customFragment2 = CustomizedPageFragment.newInstance(3);
            CustomizedPageFragment customFragment3 = CustomizedPageFragment.newInstance(4);
            pageFragments.add(contactsFragment);
            pageFragments.add(mainFragment);
            pageFragments.add(customFragment1);
            pageFragments.add(customFragment2);
            pageFragments.add(customFragment3);
        } else {
            MainPageFragment mainFragment = MainPageFragment.newInstance(1);
            CustomizedPageFragment customFragment1 = CustomizedPageFragment.newInstance(2);
            CustomizedPageFragment customFragment2 = CustomizedPageFragment.newInstance(3);
            CustomizedPageFragment customFragment3 = CustomizedPageFragment.newInstance(4);
            pageFragments.add(mainFragment);
            pageFragments.add(customFragment1);
            pageFragments.add(customFragment2);
            pageFragments.add(customFragment3);
        }

        pagerAdapter = new LauncherPagerAdapter(getSupportFragmentManager());
        pager = ((ViewPager) findViewById(R.id.easy_launcher_pager));
        pager.addOnPageChangeListener(new AppAvailability(this));
        pager.setAdapter(pagerAdapter);

        // Starts on the main page. The offscreen limit is the page count minus one, so every page
        // stays created while swiping.
        if (isVoiceCapable) {
            pager.setCurrentItem(1);
            pager.setOffscreenPageLimit(4);
        } else {
            pager.setCurrentItem(0);
            pager.setOffscreenPageLimit(3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is never passed to super.onKeyDown, and the method returns false for it. It
        // only cancels the editing state of the page at currentPage; all other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isVoiceCapable) {
                switch (currentPage) {
                    case 0:
                        contactsPageFragment = (ContactsPageFragment) getFragment(currentPage);
                        if (contactsPageFragment != null) {
                            contactsPageFragment.cancelEdit();
                        } else {
                            Log.d("AsusEasyLauncherActivity", "mContactsPageFragment is null when pressing back key");
                        }
                        break;
                    case 1:
                        mainPageFragment = (MainPageFragment) getFragment(currentPage);
                        if (mainPageFragment != null) {
                            mainPageFragment.cancelEditMode();
                        } else {
                            Log.d("AsusEasyLauncherActivity", "MainPageFragment is null when pressing back key");
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        customizedPageFragment = (CustomizedPageFragment) getFragment(currentPage);
                        if (customizedPageFragment != null) {
                            customizedPageFragment.cancelEdit();
                        } else {
                            Log.d("AsusEasyLauncherActivity", "mCustomizedPageFragment is null when pressing back key");
                        }
                        break;
                }
            } else {
                // Without a contacts page the same pages sit one position lower, so main is 0 and
                // the customized pages are 1-3.
                switch (currentPage) {
                    case 0:
                        mainPageFragment = (MainPageFragment) getFragment(currentPage);
                        if (mainPageFragment != null) {
                            mainPageFragment.cancelEditMode();
                        } else {
                            Log.d("AsusEasyLauncherActivity", "MainPageFragment is null when pressing back key");
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        customizedPageFragment = (CustomizedPageFragment) getFragment(currentPage);
                        if (customizedPageFragment != null) {
                            customizedPageFragment.cancelEdit();
                        }
                        break;
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeated MAIN intent delivered to this running activity jumps back to the main page;
        // the move is animated only when the window has focus.
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            if (isVoiceCapable) {
                pager.setCurrentItem(1, hasWindowFocus);
            } else {
                pager.setCurrentItem(0, hasWindowFocus);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the zoom animation pair for the transition leaving this activity.
        overridePendingTransition(R.anim.zoomin_fade_in, R.anim.zoomout_fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only to the contacts page, and only while it is the current page;
        // on any other page, or without a contacts page, they are dropped.
        if (isVoiceCapable) {
            switch (currentPage) {
                case 0:
                    contactsPageFragment = (ContactsPageFragment) getFragment(currentPage);
                    if (contactsPageFragment != null) {
                        contactsPageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else {
                        Log.d("AsusEasyLauncherActivity", "get null mContactsPageFragment when calling " +
                                "onRequestPermissionsResult");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, R.anim.zoomin_fade_out);

        long startTime = System.currentTimeMillis();
        Log.d("AsusEasyLauncherActivity", "[onResume] called");
        // A contact sync is considered only on voice-capable devices that have already been
        // granted the contacts permission.
        if (isVoiceCapable) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                // The instanceof test also fails for null, which covers the case where no contacts
                // fragment is visible yet.
                if (getFragment(0) instanceof ContactsPageFragment) {
                    contactsPageFragment = (ContactsPageFragment) getFragment(0);
                    if (contactsPageFragment != null) {
                        // The auto-sync flag is read and then cleared at once, so a flagged sync
                        // is started at most once until the flag is set again. It is also skipped
                        // when a sync is already running.
                        boolean isNewBuild = ContactsPageFragment.isAutoSyncEnabled(getApplicationContext());
                        ContactsPageFragment.saveAutoSyncFlag(getApplicationContext(), false);
                        Log.d("AsusEasyLauncherActivity", "do needSyncContacts method when calling onResume");
                        if (isNewBuild && !ContactsPageFragment.isSyncing()) {
                            contactsPageFragment.startSync();
                        } else
                            Log.d("AsusEasyLauncherActivity", "syncContactDB is done or doing by mContactsPageFragment," +
                                    " do nothing at AsusEasyLauncherActivity");
                    } else
                        Log.d("AsusEasyLauncherActivity", "mContactsPageFragment is null when calling onResume");
                } else {
                    Log.d("AsusEasyLauncherActivity", "Cannot get fragments when calling onResume");
                }
            }
        }

        long stopTime = System.currentTimeMillis();
        Log.d("AsusEasyLauncherActivity", "Time spent in onResume: " + (stopTime - startTime) + "ms");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics is configured and a session is started only when the system setting is on;
        // onStop reads the setting again before ending the session.
        if (isAnalyticsEnabled()) {
            new FlurryAgent.Builder().build(getApplicationContext(), "YOUR_FLURRY_API_KEY");
            FlurryAgent.onStartSession(getApplicationContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isAnalyticsEnabled())
            FlurryAgent.onEndSession(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Saved only for onNewIntent's animate flag.
        hasWindowFocus = hasFocus;
    }

}
