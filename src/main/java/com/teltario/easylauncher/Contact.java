/*
 * Holds one contact's name, phone number, photo bitmap, lookup key and sort key. The constructor
 * sets all five, and setPhoto is the only setter.
 */
package com.teltario.easylauncher;

import android.graphics.Bitmap;

public final class Contact {
  String mName;
  String phone;
  Bitmap photo;
  String lookupKey;
  /**
   * Unlike the other fields this one is private, so other classes read it only through getSortKey.
   */
  private String sortKey;
  
  public Contact(String name, String phoneNumber, Bitmap contactPhoto, String key, String sortKey)
  {
    this.mName = name;
    this.phone = phoneNumber;
    this.photo = contactPhoto;
    this.lookupKey = key;
    this.sortKey = sortKey;
  }

  public final String getSortKey()
  {
    return this.sortKey;
  }

  public final String getLookupKey() {
    return this.lookupKey;
  }
  public final void setPhoto(Bitmap photo) {
    this.photo = photo;
  }

  public final String getName() {
    return this.mName;
  }

  public final String getPhone() {
    return this.phone;
  }
}
