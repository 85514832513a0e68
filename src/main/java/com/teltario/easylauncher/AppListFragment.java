/*
 * Shows the launcher's app list and lets the user search it. AppListLoader stores each loaded list
 * in LoaderCustom.mApps and delivers it to onLoadFinished. That method fills the static adapter,
 * keeping an active search's filter, and localizes labels when the custom language differs from
 * the device locale. Query changes filter LoaderCustom.mApps by label and by localized label. A
 * click either returns the chosen package and class to the caller or launches the app.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AppListFragment extends ListFragment 
implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener {

    /**
     * Static so the static helpers can reach it. It is assigned in onActivityCreated, which must
     * run before clearAdapter or showAllApps.
     */
    private static AppListAdapter sAdapter;

    public static void clearAdapter() {
        sAdapter.clear();
    }

    /**
     * An empty key matches every item, since indexOf of an empty string returns 0.
     */
    public static void showAllApps() {
        updateAdapter(filterApps(""));
    }

    /**
     * For each app, switches its resources to the custom locale, reads the activity label and then
     * restores the original locale. When the activity declares no label of its own, the same steps
     * run for the application label. An exception for one app skips that app and leaves its
     * mLocalizedLabel unchanged.
     */
    private void localizeLabels() {
    	Resources resources;
        Locale locale = new Locale(LoaderCustom.customLanguage);
        ArrayList copiedApps = new ArrayList(LoaderCustom.mApps);
        Iterator iterator = copiedApps.iterator();
        while(iterator.hasNext()) {
        	AppItem appItem = (AppItem)iterator.next();
            try {
                resources = getActivity().getPackageManager().getResourcesForApplication(appItem.getApplicationInfo());
                Configuration configuration = resources.getConfiguration();
                Locale originalLocale = configuration.locale;
                configuration.locale = locale;
                resources.updateConfiguration(configuration, null);
                ComponentName componentName = new ComponentName(appItem.mPackageName, appItem.mClassName);
                boolean result = true;
                int labelRes = getActivity().getPackageManager().getActivityInfo(componentName, 0).labelRes;
                // A labelRes of 0 means the activity has no label resource, so the application's
                // label is used instead.
                if (labelRes == 0) {
                    result = false;
                } else {
                    appItem.mLocalizedLabel = resources.getString(labelRes);
                }
                // The locale is restored right after reading, so later lookups through this
                // Resources object use the original locale.
                configuration.locale = originalLocale;
                resources.updateConfiguration(configuration, null);
                if (!result) {
                	resources = getActivity().getPackageManager().getResourcesForApplication(appItem.getPackageName());
                    configuration = resources.getConfiguration();
                    originalLocale = configuration.locale;
                    configuration.locale = locale;
                    resources.updateConfiguration(configuration, null);
                    labelRes = getActivity().getPackageManager().getApplicationInfo(appItem.getPackageName(), 0).labelRes;
                    if (labelRes != 0) {
                        appItem.mLocalizedLabel = resources.getString(labelRes);
                    }
                    configuration.locale = originalLocale;
                    resources.updateConfiguration(configuration, null);
                }
            } catch (Exception exception) {
            }
        }
    }

    private static void updateAdapter(ArrayList data) {
        sAdapter.clear();
        sAdapter.addAll(data);
        sAdapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match: mLabel is checked first, then mLocalizedLabel, and each
     * item is added at most once, in list order. For example, the key "Cam" becomes "cam" and
     * matches "Camera". Returns an empty list when no apps are loaded; each loaded item needs a
     * non-null mLabel.
     */
    private static ArrayList filterApps(String key) {
        ArrayList installedAppsFiltered = new ArrayList();
        String lowerKey = key.toLowerCase();
        if (LoaderCustom.mApps != null) {
            for (int i = 0; i < LoaderCustom.mApps.size(); i++) {
            	String appName = ((AppItem) LoaderCustom.mApps.get(i)).mLabel.toLowerCase();
            	String localizedAppName = null;
                if (((AppItem) LoaderCustom.mApps.get(i)).mLocalizedLabel != null) {
                    localizedAppName = ((AppItem) LoaderCustom.mApps.get(i)).mLocalizedLabel.toString().toLowerCase();
                }
                if (appName.indexOf(lowerKey) != -1) {
                    installedAppsFiltered.add(LoaderCustom.mApps.get(i));
                } else {
                    if (localizedAppName != null && localizedAppName.indexOf(lowerKey) >= 0) {
                        installedAppsFiltered.add(LoaderCustom.mApps.get(i));
                    }
                }
            }
        }
        return installedAppsFiltered;
    }

    /**
     * The adapter is created before initLoader, because a loader that already holds data can
     * deliver it straight away. The search view in LoaderCustom must already exist for the
     * listener to be set.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Height is density truncated to pixels, for example 2.625 gives 2 px.
        getListView().setDivider(new ColorDrawable(Color.WHITE));
        getListView().setDividerHeight((int) getResources().getDisplayMetrics().density);
        sAdapter = new AppListAdapter(getActivity());
        setListAdapter(sAdapter);
        LoaderCustom.searchView.setOnQueryTextListener(this);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new AppListLoader(getActivity());
    }

    /**
     * In select mode, returns the chosen package and class with RESULT_OK and closes.
     * Otherwise it launches the app, or shows a toast for external entries.
     */
    @Override
    public final void onListItemClick(ListView listView, View itemView, int position, long id) {
        if (LoaderCustom.selectApps) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_app_package_name", ((AppItem) sAdapter.getItem(position)).mPackageName);
            bundle.putString("selected_app_class_name", ((AppItem) sAdapter.getItem(position)).mClassName);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
        	boolean isPackageExisting = true;
            if (((AppItem) sAdapter.getItem(position)).mExternal) {
            	isPackageExisting = false;
            }
            if (isPackageExisting) {
                ((AsusEasyLauncherApplication) getActivity().getApplicationContext())
                .launchComponent(((AppItem) sAdapter.getItem(position)).mPackageName, ((AppItem) sAdapter.getItem(position)).mClassName);
            } else {
            	Toast.makeText(getActivity().getApplicationContext(), R.string.unsupportedapp_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * While a search is active, keeps only the newly loaded apps that the adapter already shows,
     * so a reload does not undo the filter. Apps are scanned from last to first, so the kept order
     * is reversed: apps [A, B, C] with [A, C] shown gives [C, A]. If the adapter is empty, its
     * contents are left as they are.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        List apps = (List) data;
        ArrayList shown = new ArrayList();
        if (LoaderCustom.searchActive) {
            if (!(apps == null || apps.size() <= 0 || sAdapter.getCount() <= 0)) {
                int i = apps.size() - 1;
                while (i >= 0) {
                    for (int j = 0; j < sAdapter.getCount(); j++) {
                        if (((AppItem) apps.get(i)).equals(sAdapter.getItem(j))) {
                            shown.add(apps.get(i));
                            break;
                        }
                    }
                    i--;
                }
            }
            if (shown.size() >= 0 && sAdapter.getCount() > 0) {
                sAdapter.setData(shown);
            }
        } else {
            sAdapter.setData(apps);
        }
        if (LoaderCustom.customLanguage == null) {
            // With no custom language chosen yet, a default is taken from a string resource.
            LoaderCustom.customLanguage = getResources().getString(2131165359);
        }
        // The comparison is with Locale.toString, for example "en_US", so customLanguage must use
        // that form to match.
        if (!LoaderCustom.customLanguage.equals(getResources().getConfiguration().locale.toString())) {
            localizeLabels();
        }
        // The list appears with animation, and the search button is enabled, only when the
        // fragment is resumed; otherwise the list is shown without animation.
        if (isResumed()) {
            setListShown(true);
            LoaderCustom.searchButton.setEnabled(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        sAdapter.setData(null);
    }

    /**
     * Runs only while search is active. Empty text clears the list instead of showing all apps,
     * and returning false lets the SearchView do its default handling.
     */
    @Override
    public final boolean onQueryTextChange(String text) {
        if (LoaderCustom.searchActive) {
            if ("".equals(text)) {
                sAdapter.clear();
            } else {
                updateAdapter(filterApps(text));
            }
        }
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
