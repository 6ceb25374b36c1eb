/*
 * Joins an action bar in tab mode to a ViewPager by index. Each addTab call stores a fragment
 * class at the same index as its tab, and the h base calls a(int) to instantiate that class when
 * no fragment with the page's tag exists yet. Selecting a tab passes its position to viewPager.a
 * and invalidates the options menu, while a_ selects the tab at the position it is given.
 * tabClasses and the action-bar tabs must therefore be added at matching positions.
 */
package jp.co.alneto.android.packetcapture;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v13.app.h;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.support.v4.view.cg;

import java.util.ArrayList;

public final class TabPagerAdapter extends h implements
		ActionBar.TabListener,
		cg {
	private final Context context;

	private final ActionBar actionBar;

	private final ViewPager viewPager;

	private final FragmentManager fragmentManager;

	private ArrayList tabClasses;

	public TabPagerAdapter(FragmentManager fm, Context context, ActionBar actionBar,
			ViewPager pager) {
		super(fm);
		fragmentManager = fm;
		this.context = context;
		this.actionBar = actionBar;
		// Tab navigation mode is set before any tab is added.
		this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		tabClasses = new ArrayList();
		viewPager = pager;
		// Registers this object with the pager both as its ae adapter and as its cg listener.
		this.viewPager.a((ae) this);
		this.viewPager.a((cg) this);
	}

	public final void addTab(String title, Class clss, int index) {
		final ActionBar.Tab tab = actionBar.newTab();
		tab.setText(title);
		tab.setTabListener(this);
		// Inserting shifts later classes up by one; an index above the current size throws
		// IndexOutOfBoundsException.
		tabClasses.add(index, clss);
		actionBar.addTab(tab, index);
		c();
	}

	@Override
	public final void a(int position, float positionOffset) {
	}

	@Override
	public final void a_(int position) {
		// Keeps the selected tab in step with the position passed in, then invalidates the options
		// menu.
		actionBar.setSelectedNavigationItem(position);
		fragmentManager.invalidateOptionsMenu();
	}

	@Override
	public final void b(int state) {
	}

	@Override
	public final Fragment a(int position) {
		if (position > tabClasses.size()) {
			throw new IllegalStateException("Tabs count doesn't mach with pager count");
		}
		// Fragment.instantiate builds a fresh instance from the class name on each call.
		return Fragment.instantiate(context, ((Class) tabClasses.get(position)).getName());
	}

	@Override
	public final int b() {
		// The page count is the number of stored classes, which equals the number of tabs added.
		return tabClasses.size();
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The options menu is invalidated on tab selection as well as in a_.
		viewPager.a(tab.getPosition());
		fragmentManager.invalidateOptionsMenu();
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
