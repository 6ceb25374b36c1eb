/*
 * Tests the activity's frame: the two tabs and which page and options menu each one shows, and the
 * dialog shown when external storage is unavailable at launch. It also checks the storage sizes
 * shown after a refresh and the help and about dialogs. Options menus are built on a RoboMenu
 * through onCreatePanelMenu, so their items can be looked up for each tab.
 */
package jp.co.alneto.android.packetcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.alneto.android.packetcapturepro.R;

public class PacketCaptureActivityTest extends AppTestBase {

    private Menu optionsMenu() {
        Menu menu = new RoboMenu(activity);
        // Builds the menu the way the framework would, for whichever tab is selected now.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void launchShowsBothTabsAndMainPage() {
        launch();
        ActionBar actionBar = activity.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("MAIN", actionBar.getTabAt(0).getText());
        assertEquals("FILE LIST", actionBar.getTabAt(1).getText());
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        TextView name = view(R.id.capturePcapFileNameTextView);
        assertTrue(name.isShown());
        assertEquals("none", name.getText().toString());
        assertTrue(view(R.id.captureToggleButton).isShown());
        // The directory text belongs to the FILE LIST page, so it is hidden on MAIN.
        assertFalse(view(R.id.captureFileDirTextView).isShown());
    }

    @Test
    public void launchWithoutExternalDirShowsDialogWhoseOkFinishes() {
        // An unknown storage state counts as having no external directory, so the launch shows the
        // dialog.
        ShadowEnvironment.setExternalStorageState("unknown");
        // Built directly rather than through launch(), which would set the storage state back to
        // mounted.
        activity = Robolectric.buildActivity(PacketCaptureActivity.class).setup().get();
        idle();
        AlertDialog dialog = dialog("notAvailableExternalDir");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.not_available_external_dir_dialog_title),
                shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsShowTheirPageAndMenuAndHomeReturnsToMain() {
        launch();
        assertNotNull(optionsMenu().findItem(R.id.menu_help));

        selectTab(1);
        assertTrue(view(R.id.captureFileDirTextView).isShown());
        assertFalse(view(R.id.captureToggleButton).isShown());
        Menu menu = optionsMenu();
        assertNotNull(menu.findItem(R.id.menu_delete_all));
        // Delete all appears only on the FILE LIST menu, and help only on the MAIN menu.
        assertNull(menu.findItem(R.id.menu_help));
        assertFalse(menu.findItem(R.id.menu_refresh) == null);

        // The home item selects tab 0 again.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        assertTrue(view(R.id.captureToggleButton).isShown());
        menu = optionsMenu();
        assertNull(menu.findItem(R.id.menu_delete_all));
        // The pro item exists in the MAIN menu but is hidden.
        assertFalse(menu.findItem(R.id.menu_pro).isVisible());
    }

    @Test
    public void refreshShowsTotalAndFreeStorage() {
        launch();
        menu(R.id.menu_refresh);
        String total = ((TextView) view(R.id.totalStorageSizeTextView)).getText().toString();
        String free = ((TextView) view(R.id.freeStorageSizeTextView)).getText().toString();
        // Each size is a number with dots or commas, then a space and an optional K, M, G or T
        // before B.
        assertTrue(total, total.matches("[0-9.,]+ [KMGT]?B"));
        assertTrue(free, free.matches("[0-9.,]+ [KMGT]?B"));
    }

    @Test
    public void helpAndAboutDialogs() {
        launch();
        menu(R.id.menu_help);
        AlertDialog help = dialog("helpDialog");
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.help_dialog_title), shadowOf(help).getTitle());

        menu(R.id.menu_about);
        AlertDialog about = dialog("aboutDialog");
        assertTrue(about.isShowing());
        // The about title is the app name followed by its version.
        assertEquals("VPN Pcap Capture  1.0", shadowOf(about).getTitle());
    }
}
