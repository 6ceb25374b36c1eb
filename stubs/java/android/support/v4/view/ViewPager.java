package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's ViewPager: pages come from the adapter, each page's view is a
 * child in page order, and only the current page shows. There is no swiping; a(int) moves pages.
 */
public class ViewPager extends ViewGroup {

	private final ArrayList<Object> pages = new ArrayList<>();

	private ae adapter;

	private cg listener;

	private int current;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(ae pagerAdapter) {
		adapter = pagerAdapter;
		adapter.pager = this;
		populate();
	}

	public void a(cg pageListener) {
		listener = pageListener;
	}

	/**
	 * Nothing clamps item to the page range here, unlike the library's setCurrentItem.
	 */
	public void a(int item) {
		if (item == current) {
			return;
		}
		current = item;
		populate();
		if (listener != null) {
			listener.a_(item);
		}
	}

	void populate() {
		// Every page up to the count is built and none is destroyed, unlike the library's pager,
		// which keeps only pages within its offscreen limit.
		for (int position = pages.size(); position < adapter.b(); position++) {
			pages.add(adapter.a(this, position));
		}
		if (current < pages.size()) {
			adapter.b(pages.get(current));
		}
		adapter.a();
		for (int i = 0; i < getChildCount(); i++) {
			showIfCurrent(getChildAt(i));
		}
	}

	private void showIfCurrent(View child) {
		boolean shown = current < pages.size() && adapter.a(child, pages.get(current));
		child.setVisibility(shown ? VISIBLE : GONE);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		showIfCurrent(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
