/*
 * OK handler for the VPN-unsupported dialog: it cancels the dialog, then finishes the activity
 * that hosts the dialog fragment.
 */
package jp.co.alneto.android.packetcapture;

import android.content.DialogInterface;

final class VpnNotSupportedClickListener implements DialogInterface.OnClickListener {

	final AppDialogFragment dialogFragment;

	VpnNotSupportedClickListener(AppDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// getActivity() must still return the host when the click arrives.
		dialogFragment.getActivity().finish();
	}
}
