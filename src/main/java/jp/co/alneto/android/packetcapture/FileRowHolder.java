/*
 * Caches the name and size views of one file row so they are found only once.
 */
package jp.co.alneto.android.packetcapture;

import android.widget.TextView;

final class FileRowHolder {

	public TextView fileNameView;

	public TextView fileSizeView;
}
