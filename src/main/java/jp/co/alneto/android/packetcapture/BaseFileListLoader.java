/*
 * Lists saved capture files in the app's external files directory on a background thread, leaving
 * out the file currently being written, and caches the list for redelivery. When the loader
 * starts, onStartLoading hands back any cached list at once and calls loadInBackground if there is
 * no cache or the content changed. Every result passes through deliverFiles, which stores it and
 * forwards it only while started. Subclasses supply getActiveFilePath to name the file to skip.
 */
package jp.co.alneto.android.packetcapture;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;

public abstract class BaseFileListLoader extends AsyncTaskLoader {
    List cachedFiles;

    public BaseFileListLoader(Context context) {
        super(context);
    }

    private void deliverFiles(List files) {
        cachedFiles = files;

        // The cache is updated even while stopped, so the next onStartLoading can redeliver the
        // list without rescanning.
        if (isStarted()) {
            super.deliverResult(files);
        }
    }

    abstract public String getActiveFilePath();

    @Override
    public void deliverResult(Object o) {
        deliverFiles((List) o);
    }

    @Override
    public Object loadInBackground() {

        Context context = getContext();
        String baseDir = ExternalStorage.getExternalFilesDirPath(context);

        // A null result means there is no list: no storage path, or no directory yet.
        if (TextUtils.isEmpty(baseDir)) {
            return null;
        }

        List<CaptureFile> list = new ArrayList<>();
        File dir = new File(baseDir);
        if (!dir.exists()) {
            return null;
        }

        // Formatting the capture file-name resource with an empty argument gives the suffix that
        // capture files share; only names ending in it are listed.
        File[] files = dir.listFiles(new SuffixFilter(context.getString(R.string.pcap_file_name_format, "")));
        String activeFilePath = getActiveFilePath();

        for (File file : files) {
            // Compared as absolute paths, so getActiveFilePath must return an absolute path; null
            // matches no file.
            if (file.getAbsolutePath().equals(activeFilePath)) {
                continue;
            }
            list.add(new CaptureFile(file.getName(), file.length()));
        }

        // Descending name order.
        Collections.sort(list, new FileNameComparator());

        return list;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        // Drop the cached result
        if (cachedFiles != null) {
            cachedFiles = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (cachedFiles != null) {
            deliverFiles(cachedFiles);
        }
        if (takeContentChanged() || cachedFiles == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
