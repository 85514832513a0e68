/*
 * Holds the contacts table URIs of the launcher settings provider, with the notify query flag set
 * to true or false.
 */
package com.teltario.easylauncher;

import android.net.Uri;

final class ContactsTable
  implements LauncherColumns
{
  static final Uri CONTENT_URI = Uri.parse("content://com.teltario.easylauncher.settings/contacts?notify=true");
  static final Uri contactsUriNoNotify = Uri.parse("content://com.teltario.easylauncher.settings/contacts?notify=false");

  static Uri buildContactUri(long id, boolean notify)
  {
    // For example, id 5 with notify false gives ".../contacts/5?notify=false".
    return Uri.parse("content://com.teltario.easylauncher.settings/contacts/" + id + "?notify=" + notify);
  }
}
