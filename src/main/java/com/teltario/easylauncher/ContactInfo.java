package com.teltario.easylauncher;

/**
 * One contacts row: a favourite contact in slot iconIndex of the contacts page. rawContactId and
 * version tie it to the phone's contact, so a change there can be found and applied.
 */
final class ContactInfo {
    long id;
    String mName;
    String phoneNumber;
    byte[] photo;
    int iconIndex;
    String rawContactId;
    String version;

    ContactInfo(long id, String name, String phoneNumber, byte[] photo, int iconIndex, String rawContactId, String version) {
        this.id = id;
        this.mName = name;
        this.phoneNumber = phoneNumber;
        this.photo = photo;
        this.iconIndex = iconIndex;
        this.rawContactId = rawContactId;
        this.version = version;
    }
}
