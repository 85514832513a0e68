package com.teltario.easylauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The favorites table's shortcuts and ids, through the provider's database helper; and, for the
 * activity's pager, the current page and its indicator. getInstance works before any activity
 * exists, as RefreshRunnable needs.
 */
final class AppAvailability implements ViewPager.OnPageChangeListener {

    private static final AppAvailability sInstance = new AppAvailability(null);
    private final AsusEasyLauncherActivity mActivity;

    AppAvailability(AsusEasyLauncherActivity activity) {
        mActivity = activity;
    }

    static AppAvailability getInstance() {
        return sInstance;
    }

    final synchronized long generateNewId() {
        return BitmapCache.getProvider().mOpenHelper.nextFavoriteId();
    }

    final synchronized long generateContactId() {
        return BitmapCache.getProvider().mOpenHelper.nextContactId();
    }

    /**
     * On the first run (LAUNCHER_DEF_LAYOUT set) the default favorites are written to the table
     * and added to the list, then the flag is cleared. Otherwise the list is left as it is.
     */
    final void load(ArrayList list) {
        LauncherProvider provider = BitmapCache.getProvider();
        if (provider.getContext().getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).getBoolean("LAUNCHER_DEF_LAYOUT", false)) {
            synchronized (this) {
                provider.mOpenHelper.loadFavoritesFromXml(provider.mOpenHelper.getWritableDatabase(), R.xml.default_workspace, list);
            }
            provider.mOpenHelper.clearDefaultLayoutFlag();
        }
    }

    /**
     * True when the activity resolves and is enabled.
     */
    static boolean isAvailable(Context context, String packageName, String className) {
        try {
            return context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0).isEnabled();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds the screen's rows, by iconIndex, that the list does not hold yet, until it holds max.
     */
    static void loadShortcuts(Context context, int screen, ArrayList list, int max) {
        Cursor cursor = context.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, null, "screen=?",
                new String[]{String.valueOf(screen)}, "iconIndex ASC");
        if (cursor == null) {
            return;
        }
        try {
            while (list.size() < max && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                boolean listed = false;
                for (Object shortcut : list) {
                    listed |= ((ShortCutInfo) shortcut).mId == id;
                }
                if (!listed) {
                    list.add(new ShortCutInfo(id, cursor.getString(cursor.getColumnIndex("packageName")),
                            cursor.getString(cursor.getColumnIndex("className")), screen,
                            cursor.getInt(cursor.getColumnIndex("iconIndex"))));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks for deletion (modified = 1) each shortcut whose package is installed but whose
     * activity no longer resolves.
     */
    static void checkShortcuts(Context context, ArrayList list) {
        for (Object shortcut : list) {
            ShortCutInfo info = (ShortCutInfo) shortcut;
            if (isAppInstalled(context, info.mPackageName) && !isAvailable(context, info.mPackageName, info.mClassName)) {
                ContentValues values = new ContentValues();
                values.put("modified", 1);
                context.getContentResolver().update(FavoritesTable.buildFavoriteUri(info.mId, false), values, null, null);
            }
        }
    }

    /**
     * The iconIndex of each of the screen's rows marked for deletion, below max.
     */
    static ArrayList getDeleteIndexes(Context context, int screen, int max) {
        ArrayList indexes = new ArrayList();
        Cursor cursor = context.getContentResolver().query(FavoritesTable.favoritesUriNoNotify, new String[]{"iconIndex"},
                "screen=? AND modified=1 AND iconIndex<?", new String[]{String.valueOf(screen), String.valueOf(max)}, "iconIndex ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    indexes.add(Integer.valueOf(cursor.getInt(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return indexes;
    }

    /**
     * Without the contacts page the pages sit one indicator to the right, as the first is hidden.
     */
    @Override
    public void onPageSelected(int position) {
        mActivity.currentPage = position;
        int current = AsusEasyLauncherActivity.isVoiceCapable ? position : position + 1;
        for (int i = 0; i < mActivity.pageIndicators.length; i++) {
            mActivity.pageIndicators[i].setImageResource(i == current ? R.drawable.page_indicator_on : R.drawable.page_indicator_off);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
