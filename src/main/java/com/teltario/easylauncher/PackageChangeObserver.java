/*
 * Registers itself with ExtAppsInfo when built and, on any package change, marks the loader's
 * content as changed, ignoring the package names and the operation.
 */
package com.teltario.easylauncher;

public final class PackageChangeObserver implements SelectionCallback {
    private AppListLoader mLoader;

    public PackageChangeObserver(AppListLoader loader) {
        this.mLoader = loader;
        ExtAppsInfo.registerCallback(this);
    }

    @Override
    public final void onPackagesChanged(String[] packageNames, int op) {
        mLoader.onContentChanged();
    }
}
