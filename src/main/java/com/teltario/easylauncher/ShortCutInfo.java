/*
 * Holds one favorites shortcut: the row id, the target activity's package and class names, the
 * screen, and the slot index on that screen. writeToParcel and CREATOR handle the same five fields
 * in the same order: a long, two strings, then two ints. Changing one side without the other would
 * corrupt every copy read back from an Intent.
 */
package com.teltario.easylauncher;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.AppIconRetriever;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * One favorites row: a shortcut to an activity at iconIndex on a screen (0 is the main page).
 * It travels to LoaderCustom inside the select-mode intent, so it is Parcelable.
 */
public final class ShortCutInfo implements Parcelable {

    long mId;
    String mPackageName;
    String mClassName;
    int screen;
    int iconIndex;

    /**
     * CREATOR is built from the callbacks below through the support-library helper.
     * createFromParcel never uses the class loader, because every field is a primitive or a
     * String.
     */
    public static final Parcelable.Creator CREATOR = AppIconRetriever.createParcelableCreator(
            new ParcelableCompatCreatorCallbacks<ShortCutInfo>() {
                @Override
                public ShortCutInfo createFromParcel(Parcel in, ClassLoader loader) {
                    // Java evaluates arguments left to right, so these reads follow
                    // writeToParcel's order: id, package, class, screen, iconIndex.
                    return new ShortCutInfo(in.readLong(), in.readString(), in.readString(), in.readInt(), in.readInt());
                }

                @Override
                public ShortCutInfo[] newArray(int size) {
                    return new ShortCutInfo[size];
                }
            });

    public ShortCutInfo(long id, String packageName, String className, int screen, int iconIndex) {
        this.mId = id;
        this.mPackageName = packageName;
        this.mClassName = className;
        this.screen = screen;
        this.iconIndex = iconIndex;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    public final String getClassName() {
        return mClassName;
    }

    @Override
    public final int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mPackageName);
        out.writeString(mClassName);
        out.writeInt(screen);
        out.writeInt(iconIndex);
    }
}
