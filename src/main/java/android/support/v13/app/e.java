/*
 * Overrides b so that it passes the fragment and the visibility flag on to g.a.
 */
package android.support.v13.app;

import android.app.Fragment;

final class e extends d {

	@Override
	public final void b(Fragment f, boolean isVisibleToUser) {
		g.a(f, isVisibleToUser);
	}
}
