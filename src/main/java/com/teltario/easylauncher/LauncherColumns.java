/*
 * Marker interface that gives the table classes BaseColumns' _id and _count names.
 */
package com.teltario.easylauncher;

import android.provider.BaseColumns;

interface LauncherColumns
  extends BaseColumns
{
}
