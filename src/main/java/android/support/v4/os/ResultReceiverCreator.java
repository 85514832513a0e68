package android.support.v4.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for releases before API 13. It always passes the callbacks a null class loader.
 */
final class ResultReceiverCreator implements Parcelable.Creator {

	private ParcelableCompatCreatorCallbacks creator;

	public ResultReceiverCreator(ParcelableCompatCreatorCallbacks creator) {
		super();
		this.creator = creator;
	}

	public final Object createFromParcel(Parcel parcel) {
		return creator.createFromParcel(parcel, null);
	}

	public final Object[] newArray(int size) {
		return creator.newArray(size);
	}

}
