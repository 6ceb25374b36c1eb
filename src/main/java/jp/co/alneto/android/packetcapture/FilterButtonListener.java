/*
 * Opens the filter app list dialog when the filter button is tapped, using the main fragment's
 * fragment manager and a fixed tag.
 */
package jp.co.alneto.android.packetcapture;

import android.view.View;

import jp.co.alneto.android.packetcapturepro.filter.FilterAppListDialog;

final class FilterButtonListener implements View.OnClickListener {
    final MainFragment mainFragment;

    FilterButtonListener(MainFragment fragment) {
        mainFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        new FilterAppListDialog().show(mainFragment.getFragmentManager(), "FilterAppListDialogFragment");
    }
}
