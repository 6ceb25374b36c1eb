/*
 * Main capture screen: it starts captures after VPN consent and shows the current capture file's
 * name and size, plus total and free space on external storage. CaptureToggleListener passes a
 * request-code-1 result into onActivityResult. That method names a new file from the start time
 * and starts PacketCaptureService with its path, adding the filter app list when filtering is on.
 * onCaptureStateChanged matches the toggle and filter controls to the service, recovers the file
 * name from the service's path if it is unknown, and refreshes the sizes. The file name is kept in
 * saved instance state.
 */
package jp.co.alneto.android.packetcapture;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.alneto.android.packetcapturepro.R;
import jp.co.alneto.android.packetcapturepro.provider.FilterAppProvider;

public class MainFragment extends Fragment implements CaptureStateListener {
    /**
     * Capture directory read in onCreateView; every new or shown file path is built from it.
     */
    private String baseDir;
    /**
     * Capture name without the part after its last dot; the pcap file-name format turns it back
     * into a file name. Null until a capture starts or its name is recovered.
     */
    private String captureFileName;
    private ToggleButton captureToggle;
    private TextView captureFileNameView;
    private TextView captureFileSizeView;
    private TextView totalSizeView;
    private TextView freeSizeView;
    private CheckBox filterCheckBox;
    /**
     * Package-private so that FilterSwitchListener can enable and disable it.
     */
    Button filterButton;

    private final String KEY_CAPTURE_FILE_NAME = "cap_file_name";

    /**
     * Fills the size label for the current capture file and the total and free storage labels. For
     * example, 5,242,880 bytes is at least 1,048,576 and below 1,073,741,824, so it uses the
     * megabyte format with 5.0.
     */
    private void updateStorageInfo() {

        String[] storageSizes = null;

        if (captureFileName != null) {
            File captureFile = new File(getString(R.string.pcap_file_name_format, baseDir + "/" + captureFileName));
            // Kept as a double so the unit divisions keep their fractions.
            double size = captureFile.exists() ? captureFile.length() : 0;

            if (captureFile.exists()) {
                String unit;
                if (size < 1024.0) {
                    unit = getString(R.string.unit_byte_format);
                } else if (size < 1048576.0) {
                    unit = getString(R.string.unit_kilo_byte_format);
                    size /= 1024.0;
                } else if (size < 1073741824.0) {
                    unit = getString(R.string.unit_mega_byte_format);
                    size /= 1048576.0;
                } else {
                    unit = getString(R.string.unit_giga_byte_format);
                    size /= 1073741824.0;
                }

                // If the name label reads "none", for example after the file list deleted this
                // file, the size label is cleared instead.
                boolean none = getString(R.string.none).equals(captureFileNameView.getText());
                captureFileSizeView.setText(none ? null : String.format(unit, size));
            }
        }

        if (ExternalStorage.isExternalStorageMounted()) {

            Context context = getActivity();
            StatFs stat = new StatFs(context.getExternalFilesDir(null).getAbsolutePath());
            Pair<Long, Long> storageInfo; // total, free

            // API 18 and later have long getters; older levels cast to long before multiplying.
            // For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which would
            // overflow an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                storageInfo = new Pair<>(
                        stat.getBlockSizeLong() * stat.getBlockCountLong(),
                        stat.getFreeBlocksLong() * stat.getBlockSizeLong());
            } else {
                storageInfo = new Pair<>(
                        ((long) stat.getBlockSize()) * stat.getBlockCount(),
                        ((long) stat.getFreeBlocks()) * stat.getBlockSize());
            }

            long total = storageInfo.first;
            long free = storageInfo.second;

