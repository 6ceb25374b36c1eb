/*
 * Parcelable creator that rebuilds FragmentTabHost.SavedState objects from a Parcel and allocates
 * arrays of that type.
 */
package android.support.v13.app;

import android.os.Parcel;
import android.os.Parcelable;

final class i implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new FragmentTabHost.SavedState(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FragmentTabHost.SavedState[size];
	}
}
