/*
 * Holds the favorites table URIs of the launcher settings provider, with the notify query flag set
 * to true or false.
 */
package com.teltario.easylauncher;

import android.net.Uri;

final class FavoritesTable
  implements LauncherColumns
{
  static final Uri CONTENT_URI = Uri.parse("content://com.teltario.easylauncher.settings/favorites?notify=true");

  static final Uri favoritesUriNoNotify = Uri.parse("content://com.teltario.easylauncher.settings/favorites?notify=false");

  static Uri buildFavoriteUri(long id, boolean notify)
  {
    // For example, id 12 with notify true gives ".../favorites/12?notify=true".
    return Uri.parse("content://com.teltario.easylauncher.settings/favorites/" + id + "?notify=" + notify);
  }
}
