package com.teltario.easylauncher;

/**
 * Told on the UI thread when ContactsLoader's state changes.
 */
interface LoaderStateListener {
    void onLoaderStateChanged();
}
