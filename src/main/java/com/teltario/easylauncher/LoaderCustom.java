/*
 * Shows an app list screen: an AppListFragment in the top bar container, a search view that swaps
 * the list container for the search container, and bar colors from the "ColorData" preferences.
 * onCreate loads parallel resource arrays of package names, class names and icons into static
 * fields and reads intent extras for selection mode and an incoming list of customized apps, which
 * indexOfApp and isCustomizedApp search. applyColorTheme and toggleTheme write a color theme and
 * repaint the bars, while onResume reapplies the stored one. applyButtonBackground is static so
 * LoaderContacts can pick the same button drawable by its stored name. Static fields keep search
 * mode and lists beyond one instance and within reach of the listeners in this package.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.uservoice.uservoicesdk.e_2;

import java.util.ArrayList;
import java.util.List;

public class LoaderCustom extends Activity {
    
    /**
     * appPackages, appClasses and appIcons are parallel: one index describes one app in all three.
     */
    static String[] appPackages;
    static String[] appClasses;
    static TypedArray appIcons;
    /**
     * Replaced in onCreate by the max_spacing dimension in pixels; 100 holds only before that.
     */
    static int columnSpacing = 100;
    /**
     * Taken from the "select_apps" extra on each onCreate.
     */
    static boolean selectApps = false;
    private static boolean callMoreApps = false;
    /**
     * Replaced in onCreate by the "customized_apps_list" extra, which is null if that extra is
     * absent, and set to null in onDestroy; isCustomizedApp copes with null.
     */
    static ArrayList customizedApps = new ArrayList(12);

    static SearchView searchView;
    static ImageButton searchButton;
    static boolean searchActive = false;
    FrameLayout listContainer;
    FrameLayout searchContainer;
    static List mApps;
    static String customLanguage;
    /**
     * Overwritten in onCreate with the bottom_bar_theme string; launchFeedback and toggleTheme use
     * it as the default bottom color.
     */
    String defaultColorValue = "#3c8fa9";
    static String defaultColor;
    
    private LinearLayout headerLayout;
    private LinearLayout buttonLayout;
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    
    ImageButton moreButton;

    /**
     * The stored string is looked up as a drawable name in this package, with defaultValue as the
     * default. An unknown name yields identifier 0, and getDrawable then throws
     * Resources.NotFoundException.
     */
    public static void applyButtonBackground(Context context, View view, SharedPreferences preferences, String key, String defaultValue) {
      view.setBackground(context.getResources().getDrawable(context.getResources().getIdentifier(preferences.getString(key, defaultValue), "drawable", context.getPackageName())));
    }

    static void showKeyboard(LoaderCustom activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }
    
    final void applyColorTheme(String topBarColor, String bottomBarColor, String buttonState, String deleteButtonState, String editState, String settingTheme) {
        SharedPreferences.Editor editor = getSharedPreferences("ColorData", Context.MODE_PRIVATE).edit();
        // commit() writes synchronously, so the reads below see these values and their defaults do
        // not apply; the delete, edit and setting states are only stored here.
        editor.putString("COLOR", topBarColor).putString("COLORB", bottomBarColor).putString("BUTTON_STATE_NEW", buttonState).putString("DEL_BUTTON_STATE_NEW", deleteButtonState).putString("EDIT_STATE_NEW", editState).putString("SETTING_THEME_NEW", settingTheme).commit();
        SharedPreferences preferences = getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        this.topBar.setBackgroundColor(Color.parseColor(preferences.getString("COLOR", topBarColor)));
        this.headerLayout.setBackgroundColor(Color.parseColor(preferences.getString("COLORB", bottomBarColor)));
        this.bottomBar.setBackgroundColor(Color.parseColor(preferences.getString("COLORB", bottomBarColor)));
        // The button drawable is looked up from the name just stored, e.g.
        // "allapp_button_state_gray" when the gray theme is chosen.
        applyButtonBackground(this, this.buttonLayout, preferences, "BUTTON_STATE_NEW", buttonState);
    }
    
    private void closeSearch() {
        searchActive = false;
        AppListFragment.showAllApps();
        searchView.setQuery("", false);
        listContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
    }

    // Opens the feedback screen, tinted with the current bottom bar color.
    static void launchFeedback(LoaderCustom activity) {
        // The stored bottom color, or defaultColorValue if none is stored, is parsed to an ARGB
        // int for the feedback config.
        int color = Color.parseColor(activity.getSharedPreferences("ColorData", Context.MODE_PRIVATE).getString("COLORB", activity.defaultColorValue));
        int forumId = activity.getApplicationContext().getResources().getInteger(R.integer.feedback_forum_id);
        int topicId = activity.getApplicationContext().getResources().getInteger(R.integer.feedback_topic_id);
        e_2.a(new FeedbackConfig(activity, forumId, topicId, color), activity.getApplicationContext());
        e_2.o(activity.getApplicationContext());
    }

    // Switches between the default and the gray color theme.
    static void toggleTheme(LoaderCustom activity) {
        // An unset key reads as "allapp_button_state", so a fresh install switches to gray first;
        // any other stored value, gray or not, switches back to the default theme.
        if (activity.getSharedPreferences("ColorData", Context.MODE_PRIVATE).getString("BUTTON_STATE_NEW", "allapp_button_state")
                .equals("allapp_button_state")) {
            activity.applyColorTheme(activity.getResources().getString(R.string.bottom_bar_theme_gray), activity.getResources().getString(R.string.gray_bottom_bar_color),
                    "allapp_button_state_gray", "delete_btn_state_gray", "main_edit_state_gray", "SettingTheme_gray");
        } else {
            activity.applyColorTheme(activity.getResources().getString(R.string.def_top_bar_color), activity.defaultColorValue, "allapp_button_state", "delete_btn_state",
                    "main_edit_state", "SettingTheme");
        }
    }

    /**
     * Linear search over the parallel arrays: if the pair matches at index 3, 3 is returned; -1
     * means no match or arrays not loaded yet. appClasses must be at least as long as appPackages.
     */
    static int indexOfApp(String packageName, String className) {
        if (appPackages != null) {
            for (int i = 0; i < appPackages.length; i++) {
                if (packageName.equals(appPackages[i]) && className.equals(appClasses[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each entry is cast to ShortCutInfo, so an entry of another type throws ClassCastException;
     * the scan stops at the first entry matching both names.
     */
    static boolean isCustomizedApp(String packageName, String className) {
        if (customizedApps != null) {
            for (int i = 0; i < customizedApps.size(); i++) {
                if (((ShortCutInfo) customizedApps.get(i)).mPackageName.equals(packageName)
                        && ((ShortCutInfo) customizedApps.get(i)).mClassName.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Turns search mode on; the argument is ignored.
    static boolean enableSearch(boolean active) {
        searchActive = true;
        return true;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView; the framework throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader_custom);
        columnSpacing = getResources().getDimensionPixelSize(R.dimen.max_spacing);
        this.headerLayout = ((LinearLayout)findViewById(R.id.header_bar));
        this.topBar = ((FrameLayout)findViewById(R.id.top_bar));
        this.bottomBar = ((FrameLayout)findViewById(R.id.bottom_bar));
        this.buttonLayout = ((LinearLayout)findViewById(R.id.button_bar));
        defaultColorValue = getResources().getString(R.string.bottom_bar_theme);
        appPackages = getResources().getStringArray(R.array.app_packages);
        appClasses = getResources().getStringArray(R.array.app_classes);
        appIcons = getResources().obtainTypedArray(R.array.app_icons);
        this.moreButton = ((ImageButton)findViewById(R.id.actionbar_more_loader));
        this.listContainer = ((FrameLayout)findViewById(R.id.list_container));
        this.searchContainer = ((FrameLayout)findViewById(R.id.bottom_bar));
        searchView = (SearchView)findViewById(R.id.search_view);
        searchButton = (ImageButton)findViewById(R.id.actionbar_search_loader);
        searchButton.setVisibility(View.VISIBLE);
        // Because mApps is static, a list loaded by an earlier instance enables search right away.
        searchButton.setEnabled(mApps != null);
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.setOnQueryTextFocusChangeListener(new AppsQueryFocusListener(this));
        this.listContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.actionbar_search_loader).setOnClickListener(new SearchOpenListener2(this));
        this.moreButton.setOnClickListener(new ButtonMenuClickListener(this));
        findViewById(R.id.button_bar).setOnClickListener(new FinishClickListener(this));
        FragmentManager fragmentManager = getFragmentManager();
        // Adding the fragment only when the container is empty stops a recreated activity from
        // stacking a second list.
        if (fragmentManager.findFragmentById(R.id.top_bar) == null) {
            AppListFragment appListFragment = new AppListFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.top_bar, appListFragment);
            fragmentTransaction.commit();
        }
        Intent intent = getIntent();
        if (intent != null) {
            selectApps = intent.getBooleanExtra("select_apps", false);
            // This replaces any earlier list, and a missing extra leaves null.
            customizedApps = intent.getParcelableArrayListExtra("customized_apps_list");
            callMoreApps = intent.getBooleanExtra("call_more_apps", false);
        }
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static list on destroy keeps it from being used by a later instance.
        customizedApps = null;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves search mode first and finishes only when no search is open; both paths
        // report the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchActive) {
                closeSearch();
                return false;
            } else {
                finish();
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    protected void onPause() {
        super.onPause();
        // Sets the transition played when the screen is paused.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
    
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedpreferences = getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        String buttonState = "allapp_button_state";
        // If the stored top color equals the gray theme color, the gray button drawable name
        // becomes the default, used only when "BUTTON_STATE_NEW" was never stored.
        if(sharedpreferences.getString("COLOR", getResources().getString(R.string.def_top_bar_color)).equals(getResources().getString(R.string.bottom_bar_theme_gray))) {
            buttonState = "allapp_button_state_gray";
        }
        topBar.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLOR", getResources().getString(R.string.def_top_bar_color))));
        // The header and bottom bar share "COLORB", falling back to the value loaded in onCreate.
        headerLayout.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLORB", defaultColorValue)));
        bottomBar.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLORB", defaultColorValue)));
        LoaderCustom.applyButtonBackground(this, buttonLayout, sharedpreferences, "BUTTON_STATE_NEW", buttonState);
        // A "call_more_apps" launch skips the closing animation once, then the flag is cleared.
        if (!callMoreApps) {
            overridePendingTransition(0, R.anim.activity_close_enter);
        } else { 
            callMoreApps = false;
        }
    }
    
    protected void onStop() {
        super.onStop();
        // Leaving search on stop means a return to the screen starts from the full list.
        if (searchActive) {
            closeSearch();
        }
    }

}
