/*
 * Shows saved capture files in a multi-select list, filled by FileListLoader through the
 * LoaderManager under loader id 0. A long press opens an action mode that can share or delete the
 * chosen files. "Delete all" is confirmed in a dialog that calls back confirmClear. Each deletion
 * removes the files, has the media scanner rescan the removed paths, hides the list and restarts
 * the loader, so onLoadFinished refills the adapter. onCaptureStateChanged reloads the list when a
 * capture stops. The setter overrides swallow IllegalStateException, so these calls also work with
 * a custom content view.
 */
package jp.co.alneto.android.packetcapture;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks,
        AbsListView.MultiChoiceModeListener, ClearFilesTarget, CaptureStateListener {

    /**
     * Rows on screen; set by onLoadFinished and cleared by onLoaderReset.
     */
    private CaptureFileAdapter adapter;

    /**
     * Capture state seen at the last callback, so a reload happens only on the change from
     * capturing to idle.
     */
    private boolean wasCapturing = false;

    /**
     * Deletes the file at each checked position and sends the removed paths to the media scanner.
     * If a deleted name matches the name shown on the main page, that page's name and size labels
     * are reset, so they stop describing a missing file.
     */
    private void deleteSelectedFiles(SparseBooleanArray selectedPositions) {
        String baseDir = ExternalStorage.getExternalFilesDirPath(getActivity());
        if (baseDir == null) {
            return;
        }
        // Takes the labels from the pager's first child view and compares them against the
        // selection.
        View view = ((ViewPager) getActivity().findViewById(R.id.pager)).getChildAt(0);
        TextView fileNameText = view.findViewById(R.id.capturePcapFileNameTextView);
        TextView fileSizeText = view.findViewById(R.id.capturePcapFileSizeTextView);

        String checkName = fileNameText.getText().toString();
        ListAdapter listAdapter = getListAdapter();
        List<String> deletedPathList = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            int key = selectedPositions.keyAt(i);
            // The array can hold entries whose value is false, such as unchecked rows, so only
            // true entries are handled.
            if (selectedPositions.get(key)) {
                CaptureFile captureFile = (CaptureFile) listAdapter.getItem(key);
                if (captureFile.fileName.equals(checkName)) {
                    fileNameText.setText(R.string.none);
                    fileSizeText.setText(null);
                }
                File file = new File(baseDir + "/" + captureFile.fileName);
                // Only files that were really removed are reported to the scanner; failed deletes
                // are skipped without notice.
                if (file.delete()) {
                    deletedPathList.add(file.getAbsolutePath());
                }
            }
        }
        scanFiles(deletedPathList.toArray(new String[deletedPathList.size()]));
    }

    /**
     * Zero selected clears the subtitle and one uses the singular string; for example, 3 formats
     * the plural string with 3.
     */
    private void updateSubtitle(ActionMode mode) {
        int cnt = getListView().getCheckedItemCount();
        switch (cnt) {
            case 0:
                mode.setSubtitle(null);
                break;
            case 1:
                mode.setSubtitle(R.string.action_mode_1_item_selected);
                break;
            default:
                mode.setSubtitle(getString(R.string.action_mode_n_items_selected, cnt));
                break;
        }
    }

    /**
     * Null means rescan every file in the capture directory; an array means rescan just those
     * paths.
     */
    private void scanFiles(String[] files) {
        if (files == null) {
            // scan every file in the capture directory
            String baseDir = ExternalStorage.getExternalFilesDirPath(getActivity());
            if (baseDir != null) {
                File[] dirFiles = new File(baseDir).listFiles();
                if (dirFiles != null && dirFiles.length != 0) {
                    List<String> pathList = new ArrayList<>();
                    for (File file : dirFiles) {
                        pathList.add(file.getAbsolutePath());
                    }
                    files = pathList.toArray(new String[pathList.size()]);
                }
            }
        }

        // Still null when the directory is missing or empty, and then nothing is scanned.
        if (files == null) {
            return;
        }

        // scanFile takes one MIME type per path, so a wildcard is filled in for each.
        String[] mimeTypes = new String[files.length];
        Arrays.fill(mimeTypes, 0, mimeTypes.length, "*/*");
        MediaScannerConnection.scanFile(getActivity(), files, mimeTypes, null);
    }

    /**
     * Marks every adapter position as selected and reuses deleteSelectedFiles, then reloads. An
     * IllegalStateException, such as getLoaderManager failing while the fragment is detached, is
     * ignored and the reload skipped.
     */
    @Override
    public final void confirmClear() {
        try {
            SparseBooleanArray selectedPositions = new SparseBooleanArray();
            int count = getListAdapter().getCount();
            for (int i = 0; i < count; i++) {
                selectedPositions.put(i, true);
            }
            deleteSelectedFiles(selectedPositions);
            setListShown(false);
            getLoaderManager().restartLoader(0, null, this);
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * For example, a change from capturing to idle rescans and reloads; idle to idle, or idle to
     * capturing, only records the new state.
     */
    @Override
    public final void onCaptureStateChanged() {
        boolean isCapturing = PacketCaptureService.isRunning(getActivity());
        if (!isCapturing && wasCapturing) {
            // refresh list
            scanFiles(null);
            setListShown(false);
            getLoaderManager().restartLoader(0, null, this);
        }
        wasCapturing = isCapturing;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        // The list view's live checked positions, read by both the share and delete branches.
        SparseBooleanArray selectedPositions = getListView().getCheckedItemPositions();
        switch (item.getItemId()) {
            case R.id.menu_share:
                ArrayList<Uri> uris = new ArrayList<>();
                String baseDir = ExternalStorage.getExternalFilesDirPath(getActivity());
                ListAdapter listAdapter = getListAdapter();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    int key = selectedPositions.keyAt(i);
                    if (selectedPositions.get(key)) {
                        CaptureFile captureFile = (CaptureFile) listAdapter.getItem(key);
                        // Share URIs are built from the directory path and the row's file name.
                        uris.add(Uri.parse("file://" + baseDir + "/" + captureFile.fileName));
                    }
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("application/vnd.tcpdump.pcap");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.file_list_dialog_error_message_app_not_found,
                            Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Toast.makeText(getActivity(), R.string.file_list_dialog_error_message_file_not_found,
                            Toast.LENGTH_LONG).show();
                }

                // The action mode closes whether or not sharing succeeded.
                mode.finish();
                break;
            case R.id.menu_delete:
                // Deletes, then shows the loading state until the restarted loader delivers the
                // new list.
                deleteSelectedFiles(selectedPositions);
                setListShown(false);
                getLoaderManager().restartLoader(0, null, this);
                mode.finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance survives configuration changes, so wasCapturing keeps its value.
        setRetainInstance(true);

        ListView listView = getListView();
        // A long press starts the action mode whose callbacks are this fragment's
        // MultiChoiceModeListener methods.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

        setEmptyText(getString(R.string.file_list_empty));
        adapter = new CaptureFileAdapter(getActivity());
        setListAdapter(adapter);
        // Reuses loader 0 if it already exists; otherwise onCreateLoader builds it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.action_mode_menu, menu);
        mode.setTitle("Select Items");
        updateSubtitle(mode);
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader gets this fragment so it can ask, through the activity, whether a capture is
        // running and skip its file.
        return new FileListLoader(this, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filelist_fragment, container, false);
        String baseDir = ExternalStorage.getExternalFilesDirPath(getActivity());
        TextView textView = view.findViewById(R.id.captureFileDirTextView);
        // Shows the capture directory, or the "none" text when storage is unavailable.
        textView.setText(baseDir == null ? getString(R.string.none) : baseDir);
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Redraws rows after each check change, then recounts the selection for the subtitle.
        adapter.notifyDataSetChanged();
        updateSubtitle(mode);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long rowId) {

        Activity activity = getActivity();
        CaptureFile captureFile = (CaptureFile) listView.getItemAtPosition(position);
        // Builds the path from the current storage directory, so a file removed since the last
        // load is caught by the exists check.
        File file = new File(ExternalStorage.getExternalFilesDirPath(activity) + "/" + captureFile.fileName);

        if (!file.exists()) {
            Toast.makeText(activity, R.string.file_list_dialog_error_message_file_not_found,
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Offered as text/plain, so any app that handles plain text may open it.
            intent.setDataAndType(Uri.fromFile(file), "text/plain");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.file_list_dialog_error_message_app_not_found,
                    Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            Toast.makeText(activity, R.string.file_list_dialog_error_message_file_not_found,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // May be null when the loader found no directory; it is passed to the adapter as is.
        List<CaptureFile> data = (List<CaptureFile>) result;

        adapter.setItems(data);

        // Animates only while visible; otherwise the list appears without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the rows so the adapter holds no data from the reset loader.
        adapter.setItems(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                setListShown(false);
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.menu_delete_all:
                Bundle args = new Bundle();
                // The dialog type goes under this key, and the target fragment lets the dialog
                // reach this ClearFilesTarget.
                args.putInt("bundle_key_type", AppDialogFragment.TYPE_CLEAR_FILES_DIALOG);
                DialogFragment dialogFragment = AppDialogFragment.newInstance(args);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(), "deleteAllFilesDialog");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * ListFragment throws IllegalStateException when its standard empty view is missing, for
     * example with a custom layout. The fallback then uses the list's own empty view. If there is
     * none, it creates a TextView with android.R.id.empty, adds it next to the list and sets it as
     * the empty view.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        try {
            super.setEmptyText(text);
        } catch (IllegalStateException ignore) {
            try {
                ((TextView) getListView().getEmptyView()).setText(text);
            } catch (NullPointerException noEmptyView) {
                // no empty view yet, so add one next to the list
                TextView tv = new TextView(getActivity());
                tv.setText(text);
                tv.setId(android.R.id.empty);

                ViewParent parent = getListView().getParent();
                // The new view is added only if the list sits in a ViewGroup, but it is set as the
                // empty view in either case.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).addView(tv);
                }
                getListView().setEmptyView(tv);
            }
        }
    }

    /**
     * ListFragment throws IllegalStateException when there is no progress container; the call then
     * does nothing, so callers need no layout check.
     */
    @Override
    public void setListShown(boolean shown) {
        try {
            super.setListShown(shown);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        try {
            super.setListShownNoAnimation(shown);
        } catch (IllegalStateException ignore) {
        }
    }

}
