/*
 * Mutable record of a capture file's name and its size, which CaptureFileAdapter treats as a byte
 * count.
 */
package jp.co.alneto.android.packetcapture;

public final class CaptureFile {

	public String fileName;

	public long fileSize;

	public CaptureFile(String fileName, long fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}
}
