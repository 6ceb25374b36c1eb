/*
 * Main screen that sets up a ViewPager with two action-bar tabs, MAIN and FILE LIST, wired through
 * TabPagerAdapter. At creation it shows a warning dialog when no external files directory is
 * available. Whenever the window gains focus, it looks up a page fragment by its pager tag for
 * each of the pager's child views and tells each one it finds to refresh its capture state.
 */
package jp.co.alneto.android.packetcapture;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import jp.co.alneto.android.packetcapturepro.R;

public class PacketCaptureActivity extends Activity {

	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.packet_capture_activity);

		// Show a warning dialog if the app failed to get the external directory.
		if (ExternalStorage.getExternalFilesDirPath(this) == null) {
			AppDialogFragment.newInstance(AppDialogFragment.TYPE_NOT_AVAILABLE_EXTERNAL_DIR_DIALOG)
							.show(getFragmentManager(), "notAvailableExternalDir");
		}

		pager = findViewById(R.id.pager);
		final ActionBar actionBar = getActionBar();
		// Enabling the home button lets onOptionsItemSelected receive android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		final TabPagerAdapter pagerAdapter =
						new TabPagerAdapter(getFragmentManager(), this, actionBar, pager);
		// Tabs must be added at indexes 0 then 1. TabPagerAdapter inserts into an ArrayList at the
		// given index, which must not exceed the current count.
		pagerAdapter.addTab("MAIN", MainFragment.class, 0);
		pagerAdapter.addTab("FILE LIST", FileListFragment.class, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returning true marks the home item as handled, so it does not reach the
				// superclass.
				result = true;
				pager.a(0);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Nothing is refreshed when focus is lost.
		if (!hasFocus) {
			return;
		}

		// The loop counts the pager's child views, so only positions 0 up to that count minus one
		// are checked.
		final int countOfPages = pager.getChildCount();
		for (int i = 0; i < countOfPages; i++) {
			final Fragment fragment =
							getFragmentManager()
											.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			if (fragment != null) {
				((CaptureStateListener) fragment).onCaptureStateChanged();
			}
		}
	}
}
