/*
 * Base for the app's Robolectric tests. launch() brings the activity up with storage mounted, and
 * each helper calls idle() so that posted work is finished before assertions run. Starting a
 * capture takes two steps the system normally does: tickCaptureToggle grants VPN consent and
 * returns the started-service intent, and runService runs the real service with it. The controller
 * is kept so that @After can destroy the service, which ends the capture thread and clears its
 * static running flag before the next test.
 */
package jp.co.alneto.android.packetcapture;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;

/**
 * Drives the app as a user does: launch, tabs, menus, dialogs and the capture toggle, with the
 * system's part (VPN consent, starting the service) done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    PacketCaptureActivity activity;

    ServiceController<PacketCaptureService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    void launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask background work runs inline on the caller; the results are posted and then
        // handled by the idle() below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(PacketCaptureActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File captureDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    static File writeFile(String name, int size) throws IOException {
        File file = new File(captureDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero-filled, since only the name and size matter to the listing tests.
            out.write(new byte[size]);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void selectTab(int position) {
        activity.getActionBar().getTabAt(position).select();
        idle();
    }

    void menu(int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has that tag; otherwise the fragment's dialog, which need not be
        // showing.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** The names that FILE LIST shows, top row first. */
    List<String> listedFiles() {
        ListAdapter adapter = ((ListView) view(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is read as a CaptureFile, so the list must be the file list.
            names.add(((CaptureFile) adapter.getItem(i)).fileName);
        }
        return names;
    }

    void focus() {
        // The activity brings its views up to date on window focus; tests call this to see a
        // change made outside it, such as a service stop.
        activity.onWindowFocusChanged(true);
        idle();
    }

    /** Ticks the capture toggle with consent already given; returns the intent the service gets. */
    Intent tickCaptureToggle() {
        // A null prepare result means consent is already given, so the toggle goes straight to
        // starting the service.
        ShadowVpnService.setPrepareResult(null);
        ToggleButton toggle = view(R.id.captureToggleButton);
        toggle.performClick();
        idle();
        // This is the intent the activity passed to startService; the service does not run until
        // runService.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Runs the service with the intent that the toggle started, the way the system would. */
    void runService(Intent intent) {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(PacketCaptureService.class, intent).create().startCommand(0, 1);
    }

    /** Starts a capture through the toggle. */
    void startCapture() {
        runService(tickCaptureToggle());
    }

    /** The user disconnects the VPN, then comes back to the app. */
    void revokeVpn() {
        // onRevoke stops both the capture and the service; focus then lets the activity notice the
        // change.
        service.get().onRevoke();
        focus();
    }
}
