/*
 * Loads launcher apps in the background and caches the list in the static LoaderCustom.mApps,
 * which the fragment's search also reads. The search button is enabled whenever a list is cached.
 * A PackageChangeObserver marks content as changed on package updates, and onStartLoading decides
 * whether to reload.
 */
package com.teltario.easylauncher;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import java.util.List;

public final class AppListLoader extends AsyncTaskLoader {
    
    private ConfigSnapshot mSnapshot = new ConfigSnapshot();
    private PackageChangeObserver mObserver;

    public AppListLoader(Context context) {
        super(context);
    }

    /**
     * The cache is updated even when the loader is stopped, but the list reaches the fragment only
     * while it is started.
     */
    private void deliverResult(List apps) {
        LoaderCustom.mApps = apps;
        LoaderCustom.searchButton.setEnabled(LoaderCustom.mApps != null);
        if (isStarted()) {
            super.deliverResult(apps);
        }
    }

    @Override
    public final void deliverResult(Object apps) {
        deliverResult((List) apps);
    }

    /**
     * In select mode, apps already customized are removed. The loop runs backwards so that each
     * removal shifts only entries already visited.
     */
    @Override
    public final Object loadInBackground() {
        List installedApps = AsusEasyLauncherApplication.getLauncherApps(getContext());
        if (LoaderCustom.selectApps) {
            for (int i = installedApps.size() - 1; i >= 0; i--) {
                if (LoaderCustom.isCustomizedApp(((AppItem) installedApps.get(i)).mPackageName, ((AppItem) installedApps.get(i)).mClassName)) {
                    installedApps.remove(i);
                }
            }
        }
        return installedApps;
    }

    /**
     * Cancels any load and clears the cache with the search button disabled. It also unregisters
     * the observer, so the next start registers a fresh one.
     */
    @Override
    protected final void onReset() {
        super.onReset();
        onStopLoading();
        if (LoaderCustom.mApps != null) {
            LoaderCustom.mApps = null;
            LoaderCustom.searchButton.setEnabled(false);
        }
        if (mObserver != null) {
            ExtAppsInfo.unregisterListener(mObserver);
            mObserver = null;
        }
    }

    /**
     * Delivers any cached list at once. It then reloads if content changed, nothing is cached, or
     * density, locale, screen layout or UI mode changed since the last snapshot.
     */
    @Override
    protected final void onStartLoading() {
    	boolean resultChanged = false;
        if (LoaderCustom.mApps != null) {
            deliverResult(LoaderCustom.mApps);
        }
        if (mObserver == null) {
            mObserver = new PackageChangeObserver(this);
        }
        ConfigSnapshot configSnapshot = mSnapshot;
        Resources resources = getContext().getResources();
        // updateFrom copies the new configuration into the snapshot and returns a mask of the
        // changed fields. On the first start the snapshot is empty and mLastDensity is 0, so a
        // load is forced.
        int configDiff = configSnapshot.mLastConfiguration.updateFrom(resources.getConfiguration());
        if (configSnapshot.mLastDensity != resources.getDisplayMetrics().densityDpi || (configDiff & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE)) != 0) {
            configSnapshot.mLastDensity = resources.getDisplayMetrics().densityDpi;
        	resultChanged = true;
        }
        if (takeContentChanged() || LoaderCustom.mApps == null || resultChanged) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }
}