            storageSizes = new String[]{
                    Formatter.formatFileSize(getActivity(), total),
                    Formatter.formatFileSize(getActivity(), free)};
        }

        // Only updated when storage is mounted; otherwise the labels keep their old text.
        if (storageSizes != null) {
            totalSizeView.setText(storageSizes[0]);
            freeSizeView.setText(storageSizes[1]);
        }
    }

    @Override
    public final void onCaptureStateChanged() {
        boolean isCapturing = PacketCaptureService.isRunning(getActivity());
        captureToggle.setChecked(isCapturing);

        filterCheckBox.setEnabled(!isCapturing);
        // The filter can be changed only while idle, and the button works only when the checkbox
        // is checked.
        filterButton.setEnabled(!isCapturing && filterCheckBox.isChecked());

        // Recovers the name from the service's path when this fragment did not start the capture,
        // for example "a/b/name.ext" gives "name". A path that is not a valid URI, or a null path,
        // leaves the name null.
        if (isCapturing && captureFileName == null) {
            try {
                URI uri = new URI(PacketCaptureService.getCaptureFilePath());
                String[] segments = uri.getPath().split("/");
                if (segments.length > 0) {
                    String lastFileName = segments[segments.length - 1];
                    int idx = lastFileName.lastIndexOf('.');
                    if (idx != -1) {
                        captureFileName = lastFileName.substring(0, idx);
                    }
                }
            } catch (URISyntaxException | NullPointerException e) {
                // keep the file name unset
            }
        }

        if (captureFileName != null) {
            captureFileNameView.setText(getString(R.string.pcap_file_name_format, captureFileName));
        }

        // update storage info
        updateStorageInfo();
    }

    /**
     * Request code 1 comes from the VPN consent screen, or directly from CaptureToggleListener
     * when consent already exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    Intent i = new Intent(getActivity(), PacketCaptureService.class);
                    String pName = getActivity().getPackageName();

                    Date startDate = new Date();
                    // The file name follows the start time, so descending name order lists the
                    // newest capture first.
                    captureFileName = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(startDate);
                    // Intent extra keys are prefixed with the package name.
                    i.putExtra(pName + "intent_extra_key_string_capture_file_name",
                            getString(R.string.pcap_file_name_format, baseDir + "/" + captureFileName));

                    if (filterCheckBox.isChecked()) {
                        i.putExtra(pName + "intent_extra_key_serializable_filter_app_list",
                                FilterAppProvider.getFilterAppList(getActivity()));
                    }
                    getActivity().startService(i);
                    // set default file name
                    captureFileNameView.setText(getString(R.string.pcap_file_name_format, captureFileName));
                    // Shows zero bytes until the next storage refresh.
                    captureFileSizeView.setText(getString(R.string.unit_byte_format, 0.0));
                } else {
                    // Declined consent unchecks the toggle again.
                    captureToggle.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem proItem = menu.findItem(R.id.menu_pro);
        // The menu entry is always hidden on this screen.
        proItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);

        baseDir = ExternalStorage.getExternalFilesDirPath(getActivity());

        if (savedInstanceState != null) {
            captureFileName = savedInstanceState.getString(KEY_CAPTURE_FILE_NAME);
        }

        captureFileNameView = view.findViewById(R.id.capturePcapFileNameTextView);
        // Starts as "none"; onCaptureStateChanged replaces it with the file name when one is
        // known.
        captureFileNameView.setText(R.string.none);

        captureFileSizeView = view.findViewById(R.id.capturePcapFileSizeTextView);

        totalSizeView = view.findViewById(R.id.totalStorageSizeTextView);

        freeSizeView = view.findViewById(R.id.freeStorageSizeTextView);

        filterCheckBox = view.findViewById(R.id.filterEnabledCheckBox);
        filterButton = view.findViewById(R.id.filterButton);
        filterCheckBox.setOnCheckedChangeListener(new FilterSwitchListener(this));

        SharedPreferences pref = getActivity().getSharedPreferences("PacketCapturePreference", Context.MODE_PRIVATE);
        boolean useFilter = pref.getBoolean("key_use_filter", false);
        // The listener is already attached, so when the saved value is true this call also runs
        // FilterSwitchListener, which rewrites the preference and enables the button.
        filterCheckBox.setChecked(useFilter);

        filterButton.setOnClickListener(new FilterButtonListener(this));

        captureToggle = view.findViewById(R.id.captureToggleButton);
        captureToggle.setOnClickListener(new CaptureToggleListener(this));

        view.findViewById(R.id.filterWrapLineaLayout).setVisibility(
                View.VISIBLE);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh only updates the size labels, not the capture state.
                updateStorageInfo();
                break;
            case R.id.menu_help:
                AppDialogFragment.newInstance(AppDialogFragment.TYPE_HELP_DIALOG).show(getFragmentManager(), "helpDialog");
                break;
            case R.id.menu_pro:

                Context context = getActivity();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_pro)));

                break;
            case R.id.menu_about:
                AppDialogFragment.newInstance(AppDialogFragment.TYPE_ABOUT_DIALOG).show(getFragmentManager(), "aboutDialog");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the name across recreation; onCreateView reads it back.
        outState.putString(KEY_CAPTURE_FILE_NAME, captureFileName);
    }
}
