/*
 * Last configuration and density seen by AppListLoader, used to detect changes.
 */
package com.teltario.easylauncher;

import android.content.res.Configuration;

public final class ConfigSnapshot {
    
    final Configuration mLastConfiguration = new Configuration();
    int mLastDensity;
}
