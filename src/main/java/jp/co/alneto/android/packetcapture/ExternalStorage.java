package jp.co.alneto.android.packetcapture;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ExternalStorage {

	/**
	 * @return the external files directory path, or null if it is not available.
	 */
	public static String getExternalFilesDirPath(Context context) {
		// getExternalFilesDir returns null when shared storage is not available.
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir != null) {
			return filesDir.toString();
		}
		return null;
	}

	/**
	 * 外部ストレージにアクセス可能か否かを検知します。
	 */
	public static boolean isExternalStorageMounted() {

		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}
		return false;
	}
}
