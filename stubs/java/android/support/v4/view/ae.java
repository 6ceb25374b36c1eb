package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager adapter under its short name: only the members that h
 * and TabPagerAdapter use.
 */
public abstract class ae {

	ViewPager pager;

	/** Instantiates the page at position inside the container. */
	public abstract Object a(ViewGroup container, int position);

	/** Commits the pending page changes. */
	public abstract void a();

	/** Removes a page. */
	public abstract void a(Object object);

	/** Tells whether the view belongs to the page object. */
	public abstract boolean a(View view, Object object);

	/** Sets the page the user sees. */
	public abstract void b(Object object);

	/** Number of pages. */
	public abstract int b();

	/** Makes the pager take up pages that were added. */
	public final void c() {
		// Removed pages are kept, unlike the library, which drops pages whose position is gone.
		if (pager != null) {
			pager.populate();
		}
	}
}
