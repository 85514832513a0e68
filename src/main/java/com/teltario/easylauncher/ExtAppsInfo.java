package com.teltario.easylauncher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * External apps, which the launcher lists even when the package manager does not return them
 * (res/values/arrays.xml: ext_app_packages, ext_app_classes, ext_app_labels), and the callbacks
 * told of package changes.
 */
public final class ExtAppsInfo {

    private static final ArrayList callbacks = new ArrayList();

    static void registerCallback(SelectionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    static void unregisterListener(SelectionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * A copy is walked, as a callback may unregister itself.
     */
    static void notifyCallbacks(String[] packageNames, int op) {
        for (Object callback : new ArrayList(callbacks)) {
            ((SelectionCallback) callback).onPackagesChanged(packageNames, op);
        }
    }

    /**
     * A new map, package to label in the current locale, that the caller may change.
     */
    static Map loadExternalApps(Context context) {
        String[] packages = context.getResources().getStringArray(R.array.ext_app_packages);
        String[] labels = context.getResources().getStringArray(R.array.ext_app_labels);
        HashMap apps = new HashMap();
        for (int i = 0; i < packages.length; i++) {
            apps.put(packages[i], labels[i]);
        }
        return apps;
    }

    public static String getAppLabel(Context context, String packageName) {
        return (String) loadExternalApps(context).get(packageName);
    }

    static String getClassName(Context context, String packageName) {
        int index = Arrays.asList(context.getResources().getStringArray(R.array.ext_app_packages)).indexOf(packageName);
        return index < 0 ? null : context.getResources().getStringArray(R.array.ext_app_classes)[index];
    }

    static boolean isExtAppInstalled(Context context, String packageName) {
        return loadExternalApps(context).containsKey(packageName);
    }
}
