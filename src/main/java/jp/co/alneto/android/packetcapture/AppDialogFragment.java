/*
 * Builds one of six app dialogs, chosen by an integer type stored in the fragment's arguments.
 * newInstance puts the type under a fixed bundle key, and onCreateDialog reads it back and
 * switches on it to build an AlertDialog with the matching layout or message, icon and buttons.
 * The VPN, external-directory and clear-files dialogs pass positive clicks to listener classes
 * that hold this fragment, so they can reach its activity or its target fragment. Any other type
 * falls back to the base DialogFragment dialog.
 */
package jp.co.alneto.android.packetcapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.co.alneto.android.packetcapturepro.R;

public final class AppDialogFragment extends DialogFragment {

	public static final int TYPE_HELP_DIALOG = 1;

	public static final int TYPE_ABOUT_DIALOG = 2;

	public static final int TYPE_STOP_CAPTURE_DIALOG = 3;

	public static final int TYPE_NOT_SUPPORT_VPN_SERVICE_DIALOG = 4;

	public static final int TYPE_NOT_AVAILABLE_EXTERNAL_DIR_DIALOG = 5;

	public static final int TYPE_CLEAR_FILES_DIALOG = 6;

	/**
	 * Key under which newInstance(int) stores the type and onCreateDialog reads it.
	 */
	private static final String BUNDLE_KEY_DIALOG_TYPE = "bundle_key_type";

	public static AppDialogFragment newInstance(int type) {
		final Bundle argument = new Bundle();
		argument.putInt(BUNDLE_KEY_DIALOG_TYPE, type);
		return newInstance(argument);
	}

	/**
	 * The bundle should carry the type under BUNDLE_KEY_DIALOG_TYPE. Without that key, getInt
	 * yields 0, which matches no case, so the default dialog is built.
	 */
	public static AppDialogFragment newInstance(Bundle argument) {
		AppDialogFragment f = new AppDialogFragment();
		f.setArguments(argument);
		return f;
	}

	/**
	 * The title is the app name, two spaces, then the version name, e.g. "name  1.2". If the
	 * package lookup throws, the version part is left out.
	 */
	private static String getVersionTitle(Context context) {
		final PackageManager manager = context.getPackageManager();
		String versionName = "";
		try {
			final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
		}

		StringBuilder buf = new StringBuilder();
		buf.append(context.getString(R.string.app_name)).append("  ").append(versionName);
		return buf.toString();
	}

	private Drawable getIconDrawable(int resId) {
		// On Lollipop and later, setIcon receives null, so no icon drawable is set. Older versions
		// load the given resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return null;
		} else {
			return getResources().getDrawable(resId);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		final Dialog dialog;
		switch (arguments.getInt(BUNDLE_KEY_DIALOG_TYPE)) {
			case TYPE_HELP_DIALOG: {
				// Inflated with no parent, because the AlertDialog hosts the view through setView.
				final View view = View.inflate(getActivity(), R.layout.help_dialog, null);
				dialog =
								new AlertDialog.Builder(getActivity())
																.setIcon(getIconDrawable(android.R.drawable.ic_menu_help))
																.setTitle(R.string.help_dialog_title)
																.setView(view)
																.setPositiveButton(android.R.string.ok, null)
																.create();
				break;
			}
			case TYPE_ABOUT_DIALOG: {
				final View view = View.inflate(getActivity(), R.layout.about_dialog, null);
				final TextView homepageUrl = view.findViewById(R.id.url);
				// Linkify gets the about_url string as the scheme for links in the url view. The
				// privacyPolicy view below gets the privacy_policy string the same way.
				Linkify.addLinks(homepageUrl, Pattern.compile(""), getString(R.string.about_url));
				final TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);
				Linkify.addLinks(privacyPolicy, Pattern.compile(""), getString(R.string.privacy_policy));
				dialog =
								new AlertDialog.Builder(getActivity())
																.setIcon(getIconDrawable(R.drawable.ic_launcher))
																.setTitle(getVersionTitle(getActivity()))
																.setView(view)
																.setPositiveButton(android.R.string.ok, null)
																.create();
				break;
			}
			case TYPE_STOP_CAPTURE_DIALOG: {
				final View view = View.inflate(getActivity(), R.layout.stop_capture_dialog, null);
				dialog =
								new AlertDialog.Builder(getActivity())
																.setIcon(getIconDrawable(android.R.drawable.ic_dialog_info))
																.setTitle(R.string.stop_capture_dialog_title)
																.setView(view)
																.setPositiveButton(android.R.string.ok, null)
																.create();
				break;
			}
			// The OK listener cancels this dialog and finishes the hosting activity, so
			// acknowledging the message ends the screen.
			case TYPE_NOT_SUPPORT_VPN_SERVICE_DIALOG:
				dialog =
								new AlertDialog.Builder(getActivity())
																.setTitle(R.string.not_support_vpn_service_dialog_title)
																.setIcon(getIconDrawable(android.R.drawable.ic_dialog_alert))
																.setCancelable(false)
																.setMessage(R.string.not_support_vpn_service_dialog_message)
																.setPositiveButton(android.R.string.ok, new VpnNotSupportedClickListener(this))
																.create();
				break;
			// Same flow as the VPN dialog: OK goes to ExternalDirClickListener, which cancels the
			// dialog and finishes the activity.
			case TYPE_NOT_AVAILABLE_EXTERNAL_DIR_DIALOG:
				dialog =
								new AlertDialog.Builder(getActivity())
																.setTitle(R.string.not_available_external_dir_dialog_title)
																.setIcon(getIconDrawable(android.R.drawable.ic_dialog_alert))
																.setCancelable(false)
																.setMessage(R.string.not_available_external_dir_dialog_message)
																.setPositiveButton(android.R.string.ok, new ExternalDirClickListener(this))
																.create();
				break;
			// This is the only dialog with a Cancel button. Cancel passes no listener, while OK
			// goes to ClearFilesClickListener, which calls confirmClear on the target fragment
			// when it implements ClearFilesTarget.
			case TYPE_CLEAR_FILES_DIALOG:
				dialog =
								new AlertDialog.Builder(getActivity())
																.setTitle(R.string.clear_files_dialog_title)
																.setIcon(getIconDrawable(android.R.drawable.ic_dialog_alert))
																.setMessage(R.string.clear_files_dialog_message)
																.setPositiveButton(android.R.string.ok, new ClearFilesClickListener(this))
																.setNegativeButton(android.R.string.cancel, null)
																.create();
				break;
			default:
				// Reached for any type outside 1 to 6, including the 0 that getInt returns when
				// the key is absent.
				dialog = super.onCreateDialog(savedInstanceState);
				break;
		}
		return dialog;
	}
}
