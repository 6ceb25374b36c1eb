/*
 * Tests the capture flow. The toggle's intent names a timestamped pcap file in the capture
 * directory, and the service writes each packet handed to the VPN as a pcap record. Other tests
 * cover the refused starts (consent cancelled, storage removed, no consent screen) and show that
 * stopping waits for the VPN to be revoked before the file is listed.
 */
package jp.co.alneto.android.packetcapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.co.alneto.android.packetcapture.stubs.ShadowVpnBuilder;
import jp.co.alneto.android.packetcapturepro.R;

public class CaptureTest extends AppTestBase {

    /**
     * Polls because the service writes on its own thread. It gives up after five seconds and then
     * asserts the exact length, so a file that is too short or too long both fail.
     */
    private static void waitForLength(File file, long length) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (file.length() < length && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(length, file.length());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void startWritesEachPacketFromTheVpnIntoThePcapFile() throws Exception {
        launch();
        Intent intent = tickCaptureToggle();
        File file = new File(intent.getStringExtra(
                activity.getPackageName() + "intent_extra_key_string_capture_file_name"));
        assertEquals(captureDir(), file.getParentFile());
        // The name is four, two, two and six digits joined by underscores, ending in .pcap.
        assertTrue(file.getName(), file.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.pcap"));
        assertEquals(file.getName(), text(R.id.capturePcapFileNameTextView));
        // The main page shows the new name at once, with size 0 B before the service has written
        // anything.
        assertEquals("0 B", text(R.id.capturePcapFileSizeTextView));

        runService(intent);
        assertTrue(PacketCaptureService.isRunning(activity));
        assertEquals(file.getPath(), PacketCaptureService.getCaptureFilePath());
        // Two packets of 12 and 19 bytes; the service copies them unchanged, so only their bytes
        // matter.
        byte[] first = {0x45, 0, 0, 24, 1, 2, 3, 4, 5, 6, 7, 8};
        byte[] second = {0x45, 0, 0, 28, 9, 9, 9, 9, 9, 9, 9, 9, 10, 11, 12, 13, 14, 15, 16};
        ShadowVpnBuilder.handPacket(first);
        ShadowVpnBuilder.handPacket(second);
        // A 24-byte global header plus a 16-byte record header per packet: 24 + 16 + 12 + 16 + 19
        // = 87 bytes.
        waitForLength(file, 24 + 16 + first.length + 16 + second.length);

        ByteBuffer pcap = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0xa1b2c3d4, pcap.getInt());
        assertEquals(2, pcap.getShort());
        assertEquals(4, pcap.getShort());
        // Skips bytes 8 to 15, the time zone and accuracy fields.
        pcap.position(16);
        assertEquals(65535, pcap.getInt());
        assertEquals(101, pcap.getInt());
        for (byte[] packet : Arrays.asList(first, second)) {
            // The timestamps follow the clock, so only the two lengths and the packet bytes are
            // compared.
            pcap.getInt();
            pcap.getInt();
            assertEquals(packet.length, pcap.getInt());
            assertEquals(packet.length, pcap.getInt());
            byte[] data = new byte[packet.length];
            pcap.get(data);
            assertArrayEquals(packet, data);
        }

        menu(R.id.menu_refresh);
        // After a refresh the size text is the file's byte count followed by B.
        assertEquals(file.length() + " B", text(R.id.capturePcapFileSizeTextView));
    }

    @Test
    public void refusedConsentUnticksTheToggle() {
        launch();
        // A non-null prepare result means consent is still needed, so the toggle asks for it with
        // request code 1.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        ToggleButton toggle = view(R.id.captureToggleButton);
        toggle.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        // A cancelled consent unticks the toggle and starts no service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void unmountedStorageShowsTheStorageDialog() {
        launch();
        // Storage is removed after launch, so the check must run again when the toggle is ticked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        view(R.id.captureToggleButton).performClick();
        idle();
        assertTrue(dialog("notAvailableExternalDirDialog").isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void noConsentScreenShowsTheVpnDialogWhoseOkFinishes() {
        launch();
        // With checkActivities on, the consent intent finds no activity to handle it, and the app
        // answers with a dialog whose OK finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        view(R.id.captureToggleButton).performClick();
        idle();
        AlertDialog dialog = dialog("notSupportVpnServiceDialog");
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopWaitsForTheVpnToBeRevokedThenListsTheFile() {
        launch();
        startCapture();
        String name = new File(PacketCaptureService.getCaptureFilePath()).getName();
        ToggleButton toggle = view(R.id.captureToggleButton);
        // Ticking the toggle during a capture only asks the user to disconnect; the toggle stays
        // ticked and the service keeps running.
        toggle.performClick();
        idle();
        assertTrue(dialog("stopCaptureDialog").isShowing());
        assertTrue(toggle.isChecked());
        focus();
        assertFalse(((CheckBox) view(R.id.filterEnabledCheckBox)).isEnabled());
        selectTab(1);
        // The file being written is kept out of the list while the capture runs.
        menu(R.id.menu_refresh);
        assertEquals(Collections.emptyList(), listedFiles());

        // Once the VPN is revoked and the activity is focused again, the toggle and the filter box
        // come back and the capture file is listed.
        revokeVpn();
        assertFalse(PacketCaptureService.isRunning(activity));
        assertFalse(toggle.isChecked());
        assertTrue(((CheckBox) view(R.id.filterEnabledCheckBox)).isEnabled());
        assertEquals(Collections.singletonList(name), listedFiles());
    }
}
