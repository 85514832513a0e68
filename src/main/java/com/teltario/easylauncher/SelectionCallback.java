package com.teltario.easylauncher;

/**
 * Told of changed packages: their names, and op 1 when added or 2 when removed or changed.
 */
public interface SelectionCallback
{
  void onPackagesChanged(String[] packageNames, int op);
}
