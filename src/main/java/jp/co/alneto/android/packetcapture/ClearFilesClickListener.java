/*
 * Positive-button handler for the clear-files dialog; it forwards the confirmation to the dialog's
 * target fragment.
 */
package jp.co.alneto.android.packetcapture;

import android.content.DialogInterface;

final class ClearFilesClickListener implements DialogInterface.OnClickListener {

	final AppDialogFragment dialogFragment;

	ClearFilesClickListener(AppDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// A target that is not a ClearFilesTarget throws ClassCastException, which is caught,
			// so the click does nothing, just as with a null target.
			final ClearFilesTarget target = (ClearFilesTarget) dialogFragment.getTargetFragment();
			if (target != null) {
				target.confirmClear();
			}
		} catch (ClassCastException e) {
		}
	}
}
