package jp.co.alneto.android.packetcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.alneto.android.packetcapturepro.R;

@RunWith(RobolectricTestRunner.class)
public class PacketCaptureActivityTest {

    @Test
    public void launchShowsBothTabsAndMainPage() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<PacketCaptureActivity> controller =
                Robolectric.buildActivity(PacketCaptureActivity.class).setup();
        PacketCaptureActivity activity = controller.get();
        ActionBar actionBar = activity.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("MAIN", actionBar.getTabAt(0).getText());
        assertEquals("FILE LIST", actionBar.getTabAt(1).getText());
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        View name = activity.findViewById(R.id.capturePcapFileNameTextView);
        assertTrue(name.isShown());
        assertEquals("none", ((TextView) name).getText().toString());
        assertFalse(activity.findViewById(R.id.captureFileDirTextView).isShown());
    }
}
