/*
 * Runs the capture as a VPN service. onStartCommand builds an interface that takes the default
 * IPv4 route, limited to the intent's app list when one is given. It then opens the pcap file
 * named in the intent, writes the file header, and starts run() on its own thread. That thread
 * appends one record per packet for as long as the static running flag stays true. stopCapture
 * clears the flag, stops the thread and closes the interface and the file; onRevoke and onDestroy
 * both go through it.
 */
package jp.co.alneto.android.packetcapture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;

/**
 * Routes the device's traffic into a VPN interface and writes every packet read from it to a pcap
 * file, until the VPN is revoked or the service is destroyed. Packets are not forwarded.
 */
public class PacketCaptureService extends VpnService implements Runnable {

    /** pcap link type for raw IP packets. */
    private static final int LINKTYPE_RAW = 101;

    /**
     * Largest packet size the header promises, and also the size of the read buffer, so a read can
     * never return more bytes than this.
     */
    private static final int SNAP_LENGTH = 65535;

    /**
     * Static so isRunning can answer without a service instance; volatile because the capture
     * thread reads it while stopCapture clears it from another thread.
     */
    private static volatile boolean running;

    /**
     * Set only once the file header has been written, and not cleared by stopCapture, so it still
     * names the last capture after a stop.
     */
    private static volatile String captureFilePath;

    private ParcelFileDescriptor vpnInterface;

    private OutputStream pcapOut;

    private Thread captureThread;

    public static boolean isRunning(Context context) {
        return running;
    }

    public static String getCaptureFilePath() {
        return captureFilePath;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pName = getPackageName();
        // Both extra keys are the package name followed by a fixed suffix, so the sender must
        // build them the same way.
        String path = intent.getStringExtra(pName + "intent_extra_key_string_capture_file_name");
        List<String> filterApps = (List<String>) intent.getSerializableExtra(
                pName + "intent_extra_key_serializable_filter_app_list");

        Builder builder = new Builder();
        builder.setSession(getString(R.string.app_name));
        builder.addAddress("10.0.0.2", 32);
        builder.addRoute("0.0.0.0", 0);
        // addAllowedApplication exists only from Lollipop on, so with no list, or on older
        // systems, the VPN takes traffic from every app.
        if (filterApps != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String packageName : filterApps) {
                try {
                    builder.addAllowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // an app that has gone since it was picked is left out
                }
            }
        }

        // establish returns null when VPN consent has not been given; that case and a file that
        // cannot be opened both reach the catch, which releases whatever was opened and stops the
        // service.
        vpnInterface = builder.establish();
        try {
            if (vpnInterface == null) {
                throw new IOException("the VPN is not prepared");
            }
            pcapOut = new BufferedOutputStream(new FileOutputStream(path));
            // pcap global header of 24 bytes: magic, version 2.4, zero time zone and accuracy,
            // snap length and link type. Little-endian, so readers learn the byte order from the
            // magic.
            pcapOut.write(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4)
                    .putInt(0).putInt(0).putInt(SNAP_LENGTH).putInt(LINKTYPE_RAW).array());
            // Flushed at once, so the file already holds a valid empty capture before any packet
            // arrives.
            pcapOut.flush();
        } catch (IOException e) {
            stopCapture();
            stopSelf();
            return START_NOT_STICKY;
        }

        // Published only after setup succeeds, so isRunning never reports a capture whose file
        // failed to open.
        captureFilePath = path;
        running = true;
        captureThread = new Thread(this, "PacketCapture");
        captureThread.start();
        return START_NOT_STICKY;
    }

    /**
     * Reads one packet per read from the interface and appends it as a pcap record; waits while
     * the interface has nothing to give.
     */
    @Override
    public void run() {
        FileInputStream in = new FileInputStream(vpnInterface.getFileDescriptor());
        byte[] packet = new byte[SNAP_LENGTH];
        // Reused for every packet: seconds, microseconds, stored length and original length, 16
        // bytes in all.
        ByteBuffer recordHeader = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        try {
            while (running) {
                int length = in.read(packet);
                if (length <= 0) {
                    Thread.sleep(100);
                    continue;
                }
                long now = System.currentTimeMillis();
                recordHeader.clear();
                // For example, now = 5250 ms gives 5 seconds and 250000 microseconds. Both lengths
                // equal the read length because the buffer holds at most SNAP_LENGTH bytes.
                recordHeader.putInt((int) (now / 1000)).putInt((int) (now % 1000) * 1000)
                        .putInt(length).putInt(length);
                pcapOut.write(recordHeader.array());
                pcapOut.write(packet, 0, length);
                // Flushed per packet so the file size on disk grows with each record while the
                // capture runs.
                pcapOut.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the interface or the file was closed: the capture ends
        }
    }

    /**
     * Can run more than once: every field is checked for null and set to null at the end, so
     * onRevoke followed by onDestroy closes nothing twice.
     */
    private synchronized void stopCapture() {
        running = false;
        try {
            if (captureThread != null) {
                // The interrupt wakes the thread out of its sleep; the join waits at most one
                // second before the interface and the file are closed.
                captureThread.interrupt();
                captureThread.join(1000);
            }
            if (vpnInterface != null) {
                vpnInterface.close();
            }
            if (pcapOut != null) {
                pcapOut.close();
            }
        } catch (IOException | InterruptedException e) {
            // nothing more to close
        }
        captureThread = null;
        vpnInterface = null;
        pcapOut = null;
    }

    @Override
    public void onRevoke() {
        // Called when the VPN is taken away from the app; the service then stops itself as well.
        stopCapture();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopCapture();
        super.onDestroy();
    }
}
