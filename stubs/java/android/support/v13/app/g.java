package android.support.v13.app;

import android.app.Fragment;

/**
 * Stand-in for the support library's SDK 15 fragment call under its short name.
 */
final class g {

	static void a(Fragment fragment, boolean isVisibleToUser) {
		fragment.setUserVisibleHint(isVisibleToUser);
	}
}
