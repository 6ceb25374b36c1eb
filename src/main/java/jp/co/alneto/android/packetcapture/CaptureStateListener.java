/*
 * Callback for screens that refresh when packet capture starts or stops.
 */
package jp.co.alneto.android.packetcapture;

public interface CaptureStateListener {
    void onCaptureStateChanged();
}
