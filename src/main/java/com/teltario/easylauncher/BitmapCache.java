/*
 * Keeps bitmaps in a memory-bounded LRU cache keyed by string, holds a static weak reference to
 * the launcher provider, and fills a caller's list with contact rows read through the
 * non-notifying contacts URI. The cache methods and the contact loader share no state. setProvider
 * must run before getProvider, whose call on an unset reference would throw.
 */
package com.teltario.easylauncher;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapCache
{
  /**
   * Being weak, this does not keep the provider reachable; getProvider returns null once the
   * provider has been collected.
   */
  private static WeakReference providerRef;
  // Cache size is one eighth of the maximum heap, in kilobytes
  private LruCache bitmapCache = new BitmapLruCache(this, (int)(Runtime.getRuntime().maxMemory() / 1024L) / 8);

  static void setProvider(LauncherProvider provider)
  {
    providerRef = new WeakReference(provider);
  }

  static LauncherProvider getProvider()
  {
    return (LauncherProvider)providerRef.get();
  }

  public static void loadContacts(Context context, ArrayList list)
  {
    Uri uri = ContactsTable.contactsUriNoNotify;
    // Sorting by iconIndex makes the list follow icon slot order. Columns are read by position
    // below, and index 5 is skipped.
    Cursor cursor = context.getContentResolver().query(uri, null, null, null, "iconIndex ASC");
    if (list != null)
    {
      // Clearing first leaves the list holding only this query's rows, and leaves it empty when
      // the cursor is null or has no rows.
      list.clear();
    }
    if ((cursor != null) && (cursor.getCount() != 0))
    {
      // The finally block closes the cursor even when building a ContactInfo throws partway
      // through the rows.
      try {
        cursor.moveToFirst();
        list.add(new ContactInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3), cursor.getInt(4)
            , cursor.getString(6), cursor.getString(7)));
        while (!cursor.isLast())
        {
          cursor.moveToNext();
          list.add(new ContactInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3), cursor.getInt(4)
              , cursor.getString(6), cursor.getString(7)));
        }
      }finally{
        cursor.close();
      }
    }
    else if (cursor != null)
    {
      cursor.close();
    }
  }

  public final void cacheBitmapIfAbsent(String key, Bitmap bitmap)
  {
    // An entry that is already cached is kept; a key whose bitmap has since been evicted is stored
    // again.
    if (getBitmap(key) == null)
      this.bitmapCache.put(key, bitmap);
  }

  public final void putBitmap(String key, Bitmap bitmap)
  {
    this.bitmapCache.put(key, bitmap);
  }

  public final Bitmap getBitmap(String key)
  {
    return (Bitmap)this.bitmapCache.get(key);
  }
}
