/*
 * Callback a target fragment implements to carry out a confirmed file clear.
 */
package jp.co.alneto.android.packetcapture;

public interface ClearFilesTarget {

	void confirmClear();
}
