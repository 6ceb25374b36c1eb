package android.support.v13.app;

import android.os.Parcel;

/**
 * Stand-in for the support library's FragmentTabHost: only the saved state that i rebuilds.
 */
public class FragmentTabHost {

	static final class SavedState {

		/**
		 * Reads nothing from the parcel; the library's SavedState reads the current tab's tag.
		 */
		SavedState(Parcel in, byte unused) {
		}
	}
}
