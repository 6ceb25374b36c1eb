/*
 * Saves the filter checkbox state under key_use_filter in the PacketCapturePreference preferences
 * and enables the filter button only while filtering is on. MainFragment reads the same key when
 * it builds its view, so the choice survives restarts.
 */
package jp.co.alneto.android.packetcapture;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class FilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MainFragment mainFragment;

    FilterSwitchListener(MainFragment fragment) {
        mainFragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = mainFragment.getActivity()
                .getSharedPreferences("PacketCapturePreference", Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_use_filter", isChecked);
        editor.apply();
        mainFragment.filterButton.setEnabled(isChecked);
    }
}
