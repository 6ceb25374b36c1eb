/*
 * Handles taps on the capture toggle. Turning it on checks storage and asks for VPN consent, then
 * hands the outcome to MainFragment.onActivityResult with request code 1. Turning it off shows a
 * stop confirmation instead of stopping at once.
 */
package jp.co.alneto.android.packetcapture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import android.widget.ToggleButton;

final class CaptureToggleListener implements View.OnClickListener {
    final MainFragment mainFragment;

    CaptureToggleListener(MainFragment fragment) {
        this.mainFragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        ToggleButton toggleButton = (ToggleButton) view;
        if (toggleButton.isChecked()) {

            if (!ExternalStorage.isExternalStorageMounted()) {
                AppDialogFragment.newInstance(AppDialogFragment.TYPE_NOT_AVAILABLE_EXTERNAL_DIR_DIALOG)
                        .show(mainFragment.getFragmentManager(), "notAvailableExternalDirDialog");
            } else {
                // prepare returns an intent only when the user must still approve; null means
                // consent was already given.
                Intent i = VpnService.prepare(mainFragment.getActivity());

                if (i != null) {
                    try {
                        // Request code 1 must match the case handled in
                        // MainFragment.onActivityResult.
                        mainFragment.startActivityForResult(i, 1);
                    } catch (ActivityNotFoundException e) {
                        AppDialogFragment.newInstance(AppDialogFragment.TYPE_NOT_SUPPORT_VPN_SERVICE_DIALOG)
                                .show(mainFragment.getFragmentManager(), "notSupportVpnServiceDialog");
                    }
                } else {
                    // With consent already granted, the approved result is passed in directly.
                    mainFragment.onActivityResult(1, Activity.RESULT_OK, null);
                }
            }
        } else {
            // show confirm dialog
            AppDialogFragment.newInstance(AppDialogFragment.TYPE_STOP_CAPTURE_DIALOG)
                    .show(mainFragment.getFragmentManager(), "stopCaptureDialog");
            // Re-checks the button, because capture keeps running until the dialog is confirmed.
            toggleButton.setChecked(true);
        }
    }
}
