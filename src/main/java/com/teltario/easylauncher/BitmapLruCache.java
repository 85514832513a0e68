/*
 * Sizes each bitmap in whole kilobytes, rounded down, so the kilobyte limit passed to the
 * constructor bounds the total bitmap memory.
 */
package com.teltario.easylauncher;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache
{
  BitmapLruCache(BitmapCache cache, int maxSizeKb)
  {
    super(maxSizeKb);
  }

  @Override
  protected final int sizeOf(Object key, Object value)
  {
    return ((Bitmap)value).getByteCount() / 1024;
  }
}
