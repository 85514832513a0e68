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
     * Reloaded on create, on configuration change and after app selection. getLauncherApps also
     * reloads it and then removes entries from it.
     */
    private static Map externalApps;
    private static android.support.v4.os.AppIconRetriever iconLoader;
    private ArrayList items = new ArrayList<>(9);
    private BitmapCache iconCache;

    public static android.support.v4.os.AppIconRetriever getIconLoader() {
        return iconLoader;
    }

    /**
     * Returns every launcher activity, plus one item per external package that has no launcher
     * activity, sorted with ALPHA_COMPARATOR. As a side effect, installed launcher packages are
     * removed from the static externalApps, so isExternalApp afterwards holds only for the
     * leftover packages.
     */
    public static List getLauncherApps(Context paramContext) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager packageManager = paramContext.getPackageManager();
        externalApps = ExtAppsInfo.loadExternalApps(paramContext);
        List localResolveInfos = packageManager.queryIntentActivities(intent, 0);
        ArrayList localItems = new ArrayList(localResolveInfos.size());
        for (int i = 0; i < localResolveInfos.size(); i++) {
            AppItem item = new AppItem(paramContext, ((ResolveInfo) localResolveInfos.get(i)).activityInfo);
            item.loadLabel(iconLoader);
            if (externalApps.containsKey(item.getApplicationInfo().packageName)) {
                externalApps.remove(item.getApplicationInfo().packageName);
            }
            localItems.add(item);
        }
        for (Map.Entry entry : (Set<Map.Entry>) externalApps.entrySet()) {
            localItems.add(new AppItem(paramContext, (String) entry.getKey()));
        }
        Collections.sort(localItems, ALPHA_COMPARATOR);
        return localItems;
    }

    /**
     * externalApps stays null until onCreate or getLauncherApps has assigned it.
     */
    public static boolean isExternalApp(String paramString) {
        return externalApps.containsKey(paramString);
    }

    /**
     * An existing bitmap for the key is kept, whereas putLabel overwrites it. Both do nothing
     * before onCreate creates the cache.
     */
    public final void putIcon(String paramString, Bitmap paramBitmap) {
        if (iconCache != null) {
            iconCache.cacheBitmapIfAbsent(paramString, paramBitmap);
        }
    }

    public final void setItems(ArrayList paramArrayList) {
        this.items = paramArrayList;
    }

    @Override  // com.teltario.easylauncher.SelectionCallback
    public final void onPackagesChanged(String[] packageNames, int op) {
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final void putLabel(String str, Bitmap bitmap) {
        if (iconCache != null) {
            iconCache.putBitmap(str, bitmap);
        }
    }

    public final String getSimPreference(String str) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SIM_SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString(str, null);
        // Only "stklabel" defaults to the empty string; any other unset key gives null.
        return "stklabel".equals(str) ? sharedPreferences.getString("stklabel", "") : string;
    }

    public final Bitmap getIcon(String str) {
        if (iconCache != null) {
            return iconCache.getBitmap(str);
        }
        return null;
    }

    /**
     * Returns true only when startActivity did not throw. Both failures show the same toast, but
     * only the security failure is logged.
     */
    public final boolean launchComponent(String str, String str2) {
        boolean z = false;
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(str, str2));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            z = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.note_untraceable, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e2) {
            Toast.makeText(getApplicationContext(), R.string.note_untraceable, Toast.LENGTH_SHORT).show();
            Log.e("AsusEasyLauncherApplication", "EasyLauncher does not have the permission to launch cmp=" + str + "/" + str2 + ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. " + "cmp=" + str + "/" + str2, e2);
        }
        return z;
    }

    @Override // android.app.Application, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        iconLoader = new android.support.v4.os.AppIconRetriever(context);
        externalApps = ExtAppsInfo.loadExternalApps(getApplicationContext());

        // Registered so that onPackagesChanged reloads externalApps.
        ExtAppsInfo.registerCallback(this);

        iconCache = new BitmapCache();
    }

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
    }

}
