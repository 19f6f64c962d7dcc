/*
 * Checks that a wrong password opens nothing, and that the default settings screen built with the
 * default password lists its 11 rows, including the password row.
 */
package rs.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.launcher3.rs_settings.LauncherSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void launcherAsksPasswordThenSettingsListRows() {
        Launcher launcher = TestSupport.startLauncher();
        // tapSettings returns null when no activity was started, so the wrong password opened
        // nothing.
        assertNull(TestSupport.tapSettings(launcher, "wrong"));

        // openSettings answers the prompt with "admin".
        LauncherSettingsActivity settings = TestSupport.openSettings(launcher);
        assertEquals(11, TestSupport.rows(settings).getAdapter().getItemCount());
        assertTrue(TestSupport.row(settings, R.string.setting_reset_password) != null);
        // The started intent targets the settings activity class.
        assertEquals(LauncherSettingsActivity.class.getName(),
                new Intent(settings.getIntent()).getComponent().getClassName());
    }
}
