/*
 * Shows a home page of nine shortcut slots plus a clock, and keeps the slot list in step with a
 * favorites content provider. onCreateView loads shortcuts through AppAvailability, applies stored
 * delete marks, draws icons and labels, and prunes shortcuts whose package is missing.
 * onActivityResult appends a picked app to the first free slot, and onPackagesChanged prunes again
 * after package changes. Slot i is entry i of shortCuts and of each id table, and its provider row
 * stores i as iconIndex. When shortcutCount is below 9, that slot shows the add icon and later
 * slots are hidden; in edit mode filled slots show delete badges, and deleteIndexes holds the
 * marked positions.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AppIconRetriever;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainPageFragment extends Fragment implements SelectionCallback {
    /**
     * Application context from onCreate, used for provider updates, package lookups and
     * registering and unregistering the time receiver.
     */
    Context mContext;
    /**
     * Static, so getRootView returns the view of whichever instance ran onCreateView last.
     */
    private static View currentRootView;
    /**
     * Edit-mode title; the done button shows it followed by the mark count, e.g. the title plus
     * "(3)".
     */
    String titleText;
    private static int pageIndex = 0;
    /**
     * Number of filled slots, reset to shortCuts.size() after each prune or delete and raised by
     * one on each add; when below 9 it is also the position of the add slot.
     */
    int shortcutCount = 10;
    boolean editMode = false;

    /**
     * Cached slot views, filled in onCreateView and again by bindShortcuts.
     */
    private ImageView[] iconViews = new ImageView[9];
    private TextView[] labelViews = new TextView[9];
    /**
     * Ordered ShortCutInfo entries; list position equals slot position and the iconIndex stored in
     * the provider row.
     */
    ArrayList shortCuts = new ArrayList(9);
    /**
     * Integer slot positions marked for deletion; replaced wholesale by loadDeleteIndexes and
     * remapped when slots shift.
     */
    ArrayList deleteIndexes = new ArrayList(9);
    private View allAppsButton;
    private View editButton;
    private View contentView;
    private LinearLayout colorLayout;
    private BroadcastReceiver timeReceiver;

    /**
     * Four parallel id tables: entry i of each belongs to slot i, so all four must keep nine
     * entries in the same order.
     */
    private int[] slotIds = new int[]{
            R.id.slot_1, R.id.slot_2, R.id.slot_3,
            R.id.slot_4, R.id.slot_5, R.id.slot_6,
            R.id.slot_7, R.id.slot_8, R.id.slot_9};
    private int[] labelIds = new int[]{
            R.id.label_1, R.id.label_2, R.id.label_3,
            R.id.label_4, R.id.label_5, R.id.label_6,
            R.id.label_7, R.id.label_8, R.id.label_9};
    private int[] iconIds = new int[]{
            R.id.icon_1, R.id.icon_2, R.id.icon_3,
            R.id.icon_4, R.id.icon_5, R.id.icon_6,
            R.id.icon_7, R.id.icon_8, R.id.icon_9};
    int[] deleteIconIds = new int[]{R.id.del_icon_1, R.id.del_icon_2,
            R.id.del_icon_3, R.id.del_icon_4,
            R.id.del_icon_5, R.id.del_icon_6,
            R.id.del_icon_7, R.id.del_icon_8,
            R.id.del_icon_9};

    /**
     * Searches the inflated page, so it only works after onCreateView has set contentView.
     */
    final View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public static MainPageFragment newInstance(int pageNumber) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putInt("num", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Hands this fragment, as a SelectionCallback, to ExtAppsInfo.
        ExtAppsInfo.registerCallback(this);
    }

    /**
     * Hides with INVISIBLE rather than GONE so the slot keeps its space in the layout, and a
     * hidden slot is also made unclickable.
     */
    private void setSlotVisible(int index, boolean enable) {
        ImageView icon = (ImageView) findViewById(iconIds[index]);
        TextView label = (TextView) findViewById(labelIds[index]);
        findViewById(slotIds[index]).setClickable(enable);
        icon.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        label.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Writes each shortcut's list position into its provider row, so stored order matches the
     * slots after removals; e.g. once slot 1 of [A,B,C] is removed, C's row gets iconIndex 1.
     */
    private void updateIconIndexes() {
        for (int i = 0; i < shortCuts.size(); i++) {
            ShortCutInfo info = (ShortCutInfo) shortCuts.get(i);
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("iconIndex", i);
            cr.update(FavoritesTable.buildFavoriteUri(info.mId, true), values, null, null);
        }
    }

    /**
     * Leaves edit mode and restores the normal header: hides the done button, clears all marks and
     * resets the counter to "(0)".
     */
    final void resetDeleteMode() {
        findViewById(R.id.edit_mode_done_button).setVisibility(View.GONE);
        setEditMode(false);
        findViewById(R.id.edit_mode).setVisibility(View.VISIBLE);
        deleteIndexes.clear();
        ((TextView) findViewById(R.id.delDoneBtn)).setText(titleText + "(0)");
    }

    /**
     * With 9 shortcuts nothing changes. Otherwise slot shortcutCount gets the add icon and
     * placeholder label, and each later slot is hidden; e.g. with 6 shortcuts slot 6 shows add and
     * slots 7 and 8 are hidden.
     */
    private void updateEmptySlots() {
        if (shortcutCount < 9) {
            for (int i = shortcutCount; i < 9; i++) {
                if (i > shortcutCount) {
                    setSlotVisible(i, false);
                } else {
                    if (i == shortcutCount) {
                        ((ImageView) findViewById(iconIds[i])).setImageResource(R.drawable.add_icon_drawable);
                        ((TextView) findViewById(labelIds[i])).setText(R.string.no_name_application);
                    }
                    setSlotVisible(i, true);
                }
            }
        }
    }

    /**
     * Deletes every marked shortcut from the provider and the list, then redraws the remaining
     * slots, refreshes the empty ones and rewrites the stored positions.
     */
    final void deleteMarkedShortcuts() {
        // Sorting ascending and then removing from the highest position down keeps each removal
        // from shifting positions still to be removed; e.g. marks [4,1] on six shortcuts remove
        // slot 4, then slot 1.
        if (deleteIndexes.size() > 1)
            Collections.sort(deleteIndexes);
        int size = shortCuts.size();
        for (int i = deleteIndexes.size() - 1; i >= 0; i--) {
            int index = (Integer) deleteIndexes.get(i);
            // A mark at or past the original size is only logged.
            if (size > index) {
                deleteShortcut((ShortCutInfo) shortCuts.get(index));
                shortCuts.remove(index);
            } else
                Log.d("MainPageFragment", "deleteIndex out of mMainScreenShortCuts's bound");
        }
        // Only a logged consistency check between removed entries and marks.
        if (size - shortCuts.size() != deleteIndexes.size())
            Log.d("MainPageFragment", "ShorcutSize is not match after do delete shortcut");
        deleteIndexes.clear();
        ((TextView) findViewById(R.id.delDoneBtn)).setText(
                titleText + "(0)");
        // Slots freed by this delete, computed before shortcutCount is updated; e.g. 6 shortcuts
        // with 2 removed gives 2, and in edit mode the badges on slots 4 and 5 are hidden and
        // reset.
        int newAdded = shortcutCount - shortCuts.size();
        if (editMode && newAdded > 0) {
            try {
                for (int i = 0; i < newAdded; i++) {
                    ImageView iv = (ImageView) findViewById(deleteIconIds[shortCuts.size() + i]);
                    iv.setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.delete_icon);
                }
            } catch (Exception e) {
                Log.d("MainPageFragment", e.getMessage());
            }
        }
        // Must come after the badge loop above, which needs the old count.
        shortcutCount = shortCuts.size();
        for (int i = 0; i < shortCuts.size(); i++) {
            ImageView iv = (ImageView) findViewById(iconIds[i]);
            TextView tv = (TextView) findViewById(labelIds[i]);
            // A non-negative index from the icon loader selects its resource icon; otherwise the
            // app's own icon is fetched, and a missing one is only logged.
            int drawableIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo) shortCuts.get(i));
            if (drawableIndex >= 0) {
                iv.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(drawableIndex));
            } else {
                Drawable drawable = AppIconRetriever.getEasyLauncherIcon(((ShortCutInfo) shortCuts.get(i)).mPackageName, ((ShortCutInfo) shortCuts.get(i)).mClassName, true, -1);
                if (drawable != null)
                    iv.setImageDrawable(drawable);
                else
                    Log.e("MainPageFragment", "Cannot find drawable icon when called doDeleteApps");
            }
            tv.setText(getShortcutLabel(((ShortCutInfo) shortCuts.get(i)).mPackageName, ((ShortCutInfo) shortCuts.get(i)).mClassName));
        }

        // Empty slots are redrawn from the new count, then the shifted positions are written back
        // to the provider.
        updateEmptySlots();
        updateIconIndexes();
    }

    private void loadDeleteIndexes() {
        // Takes the stored marks from AppAvailability and deletes them at once; with none stored,
        // the shortcuts are left untouched.
        deleteIndexes = AppAvailability.getDeleteIndexes(mContext, 0, 9);
        if (deleteIndexes.size() <= 0)
            return;
        deleteMarkedShortcuts();
    }

    private static String getShortcutLabel(String packageName, String className) {
        return AppIconRetriever.getAppLabel(packageName, className);
    }

    private void deleteShortcut(ShortCutInfo shortCut) {
        // Removes only the provider row for this id; callers remove the list entry themselves.
        mContext.getContentResolver().delete(FavoritesTable.buildFavoriteUri(shortCut.mId, false), null, null);
    }

    /**
     * Accepts null. Caller-supplied positions are kept, and positions of shortcuts whose package
     * is not installed are added to them once. The list is cleared before returning.
     */
    private void removeUninstalledShortcuts(ArrayList indexes) {
        if (indexes == null)
            indexes = new ArrayList();
        // Adds the position of each shortcut whose package is not found, skipping positions
        // already listed.
        for (int i = 0; i < shortCuts.size(); i++) {
            if (!isPackageInstalled(((ShortCutInfo) shortCuts.get(i)).mPackageName) && !indexes.contains(i))
                indexes.add(i);
        }
        if (indexes.size() > 0) {
            // Ascending order is needed by the highest-first removal loop below.
            if (indexes.size() > 1)
                Collections.sort(indexes);
            // In edit mode the user's marks refer to the old positions, so they are remapped
            // before any slot shifts.
            if (editMode) {
                Collections.sort(deleteIndexes);
                // Example: marks [2,5,7] with slots 0 and 5 removed become [2,-1,7], then
                // [1,-1,5], then [1,5].
                for (int i = 0; i < indexes.size(); i++) {
                    int removeIndex = (Integer) indexes.get(i);
                    if (deleteIndexes.contains(removeIndex)) {
                        int targetIndex = deleteIndexes.indexOf(removeIndex);
                        // A mark on a removed slot becomes -1, a placeholder that keeps list
                        // positions stable during the shift pass.
                        deleteIndexes.set(targetIndex, -1);
                    }
                }
                // Shift each marked index down by the number of removed slots before it
                for (int i = deleteIndexes.size() - 1; i >= 0; i--) {
                    int originalValue = (Integer) deleteIndexes.get(i);
                    int removeCount = 0;
                    for (int j = 0; j < indexes.size(); j++) {
                        if ((Integer) indexes.get(j) < originalValue)
                            removeCount += 1;
                    }
                    // The non-negative test keeps -1 placeholders from being shifted into valid
                    // positions.
                    if (removeCount > 0 && ((Integer) deleteIndexes.get(i)).intValue() >= 0)
                        deleteIndexes.set(i, originalValue - removeCount);
                }
                // Drops the placeholders, leaving only marks on surviving slots.
                for (int i = deleteIndexes.size() - 1; i >= 0; i--) {
                    if (((Integer) deleteIndexes.get(i)).equals(-1))
                        deleteIndexes.remove(i);
                }
                // Hides and resets the badges on the old filled slots; they are shown again after
                // the redraw below.
                if (shortcutCount > 0) {
                    for (int i = 0; i < 9; i++) {
                        ImageView iv = (ImageView) findViewById(deleteIconIds[i]);
                        if (iv != null && i < shortcutCount) {
                            iv.setVisibility(View.GONE);
                            iv.setImageResource(R.drawable.delete_icon);
                        }
                    }
                }
            }
        }


        // Removing from the highest position down keeps the lower positions valid; out-of-range
        // positions are only logged.
        for (int i = indexes.size() - 1; i >= 0; i--) {
            int index = ((Integer) indexes.get(i)).intValue();
            if (shortCuts.size() > index) {
                deleteShortcut((ShortCutInfo) shortCuts.get(index));
                shortCuts.remove(index);
            } else
                Log.d("MainPageFragment", "deleteIndex out of mMainScreenShortCuts's bound");
        }
        // Clears the caller's list as well, since it is the same object.
        indexes.clear();
        // The count follows the list, then each remaining slot is redrawn from its shortcut.
        shortcutCount = shortCuts.size();
        for (int i = 0; i < shortCuts.size(); i++) {
            ImageView iv = (ImageView) findViewById(iconIds[i]);
            TextView tv = (TextView) findViewById(labelIds[i]);
            int drawableIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo) shortCuts.get(i));
            if (drawableIndex >= 0) {
                iv.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(drawableIndex));
            } else {
                Drawable drawable = AppIconRetriever.getEasyLauncherIcon(((ShortCutInfo) shortCuts.get(i)).mPackageName, ((ShortCutInfo) shortCuts.get(i)).mClassName, true, -1);
                if (drawable != null)
                    iv.setImageDrawable(drawable);
                else
                    Log.e("MainPageFragment", "Cannot find drawable icon when called checkAppIsExist");
            }
            tv.setText(getShortcutLabel(((ShortCutInfo) shortCuts.get(i)).mPackageName, ((ShortCutInfo) shortCuts.get(i)).mClassName));
        }

        updateEmptySlots();
        // After removal in edit mode, each filled slot gets a badge, each remapped mark gets the
        // selected badge, the counter shows the mark count and the add slot is hidden; if no
        // shortcuts remain, edit mode ends.
        if (editMode) {
            if (shortcutCount > 0) {
                for (int i = 0; i < 9; i++) {
                    ImageView iv = (ImageView) findViewById(deleteIconIds[i]);
                    if (iv != null && i < shortcutCount) {
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.drawable.delete_icon);
                    }
                }
                for (int i = 0; i < deleteIndexes.size(); i++) {
                    int deleteIndex = (Integer) deleteIndexes.get(i);
                    ((ImageView) findViewById(deleteIconIds[deleteIndex])).setImageResource(R.drawable.delete_icon_selected);
                }
                ((TextView) findViewById(R.id.delDoneBtn)).setText(titleText + "(" + deleteIndexes.size() + ")");
                if (shortcutCount >= 0 && shortcutCount < 9)
                    setSlotVisible(shortcutCount, false);
            } else
                resetDeleteMode();
        }
    }

    /**
     * The date uses the locale's best pattern for weekday, month name and day of month.
     */
    final void updateClock() {
        TextView date = (TextView) findViewById(R.id.date_view);
        TextView clock = (TextView) findViewById(R.id.time_view);
        View amPm = findViewById(R.id.am_pm);
        View hour24 = findViewById(R.id.hour24);
        TextView amPmView = (TextView) findViewById(R.id.am_pm_view);
        Calendar calendar = Calendar.getInstance();
        Locale locale = Locale.getDefault();
        String datePattern = DateFormat.getBestDateTimePattern(locale, "eeeeMMMMd");
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
        Date now = new Date();
        date.setText("" + dateFormat.format(now));
        // Minutes are zero-padded, so 9 minutes past reads ":09".
        String minute = calendar.get(Calendar.MINUTE) < 10 ? "0" : "";
        minute = minute + calendar.get(Calendar.MINUTE);

        // A 24-hour setting shows HOUR_OF_DAY, e.g. 21:05, and hides the AM/PM view; a 12-hour
        // setting maps Calendar.HOUR 0 to 12, so 00:30 reads 12:30 with AM.
        if (DateFormat.is24HourFormat(mContext)) {
            amPm.setVisibility(View.INVISIBLE);
            hour24.setVisibility(View.VISIBLE);
            clock.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute);
        } else {
            amPm.setVisibility(View.VISIBLE);
            hour24.setVisibility(View.INVISIBLE);
            int hour = calendar.get(Calendar.HOUR);
            String hourText = (hour == 0 ? 12 : hour) + "";
            clock.setText(hourText + ":" + minute);
            Calendar cal = Calendar.getInstance();
            if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                amPmView.setText(R.string.map_screen_meridiem_am);
            } else if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                amPmView.setText(R.string.map_screen_meridiem_pm);

            }
        }
    }

    public static View getRootView() {
        return currentRootView;
    }

    /**
     * Matches the requestCode test in onActivityResult.
     */
    static int getSelectAppRequestCode() {
        return 0;
    }

    /**
     * Sets the flag, then shows the badge on each filled slot when enabling or hides it when
     * disabling, resetting every badge to the unselected image. The add slot is hidden while
     * editing and shown again on exit.
     */
    final void setEditMode(boolean enable) {
        editMode = enable;
        if (shortcutCount > 0) {
            for (int i = 0; i < 9; i++) {
                ImageView iv = (ImageView) findViewById(deleteIconIds[i]);
                if (iv != null && i < shortcutCount) {
                    iv.setVisibility(enable ? View.VISIBLE : View.GONE);
                    iv.setImageResource(R.drawable.delete_icon);
                }
            }
        }
        // With 9 shortcuts there is no add slot; the range test keeps the index inside the tables.
        if (shortcutCount >= 0 && shortcutCount < 9)
            setSlotVisible(shortcutCount, !enable);
    }

    /**
     * Asks the package manager first; a package it does not know falls back to
     * ExtAppsInfo.isExtAppInstalled, so external apps can count as installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return packageInfo != null;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return ExtAppsInfo.isExtAppInstalled(mContext, pkgName);
        }
    }

    /**
     * Redraws the nine slots of the given root view: tops up a short list from AppAvailability,
     * hands it to the application, then draws each slot. Installed apps get their label and, when
     * the icon loader has one, its icon; uninstalled apps that are not external get the default
     * icon, a blank label and an unclickable slot; uninstalled external apps are left as they are.
     */
    public final void bindShortcuts(View rootView, Context ctx, ArrayList shortcuts) {
        if (rootView != null) {
            for (int i = 0; i < 9; i++) {
                iconViews[i] = (ImageView) rootView.findViewById(iconIds[i]);
                labelViews[i] = (TextView) rootView.findViewById(labelIds[i]);
            }

            if (shortcuts.size() < 9)
                AppAvailability.loadShortcuts(ctx, 0, shortcuts, 9);
            ((AsusEasyLauncherApplication) ctx).setItems(shortcuts);
            for (int i = 0; i < shortcuts.size() && i < 9; i++) {
                if (AppAvailability.isAppInstalled(ctx, ((ShortCutInfo) shortcuts.get(i)).mPackageName)) {
                    String packageName = ((ShortCutInfo) shortcuts.get(i)).mPackageName;
                    String className = ((ShortCutInfo) shortcuts.get(i)).mClassName;
                    String label = AppIconRetriever.getAppLabel(packageName, className);
                    int drawableIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo) shortcuts.get(i));
                    if (drawableIndex >= 0)
                        iconViews[i].setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(drawableIndex));

                    labelViews[i].setText(label);
                } else if (!AsusEasyLauncherApplication.isExternalApp(((ShortCutInfo) shortcuts.get(i)).mPackageName)) {
                    iconViews[i].setImageResource(R.drawable.default_app_icon);
                    rootView.findViewById(slotIds[i]).setClickable(false);
                    labelViews[i].setText("");
                }
            }
        }
    }

    /**
     * For op 2, each package without a launcher activity adds the positions of all its shortcuts;
     * for op 6 the stored marks are loaded and deleted first. Every call then ends in
     * removeUninstalledShortcuts, which also prunes any shortcut whose package is not installed.
     */
    @Override
    public final void onPackagesChanged(String[] packageNames, int op) {
        ArrayList indexes = new ArrayList();
        if (op == 2) {
            for (int i = 0; i < packageNames.length; i++) {
                String packageName = packageNames[i];
                PackageManager pm = mContext.getPackageManager();
                Intent mainIntent = new Intent("android.intent.action.MAIN", null);
                mainIntent.addCategory("android.intent.category.LAUNCHER");
                mainIntent.setPackage(packageName);
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
                // A null result counts as no activities.
                if (resolveInfos == null)
                    resolveInfos = new ArrayList<>();
                if (resolveInfos.size() == 0) {
                    // Collected from the end, but removeUninstalledShortcuts sorts them before
                    // use.
                    for (int j = shortCuts.size() - 1; j >= 0; j--) {
                        String pkgName = ((ShortCutInfo) shortCuts.get(j)).mPackageName;
                        if (pkgName.equals(packageName))
                            indexes.add(j);
                    }
                }
            }
        }
        if (op == 6)
            loadDeleteIndexes();
        removeUninstalledShortcuts(indexes);
    }

    public final void cancelEditMode() {
        if (editMode) resetDeleteMode();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 0 with RESULT_OK and extras is handled.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String appPackageName = bundle.getString("selected_app_package_name");
                String appClassName = bundle.getString("selected_app_class_name");

                if (shortCuts.size() > 9) {
                    Log.d("MainPageFragment", "add more than 9 shortcuts when calling updateShortcutInfo");
                    return;
                }
                // The picked app goes into slot shortcutCount, the add slot; this relies on
                // shortcutCount equalling shortCuts.size(), since the new entry is read back at
                // that position.
                ImageView iv = (ImageView) findViewById(iconIds[shortcutCount]);
                TextView tv = (TextView) findViewById(labelIds[shortcutCount]);
                int oldSize = shortCuts.size();
                ContentResolver cr = mContext.getContentResolver();
                long newId = AppAvailability.getInstance().generateNewId();
                int iconIndex = shortcutCount;
                ContentValues values = new ContentValues();
                // The new provider row is on screen 0 with iconIndex equal to its slot, e.g. a
                // fifth shortcut is stored with iconIndex 4.
                values.put("_id", newId);
                values.put("packageName", appPackageName);
                values.put("className", appClassName);
                values.put("screen", 0);
                values.put("iconIndex", iconIndex);
                cr.insert(FavoritesTable.CONTENT_URI, values);
                shortCuts.add(new ShortCutInfo(newId, appPackageName, appClassName, 0, iconIndex));
                if (shortCuts.size() - oldSize != 1)
                    Log.d("MainPageFragment", "Add more than 1 shortcuts at once");
                int drawableIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo) shortCuts.get(shortcutCount));
                if (drawableIndex >= 0)
                    iv.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(drawableIndex));
                else {
                    Drawable drawable = AppIconRetriever.getEasyLauncherIcon(appPackageName, appClassName, true, -1);
                    if (drawable != null)
                        iv.setImageDrawable(drawable);
                    else
                        Log.e("MainPageFragment", "Cannot find drawable icon when called updateShortcutInfo");
                }
                tv.setText(getShortcutLabel(appPackageName, appClassName));
                // After the increment, the next slot, if any, becomes the new add slot.
                shortcutCount += 1;

                if (shortcutCount < 9) {
                    iv = (ImageView) findViewById(iconIds[shortcutCount]);
                    tv = (TextView) findViewById(labelIds[shortcutCount]);
                    setSlotVisible(shortcutCount, true);
                    iv.setImageResource(R.drawable.add_icon_drawable);
                    tv.setText(R.string.no_name_application);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView must be set before any findViewById call below.
        contentView = inflater.inflate(R.layout.main_page_fragment, container, false);
        currentRootView = contentView;
        titleText = getResources().getString(R.string.editmode_title);
        ((TextView) findViewById(R.id.delDoneBtn)).setText(titleText + "(0)");

        colorLayout = (LinearLayout) contentView.findViewById(R.id.main_page_layout);
        allAppsButton = findViewById(R.id.menu_all_apps);
        editButton = findViewById(R.id.menu_button);

        findViewById(R.id.menu_button).setOnClickListener(new EditModeClickListener(this));
        findViewById(R.id.delCancelBtn).setOnClickListener(new PageSwitchClickListener(this));
        findViewById(R.id.delDoneBtn).setOnClickListener(new DoneClickListener(this));
        allAppsButton.setOnClickListener(new MoreAppsClickListener(this));
        // Each slot listener is given its slot index, and the views are cached for the binding
        // loop.
        for (int i = 0; i < 9; i++) {
            findViewById(slotIds[i]).setOnClickListener(new ShortcutClickListener(this, i));
            iconViews[i] = (ImageView) findViewById(iconIds[i]);
            labelViews[i] = (TextView) findViewById(labelIds[i]);
        }
        updateClock();
        // Registered on the application context for time tick, time set, timezone and locale
        // broadcasts; onDestroy unregisters it from the same context.
        timeReceiver = new PackageChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        mContext.registerReceiver(timeReceiver, filter);

        // When the LAUNCHER_DEF_LAYOUT preference is true, no shortcuts are loaded here.
        boolean startDefaultLayout = getContext().getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).getBoolean("LAUNCHER_DEF_LAYOUT", false);
        if (!startDefaultLayout) {
            // Order matters: load up to 9 shortcuts, check them, apply stored delete marks, hand
            // the list to the application, draw the slots, then prune missing packages, which also
            // sets shortcutCount and the add slot.
            AppAvailability.loadShortcuts(mContext, 0, shortCuts, 9);
            AppAvailability.checkShortcuts(mContext, shortCuts);
            loadDeleteIndexes();
            ((AsusEasyLauncherApplication) mContext).setItems(shortCuts);

            for (int i = 0; i < shortCuts.size() && i < 9; i++) {
                if (AppAvailability.isAppInstalled(mContext, ((ShortCutInfo) shortCuts.get(i)).mPackageName)) {
                    String label = getShortcutLabel(((ShortCutInfo) shortCuts.get(i)).mPackageName, ((ShortCutInfo) shortCuts.get(i)).mClassName);

                    int drawableIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo) shortCuts.get(i));
                    if (drawableIndex >= 0)
                        iconViews[i].setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(drawableIndex));
                    labelViews[i].setText(label);
                } else if (!AsusEasyLauncherApplication.isExternalApp(((ShortCutInfo) shortCuts.get(i)).mPackageName)) {
                    iconViews[i].setImageResource(R.drawable.default_app_icon);
                    findViewById(slotIds[i]).setClickable(false);
                    labelViews[i].setText("");
                }
            }

            // Passing null makes it build its own list of positions.
            removeUninstalledShortcuts(null);
        }
        return contentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The receiver exists only if onCreateView ran, so the check avoids unregistering one that
        // was never registered.
        if (timeReceiver != null) mContext.unregisterReceiver(timeReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        SharedPreferences colorSharedPreferences = mContext.getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        String buttonState = "BUTTON_STATE_NEW";
        String editState = "EDIT_STATE_NEW";
        String delState = "DEL_BUTTON_STATE_NEW";
        String allappButtonResult = "allapp_button_state";
        String editBtnResult = "main_edit_state";
        String deleteBtnResult = "delete_btn_state";

        // Color.parseColor throws IllegalArgumentException if the stored string cannot be parsed.
        String backgroundColor = colorSharedPreferences.getString("COLOR", getResources().getString(R.string.color_qhdorqhdplus));
        colorLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        // On the black background each value passed to applyButtonBackground gets "_gray"
        // appended, e.g. "allapp_button_state_gray".
        if (backgroundColor.equals(getResources().getString(R.string.color_black)))
        {
            allappButtonResult += "_gray";
            editBtnResult += "_gray";
            deleteBtnResult += "_gray";
        }

        LoaderCustom.applyButtonBackground(mContext, allAppsButton, colorSharedPreferences, buttonState, allappButtonResult);
        LoaderCustom.applyButtonBackground(mContext, editButton, colorSharedPreferences, editState, editBtnResult);
        // The cancel button reuses the all-apps button's key and value.
        LoaderCustom.applyButtonBackground(mContext, findViewById(R.id.delCancelBtn), colorSharedPreferences, buttonState, allappButtonResult);
        LoaderCustom.applyButtonBackground(mContext, findViewById(R.id.delDoneBtn), colorSharedPreferences, delState, deleteBtnResult);

        updateClock();
    }
}
