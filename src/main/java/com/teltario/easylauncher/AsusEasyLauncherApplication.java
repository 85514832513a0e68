/*
 * Application object holding process-wide launcher state: a static icon retriever, a static map of
 * external app package names, a bitmap cache and an item list. onCreate must run first, because it
 * creates the retriever and cache, loads the external-app map and registers for package-change
 * callbacks. Package changes and configuration changes both reload that map. getLauncherApps
 * merges installed launcher activities with the external entries into one list sorted by
 * LabelComparator. launchComponent starts a chosen activity in a new task.
 */
package com.teltario.easylauncher;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.os.AppIconRetriever;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsusEasyLauncherApplication extends Application implements SelectionCallback {
    private static final Comparator ALPHA_COMPARATOR = new LabelComparator();
    /**
     * Keyed by package name and reloaded from ExtAppsInfo. getLauncherApps removes every package
     * that has an installed launcher activity, so afterwards isExternalApp is true only for
     * packages that are not installed.
     */
    private static Map externalApps;
    private static AppIconRetriever iconLoader;
    /**
     * Nine is only the initial capacity; setItems replaces the whole list.
     */
    private ArrayList items = new ArrayList<>(9);
    private BitmapCache iconCache;

    public static AppIconRetriever getIconLoader() {
        return iconLoader;
    }

    /**
     * Each installed launcher activity becomes an AppItem whose label is loaded through
     * iconLoader, which is null before onCreate. External entries not matched by an installed
     * package are then added by package name alone, and the whole list is sorted. Example: if the
     * map holds packages A and B and only A is installed, the result holds A's activity item plus
     * an item built from B.
     */
    public static List getLauncherApps(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager packageManager = context.getPackageManager();
        externalApps = ExtAppsInfo.loadExternalApps(context);
        List localResolveInfos = packageManager.queryIntentActivities(intent, 0);
        ArrayList localItems = new ArrayList(localResolveInfos.size());
        for (int i = 0; i < localResolveInfos.size(); i++) {
            AppItem item = new AppItem(context, ((ResolveInfo) localResolveInfos.get(i)).activityInfo);
            item.loadLabel(iconLoader);
            if (externalApps.containsKey(item.getApplicationInfo().packageName)) {
                externalApps.remove(item.getApplicationInfo().packageName);
            }
            localItems.add(item);
        }
        for (Map.Entry entry : (Set<Map.Entry>) externalApps.entrySet()) {
            localItems.add(new AppItem(context, (String) entry.getKey()));
        }
        Collections.sort(localItems, ALPHA_COMPARATOR);
        return localItems;
    }

    /**
     * Answers from the map as last loaded, or as trimmed by getLauncherApps.
     */
    public static boolean isExternalApp(String packageName) {
        return externalApps.containsKey(packageName);
    }

    /**
     * Does nothing before onCreate creates the cache; unlike putLabel, it stores through
     * cacheBitmapIfAbsent rather than putBitmap.
     */
    public final void putIcon(String key, Bitmap bitmap) {
        if (iconCache != null) {
            iconCache.cacheBitmapIfAbsent(key, bitmap);
        }
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void onPackagesChanged(String[] packageNames, int op) {
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final void putLabel(String key, Bitmap bitmap) {
        if (iconCache != null) {
            iconCache.putBitmap(key, bitmap);
        }
    }

    /**
     * A missing key gives null, except "stklabel", which gives an empty string.
     */
    public final String getSimPreference(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SIM_SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, null);
        return "stklabel".equals(key) ? sharedPreferences.getString("stklabel", "") : value;
    }

    public final Bitmap getIcon(String key) {
        if (iconCache != null) {
            return iconCache.getBitmap(key);
        }
        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context, not
     * an activity. Returns true only if startActivity returned. A missing component shows a toast
     * and returns false; a SecurityException does the same and is also logged.
     */
    public final boolean launchComponent(String packageName, String className) {
        boolean launched = false;
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(packageName, className));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.note_untraceable, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(getApplicationContext(), R.string.note_untraceable, Toast.LENGTH_SHORT).show();
            Log.e("AsusEasyLauncherApplication", "EasyLauncher does not have the permission to launch cmp=" + packageName + "/" + className + ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. " + "cmp=" + packageName + "/" + className, e);
        }
        return launched;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        iconLoader = new AppIconRetriever(context);
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());

        // Registered so that onPackagesChanged reloads externalApps.
        ExtAppsInfo.registerCallback(this);

        // The cache is created last, so getIcon returns null and putIcon/putLabel do nothing until
        // this point.
        iconCache = new BitmapCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
