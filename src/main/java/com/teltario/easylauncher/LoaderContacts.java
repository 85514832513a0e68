/*
 * Shows a contacts screen: a ContactsFragment in the top bar container, a search view that swaps
 * the list container for the search container, and bar colors read from the "ColorData"
 * preferences. The activity registers itself with the shared ContactsLoader in onCreate, starts
 * the loader in onResume, stops it in onPause and unregisters in onDestroy. Loader state changes
 * decide whether the list or an empty-state message is shown. Search mode, the loaded contacts and
 * several views sit in static fields, so they outlive one instance and can be reached from other
 * classes in the package.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.List;

public class LoaderContacts extends Activity implements LoaderStateListener {
    static final String[] dataColumns = {"data15"};
    static final String[] contactProjection = {"data1", "display_name", "raw_contact_id", "photo_id"};

    private ContactsLoader contactsLoader;
    static ListView mListView;
    FrameLayout listContainer;
    FrameLayout searchContainer;
    /**
     * Not assigned in this class, but onLoaderStateChanged dereferences it, so it must be set
     * before the loader reports a state change.
     */
    static TextView emptyText;
    /**
     * Stays null until contacts are loaded; onCreate enables the search button only when it is
     * non-null.
     */
    static List contacts;
    static SearchView searchView;
    static ImageButton searchButton;

    /**
     * Taken from the "call_contacts" extra; onResume uses it once to skip the closing animation
     * and then clears it.
     */
    private static boolean callContacts = false;
    /**
     * True from onCreate or onResume until onPause; isPickerResumed exposes it.
     */
    private static boolean resumed = false;
    static boolean searchActive = false;
    /**
     * While true, loader state 0 leaves the list hidden; nothing in this class clears it.
     */
    static boolean initialLoad = true;

    private LinearLayout headerLayout;
    private LinearLayout buttonLayout;
    private FrameLayout topBar;
    private FrameLayout bottomBar;

    /**
     * The switch in onLoaderStateChanged unboxes it, and it is refreshed from the loader just
     * before.
     */
    static Integer loaderState;

    private static ContactsFragment listFragment;

    static void showKeyboard(LoaderContacts activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 0 asks for the soft keyboard with no extra options; a missing input method
            // service is skipped.
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private void closeSearch() {
        // The flag is cleared first, then the full list is restored, the query is emptied without
        // submitting (false), and the containers are swapped back.
        searchActive = false;
        ContactsFragment.showAllContacts();
        searchView.setQuery("", false);
        listContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
    }

    // Turns search mode on; the argument is ignored.
    static boolean enableSearch(boolean active) {
        searchActive = true;
        return true;
    }

    public static boolean isPickerResumed() {
        return resumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView; the framework throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader_contacts);
        resumed = true;
        headerLayout = (LinearLayout) findViewById(R.id.contacts_header_bar);
        topBar = (FrameLayout) findViewById(R.id.top_bar);
        bottomBar = (FrameLayout) findViewById(R.id.bottom_bar);
        buttonLayout = (LinearLayout) findViewById(R.id.button_bar);
        
        listContainer = (FrameLayout) findViewById(R.id.list_container);
        searchContainer = (FrameLayout) findViewById(R.id.bottom_bar);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchButton = (ImageButton) findViewById(R.id.actionbar_search_loader);
        // Because contacts is static, contacts loaded by an earlier instance enable search right
        // away.
        searchButton.setEnabled(contacts != null);
        
        searchView.setFocusable(false);
        // setFocusableInTouchMode(true) also makes the view focusable, so after these two calls
        // the search view can take focus.
        searchView.setFocusableInTouchMode(true);
        searchView.setOnQueryTextFocusChangeListener(new ContactsFocusListener(this));
        listContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.actionbar_search_loader).setOnClickListener(new SearchOpenListener(this));
        findViewById(R.id.button_bar).setOnClickListener(new CloseClickListener(this));
        
        FragmentManager fragmentmanager = getFragmentManager();
        // The fragment is added only when the container is empty, so a recreated activity does not
        // add a second list fragment. If one is found, listFragment points at it.
        listFragment = (ContactsFragment) fragmentmanager.findFragmentById(R.id.top_bar);
        if (listFragment == null) {
            listFragment = new ContactsFragment();
            FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
            fragmenttransaction.add(R.id.top_bar, listFragment);
            fragmenttransaction.commit();
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the flag false.
            callContacts = intent.getBooleanExtra("call_contacts", false);
        }
        
        // The listener is registered so that onLoaderStateChanged runs on each state change; the
        // current state is read once so loaderState is set before the first callback.
        contactsLoader = ContactsLoader.getInstance(this);
        contactsLoader.addListener(this);
        loaderState = contactsLoader.getState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the loader would keep this destroyed activity as a listener and call back
        // into it.
        contactsLoader.removeListener(this);
    }

    /**
     * Back leaves search mode first and finishes only when no search is open; both paths return
     * false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchActive) {
                closeSearch();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    
    protected void onPause() {
        super.onPause();
        resumed = false;
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        // Loading pauses while the screen is hidden and resumes through start() in onResume.
        contactsLoader.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        SharedPreferences sharedpreferences = getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        String buttonState = "allapp_button_state";
        // If the stored top color equals the gray theme color, the gray button drawable name
        // becomes the default; it is used only when "BUTTON_STATE_NEW" has never been stored.
        if(sharedpreferences.getString("COLOR", getResources().getString(R.string.def_top_bar_color)).equals(getResources().getString(R.string.bottom_bar_theme_gray))) {
            buttonState = "allapp_button_state_gray";
        }
        // "COLOR" tints the top bar and "COLORB" the header and bottom bar; Color.parseColor
        // throws IllegalArgumentException on a malformed stored string.
        topBar.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLOR", getResources().getString(R.string.def_top_bar_color))));
        headerLayout.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLORB", getResources().getString(R.string.bottom_bar_theme))));
        bottomBar.setBackgroundColor(Color.parseColor(sharedpreferences.getString("COLORB", getResources().getString(R.string.bottom_bar_theme))));
        LoaderCustom.applyButtonBackground(this, buttonLayout, sharedpreferences, "BUTTON_STATE_NEW", buttonState);
        // A contacts call skips the closing animation once; any other resume plays it.
        if (!callContacts) {
            overridePendingTransition(0, R.anim.activity_close_enter);
        } else { 
            callContacts = false;
        }
        
        if(listFragment != null) {
            // A fragment that has no view by now makes the activity finish instead of showing an
            // empty screen.
            if(listFragment.getView() == null) {
                finish();
            }
        } else {
            Log.d("LoaderContacts", "mListFragment is null, can not do Fragment.getView");
        }
        contactsLoader.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving search on stop means a return to the screen starts from the full list.
        if (searchActive) {
            closeSearch();
        }
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // An empty array returns null without decoding; a null array throws NullPointerException,
        // and undecodable bytes also give null from BitmapFactory.
        if (bytes.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    @Override
    public final void onLoaderStateChanged() {
        loaderState = contactsLoader.getState();
        // State 0 reveals the list once the initial load is over; state 1 shows the empty text
        // with the given string resource; other states change nothing.
        switch (loaderState) {
            case 0:
                if (!initialLoad) {
                    emptyText.setVisibility(View.GONE);
                    // setListShown needs the fragment's view, so it is skipped until that exists.
                    if (listFragment.getView() != null) {
                        listFragment.setListShown(true);
                    }
                }
                break;
            case 1:
                emptyText.setText(0x7f0700b3);
                emptyText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
