package com.teltario.easylauncher;

/**
 * Callback invoked with the selected apps as strings plus an int.
 */
public abstract interface SelectionCallback
{
  public abstract void onAppsSelected(String[] paramArrayOfString, int paramInt);
}
