/*
 * Pager adapter that gets fragments by position and manages them through one FragmentTransaction
 * shared across calls. The two methods that add or detach fragments open that transaction only
 * when none is pending, and a() later commits it and runs it. Each fragment is tagged with the
 * container id and its position, so a fragment that still exists is attached again rather than
 * built anew. b(Object) tracks the current primary fragment in c, and every other fragment that is
 * handed out gets false through a.a and a.b.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.ae;
import android.view.View;
import android.view.ViewGroup;

public abstract class h extends ae {

	private final FragmentManager a_4;

	private FragmentTransaction b = null;

	private Fragment c = null;

	public h(FragmentManager fm) {
		a_4 = fm;
	}

	/**
	 * Returns the Fragment for the given position.
	 */
	public abstract Fragment a(int position);

	/**
	 * For example, container id 5 and position 2 give "android:switcher:5:2".
	 * PacketCaptureActivity builds the same string to find page fragments.
	 */
	private static String a(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	public final Object a(ViewGroup container, int position) {
		if (b == null) {
			b = a_4.beginTransaction();
		}

		// The position itself serves as the item id, so a page's tag depends only on the container
		// and the position.
		final long itemId = position;

		// Do we already have this fragment?
		String name = a(container.getId(), itemId);
		Fragment fragment = a_4.findFragmentByTag(name);
		if (fragment != null) {
			b.attach(fragment);
		} else {
			fragment = a(position);
			b.add(container.getId(),
										fragment,
										a(container.getId(), itemId));
		}
		if (fragment != c) {
			a.a(fragment, false);
			a.b(fragment, false);
		}

		return fragment;
	}

	@Override
	public final void a() {
		if (b != null) {
			b.commitAllowingStateLoss();
			// Clearing b makes the next add or detach begin a new transaction, and
			// executePendingTransactions applies this commit right away.
			b = null;
			a_4.executePendingTransactions();
		}
	}

	@Override
	public final void a(Object object) {
		if (b == null) {
			b = a_4.beginTransaction();
		}
		b.detach((Fragment) object);
	}

	@Override
	public final boolean a(View view, Object object) {
		// Matches a page view to its fragment by identity.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public final void b(Object object) {
		final Fragment fragment = (Fragment) object;
		// Does nothing when the primary fragment is unchanged. Otherwise the old one gets false,
		// the new one gets true, and c records it.
		if (fragment != c) {
			if (c != null) {
				a.a(c, false);
				a.b(c, false);
			}
			if (fragment != null) {
				a.a(fragment, true);
				a.b(fragment, true);
			}
			c = fragment;
		}
	}
}
