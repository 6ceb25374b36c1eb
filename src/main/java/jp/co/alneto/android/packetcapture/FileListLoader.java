/*
 * Names the file the base loader should leave out: the capture service's current output path while
 * it runs, otherwise null so that no file is skipped.
 */
package jp.co.alneto.android.packetcapture;

import android.content.Context;

final class FileListLoader extends BaseFileListLoader {
    private final FileListFragment fragment;

    FileListLoader(FileListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final String getActiveFilePath() {
        return PacketCaptureService.isRunning(fragment.getActivity()) ? PacketCaptureService.getCaptureFilePath() : null;
    }
}
