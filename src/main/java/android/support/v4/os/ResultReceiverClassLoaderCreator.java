/*
 * Adapts ParcelableCompatCreatorCallbacks to the platform's class-loader-aware Parcelable creator
 * and forwards each call unchanged; AppIconRetriever.createParcelableCreator picks it on API 13
 * and later.
 */
package android.support.v4.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Passes the caller's class loader through to ParcelableCompatCreatorCallbacks. The one-argument form passes null.
 */
final class ResultReceiverClassLoaderCreator implements
		Parcelable.ClassLoaderCreator {

	private final ParcelableCompatCreatorCallbacks creator;

	public ResultReceiverClassLoaderCreator(ParcelableCompatCreatorCallbacks creator) {
		super();
		this.creator = creator;
	}

	public final Object createFromParcel(Parcel parcel) {
		return this.creator.createFromParcel(parcel, null);
	}

	public final Object createFromParcel(Parcel parcel,
			ClassLoader loader) {
		return this.creator.createFromParcel(parcel, loader);
	}

	/**
	 * Creating an array needs no class loader, so the call goes straight to the callbacks.
	 */
	public final Object[] newArray(int size) {
		return this.creator.newArray(size);
	}

}
