/*
 * Overrides the inherited a so that it sets a fragment's menu visibility through f.a.
 */
package android.support.v13.app;

import android.app.Fragment;

class d extends b {

	@Override
	public final void a(Fragment fragment, boolean menuVisible) {
		f.a(fragment, menuVisible);
	}
}
