package jp.co.alneto.android.packetcapture.stubs;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN interface, a device that Robolectric lacks: a shadow of VpnService.Builder
 * whose established interface is a file. A caller hands it IP packets with handPacket, and each
 * read of the interface gives one of them, as a tun interface does.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    private static File tunFile;

    private static FileChannel readPosition;

    private static List<String> establishedApplications;

    @RealObject
    private VpnService.Builder realBuilder;

    private final List<String> allowedApplications = new ArrayList<>();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        // Host names are resolved here, unlike VpnService.Builder, which accepts numeric addresses
        // only.
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Each call makes a new file opened read-only, unlike a tun descriptor, which the app can
        // also write to.
        tunFile = File.createTempFile("tun", null);
        tunFile.deleteOnExit();
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(tunFile, ParcelFileDescriptor.MODE_READ_ONLY);
        readPosition = new FileInputStream(tun.getFileDescriptor()).getChannel();
        establishedApplications = new ArrayList<>(allowedApplications);
        return tun;
    }

    /** The apps the last established VPN is limited to; empty when it takes every app. */
    public static List<String> getAllowedApplications() {
        return establishedApplications;
    }

    /**
     * Hands one packet to the interface once the one before it has been read, so that a read
     * gives no more than one packet.
     */
    public static void handPacket(byte[] packet) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // After 5000 ms it appends anyway, so one read may then give two packets.
        while (readPosition.position() < tunFile.length() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        try (FileOutputStream out = new FileOutputStream(tunFile, true)) {
            out.write(packet);
        }
    }
}
