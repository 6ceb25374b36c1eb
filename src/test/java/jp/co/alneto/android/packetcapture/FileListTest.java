/*
 * Tests the FILE LIST tab on files written straight into the capture directory. Only .pcap files
 * are listed, newest first, each with a size text. Tapping, multi-select share and delete, and
 * delete-all each act on both the files and the list. The main page's current-file fields are
 * checked once its file is deleted.
 */
package jp.co.alneto.android.packetcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.co.alneto.android.packetcapturepro.R;

public class FileListTest extends AppTestBase {

    private ListView list() {
        return view(android.R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter to read the size text it would show.
     */
    private String sizeShown(int position) {
        TextView size = list().getAdapter().getView(position, null, list()).findViewById(R.id.fileSizeTextView);
        return size.getText().toString();
    }

    private Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsPcapFilesNewestFirstWithSizes() throws Exception {
        // Written out of name order; the list must still come out in descending name order and
        // leave out the .txt file.
        writeFile("2026_01_01_000000.pcap", 100);
        writeFile("2026_03_01_000000.pcap", 2048);
        writeFile("2026_02_01_000000.pcap", 1572864);
        writeFile("notes.txt", 10);
        launch();
        selectTab(1);
        assertEquals(captureDir().getPath(), ((TextView) view(R.id.captureFileDirTextView)).getText().toString());
        assertEquals(Arrays.asList("2026_03_01_000000.pcap", "2026_02_01_000000.pcap", "2026_01_01_000000.pcap"),
                listedFiles());
        // Sizes step by 1024 with one decimal above bytes: 2048 shows as 2.0 KB, 1572864 as 1.5
        // MB, and 100 stays 100 B.
        assertEquals(Arrays.asList("2.0 KB", "1.5 MB", "100 B"), Arrays.asList(sizeShown(0), sizeShown(1), sizeShown(2)));

        writeFile("2026_04_01_000000.pcap", 1);
        // A file added after launch appears only after refresh, and at the top because its name
        // sorts highest.
        menu(R.id.menu_refresh);
        assertEquals("2026_04_01_000000.pcap", listedFiles().get(0));
    }

    @Test
    public void tapOpensTheFileElseToasts() throws Exception {
        File file = writeFile("2026_01_01_000000.pcap", 100);
        launch();
        selectTab(1);
        // A tap sends ACTION_VIEW with the file's URI.
        list().performItemClick(null, 0, 0);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());

        // From here on, no activity resolves the view intent, so the tap shows the app-not-found
        // toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        list().performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.file_list_dialog_error_message_app_not_found),
                ShadowToast.getTextOfLatestToast());
        // Once the file is gone, the file-not-found toast shows, even though no viewer would
        // resolve either.
        assertTrue(file.delete());
        list().performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.file_list_dialog_error_message_file_not_found),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedFilesAreSharedAndDeleted() throws Exception {
        File old = writeFile("2025_01_01_000000.pcap", 100);
        launch();
        // The capture just run is the newest file, so it is row 0 and the old file is row 1.
        startCapture();
        focus();
        File current = new File(PacketCaptureService.getCaptureFilePath());
        revokeVpn();
        selectTab(1);

        ListView list = list();
        list.setItemChecked(0, true);
        // The list does not expose its action mode, so the test reads it from the private field.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals(activity.getString(R.string.action_mode_1_item_selected), mode.getSubtitle());
        list.setItemChecked(1, true);
        assertEquals("2 items selected", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The shared URIs follow list order.
        assertEquals(Arrays.asList(Uri.fromFile(current), Uri.fromFile(old)),
                share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The share ended the selection, so checking row 0 now selects only the capture file, and
        // deleting it leaves the old file.
        list.setItemChecked(0, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle();
        assertFalse(current.exists());
        assertTrue(old.exists());
        assertEquals(Collections.singletonList(old.getName()), listedFiles());
        // Deleting the file the main page showed resets its name to none and its size to empty.
        assertEquals(activity.getString(R.string.none),
                ((TextView) view(R.id.capturePcapFileNameTextView)).getText().toString());
        assertEquals("", ((TextView) view(R.id.capturePcapFileSizeTextView)).getText().toString());
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheList() throws Exception {
        writeFile("2026_01_01_000000.pcap", 100);
        writeFile("2026_02_01_000000.pcap", 100);
        launch();
        selectTab(1);
        menu(R.id.menu_delete_all);
        AlertDialog dialog = dialog("deleteAllFilesDialog");
        // Cancel deletes nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, listedFiles().size());

        menu(R.id.menu_delete_all);
        dialog("deleteAllFilesDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new ArrayList<String>(), listedFiles());
        // After OK the capture directory is left empty.
        assertEquals(0, captureDir().list().length);
        TextView empty = (TextView) list().getEmptyView();
        assertEquals(activity.getString(R.string.file_list_empty), empty.getText().toString());
        assertTrue(empty.isShown());
    }
}
