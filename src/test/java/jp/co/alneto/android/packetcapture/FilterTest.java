/*
 * Tests the app filter against two installed apps. The picked package names must reach both the
 * service intent and the VPN builder's allowed list. The filter button follows the saved filter
 * box and is locked during a capture, and Cancel keeps the earlier pick. Each test first installs
 * the two packages with plain labels, so the dialog lists them as Alpha and Beta.
 */
package jp.co.alneto.android.packetcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.alneto.android.packetcapture.stubs.ShadowVpnBuilder;
import jp.co.alneto.android.packetcapturepro.R;
import jp.co.alneto.android.packetcapturepro.provider.FilterAppProvider;

public class FilterTest extends AppTestBase {

    private static final String ALPHA = "com.example.alpha";

    private static final String BETA = "com.example.beta";

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so the dialog rows read Alpha and
        // Beta.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void installTwoApps() {
        install(ALPHA, "Alpha");
        install(BETA, "Beta");
    }

    /**
     * Opens the filter dialog, clicks the apps with these labels and presses the button; returns
     * the labels that were ticked when it opened.
     */
    private List<String> pick(int button, String... labels) {
        ((Button) view(R.id.filterButton)).performClick();
        idle();
        AlertDialog dialog = dialog("FilterAppListDialogFragment");
        ListView list = dialog.getListView();
        List<String> ticked = new ArrayList<>();
        // Each row's state is read before it is clicked, so the result is what was ticked when the
        // dialog opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String label = list.getAdapter().getItem(i).toString();
            if (list.isItemChecked(i)) {
                ticked.add(label);
            }
            if (Arrays.asList(labels).contains(label)) {
                // A click in the multi-choice list flips that row's box and calls the dialog's
                // listener.
                list.performItemClick(null, i, i);
            }
        }
        dialog.getButton(button).performClick();
        idle();
        return ticked;
    }

    @Test
    public void pickedAppIsTheOnlyOneTheVpnAllows() {
        launch();
        // Ticking the filter box enables the filter button.
        view(R.id.filterEnabledCheckBox).performClick();
        pick(DialogInterface.BUTTON_POSITIVE, "Beta");

        Intent intent = tickCaptureToggle();
        assertEquals(Collections.singletonList(BETA), intent.getSerializableExtra(
                activity.getPackageName() + "intent_extra_key_serializable_filter_app_list"));
        runService(intent);
        // The service passes exactly the picked package to addAllowedApplication.
        assertEquals(Collections.singletonList(BETA), ShadowVpnBuilder.getAllowedApplications());
    }

    @Test
    public void filterButtonFollowsTheSavedBoxAndIsLockedWhileCapturing() {
        launch();
        Button button = view(R.id.filterButton);
        assertFalse(button.isEnabled());
        view(R.id.filterEnabledCheckBox).performClick();
        assertTrue(button.isEnabled());

        // A second launch builds a new activity, which must read the box state saved by the first.
        launch();
        CheckBox box = view(R.id.filterEnabledCheckBox);
        button = view(R.id.filterButton);
        assertTrue(box.isChecked());
        assertTrue(button.isEnabled());
        startCapture();
        focus();
        // During a capture both the box and the button are disabled.
        assertFalse(box.isEnabled());
        assertFalse(button.isEnabled());
        revokeVpn();
        assertTrue(button.isEnabled());
        // Unticking the box disables the button again.
        box.performClick();
        assertFalse(button.isEnabled());
    }

    @Test
    public void cancelKeepsTheEarlierPick() {
        launch();
        view(R.id.filterEnabledCheckBox).performClick();
        pick(DialogInterface.BUTTON_POSITIVE, "Alpha");
        // The second opening shows Alpha ticked from the first pick. Clicking both rows and then
        // pressing Cancel must leave the saved list unchanged.
        assertEquals(Collections.singletonList("Alpha"),
                pick(DialogInterface.BUTTON_NEGATIVE, "Alpha", "Beta"));
        List<?> saved = (List<?>) FilterAppProvider.getFilterAppList(activity);
        assertEquals(Collections.singletonList(ALPHA), saved);
    }
}
