package android.support.v13.app;

import android.app.Fragment;

/**
 * Stand-in for the support library's base fragment compat: below SDK 14 neither call does anything.
 */
class b {

	public void a(Fragment fragment, boolean menuVisible) {
	}

	public void b(Fragment fragment, boolean isVisibleToUser) {
	}
}
