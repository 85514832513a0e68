/*
 * Models one launcher entry identified by package and class name. It is built either from an
 * installed activity's ActivityInfo or, for an external entry, from a package name whose label and
 * class come from ExtAppsInfo. loadIcon tries, in a fixed order, a placeholder, a custom resource,
 * the application object's in-memory cache and then a freshly fetched icon, and it caches what it
 * fetches. loadLabel fills mLabel lazily and sets mInstalled from whether the APK file exists.
 * Equality uses package and class, while the hash uses the package only, so the two stay
 * consistent.
 */
package com.teltario.easylauncher;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.os.AppIconRetriever;

import java.io.File;

public final class AppItem {
    
    String mClassName;
    /**
     * True only for entries made from a package name; loadIcon then returns the unsupported-app
     * placeholder, and AppListFragment shows a toast instead of launching.
     */
    final boolean mExternal;
    /**
     * Starts false, so the first loadLabel call always fetches a label even when mLabel is already
     * set.
     */
    private boolean mInstalled;
    private final ApplicationInfo mInfo;
    String mLabel;
    /**
     * Set only by AppListFragment.localizeLabels; while it is null, filterApps matches on mLabel
     * alone.
     */
    String mLocalizedLabel;
    String mPackageName;
    private final Context mContext;

    /**
     * mLabel stays null here until loadLabel runs, and mInstalled stays false.
     */
    public AppItem(Context context, ActivityInfo activityInfo) {
        mContext = context;
        mInfo = activityInfo.applicationInfo;
        mPackageName = mInfo.packageName;
        mClassName = activityInfo.name;
        mExternal = false;
    }

    /**
     * External entry. mInfo is always null here, so only the mExternal branch of loadIcon applies
     * to it, and loadLabel counts it as not installed.
     */
    public AppItem(Context context, String packageName) {
        mExternal = true;
        mPackageName = packageName;
        mLabel = ExtAppsInfo.getAppLabel(context, packageName);
        mClassName = ExtAppsInfo.getClassName(context, packageName);
        mContext = context;
        mInfo = null;
    }

    public final Drawable loadIcon(AppIconRetriever iconLoader) {
        Drawable iconDrawable;
        if (mExternal) {
            iconDrawable = AppIconRetriever.scaleBitmapDrawable((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.unsupported_app), 
                    LoaderCustom.columnSpacing, LoaderCustom.columnSpacing);
        } else if (new File(mInfo.sourceDir).exists()) {
            // A negative index means LoaderCustom has no custom icon for this package and class.
            int easyLauncherCustomIconIndex = LoaderCustom.indexOfApp(mPackageName, mClassName);
            if (easyLauncherCustomIconIndex >= 0) {
                iconDrawable = AppIconRetriever.scaleBitmapDrawable(
                        (BitmapDrawable) mContext.getResources().getDrawable(LoaderCustom.appIcons.getResourceId(easyLauncherCustomIconIndex, -1)),
                        LoaderCustom.columnSpacing, LoaderCustom.columnSpacing);
            } else {
                // The cache key is the package and class joined with no separator, the same key
                // putIcon uses below.
                Bitmap iconBitmap = ((AsusEasyLauncherApplication) mContext).getIcon(mPackageName + mClassName);
                if (iconBitmap != null) {
                    iconDrawable = new BitmapDrawable(mContext.getResources(), iconBitmap);
                } else {
                    iconDrawable = AppIconRetriever.getEasyLauncherIcon(mPackageName, mClassName, true, LoaderCustom.columnSpacing);
                    // Only non-null icons are cached, so a failed fetch is tried again on the next
                    // call.
                    if (iconDrawable != null) {
                        ((AsusEasyLauncherApplication) mContext).putIcon(mPackageName + mClassName, AppIconRetriever.drawableToBitmap(iconDrawable));
                    }
                }
            }
        } else {
            // The APK file is gone, so the item is marked not installed and the next loadLabel
            // call fetches its label again.
            mInstalled = false;
            iconDrawable = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return iconDrawable;
    }

    /**
     * Reloads the label when none is set or the item was last seen as not installed. mInstalled
     * records whether the APK file was present; an external entry has none.
     */
    final void loadLabel(AppIconRetriever iconLoader) {
        if (mLabel == null || !mInstalled) {
            if (mInfo == null || !new File(mInfo.sourceDir).exists()) {
                mInstalled = false;
                mLabel = AppIconRetriever.getAppLabel(mPackageName, mClassName);
            } else {
                mInstalled = true;
                mLabel = AppIconRetriever.getAppLabel(mPackageName, mClassName);
            }
        }
    }

    /**
     * Package names are compared first, and class names only when the packages match; null equals
     * null in both. For example, two items with package p and classes a and b are unequal.
     */
    @Override
    public final boolean equals(Object obj) {
    	boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                AppItem otherAppItem = (AppItem) obj;
                if (mPackageName == null) {
                    if (otherAppItem.mPackageName != null) {
                        result = false;
                    }
                } else if (!mPackageName.equals(otherAppItem.mPackageName)) {
                    result = false;
                } else if (mClassName == null) {
                    if (otherAppItem.mClassName != null) {
                        result = false;
                    }
                } else if (!mClassName.equals(otherAppItem.mClassName)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public final ApplicationInfo getApplicationInfo() {
        return mInfo;
    }

    public final String getLabel() {
        return mLabel;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * Only the package name is hashed, so items of one package with different classes share a
     * hash, and equal items always agree because they have equal packages. A null package gives
     * 31.
     */
    @Override
    public final int hashCode() {
    	int result = 0;
        if (mPackageName == null) {
            result = 0;
        } else {
            result = mPackageName.hashCode();
        }
        return result +31 ;
    }

    /**
     * Returns null until a label is loaded.
     */
    @Override
    public final String toString() {
        return mLabel;
    }
}
