/*
 * Checks the autorun list. Ticking one launchable app stores a true flag under its package name in
 * the launcher's mSettings. A launcher started afterwards then starts only that app.
 */
package rs.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import rs.launcher3.rs_settings.LauncherSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AutorunTest {

    @Test
    public void checkedAppIsStoredAndStartedWithTheLauncher() {
        Launcher launcher = TestSupport.startLauncher();
        ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both packages get a main activity with a MAIN/LAUNCHER filter, so the autorun dialog
        // should list exactly these two apps.
        for (String app : new String[] {"com.example.mail", "com.example.maps"}) {
            ComponentName main = new ComponentName(app, app + ".Main");
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, launchable);
        }
        LauncherSettingsActivity settings = TestSupport.openSettings(launcher);
        TestSupport.clickRow(settings, R.string.autorun);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = dialog.getListView();
        assertEquals(2, apps.getCount());
        // The list order is not assumed: the index of the entry whose text contains "mail" is
        // used, either 0 or 1.
        int mail = apps.getItemAtPosition(0).toString().contains("mail") ? 0 : 1;
        // Clicking the mail row through its own view ticks it as a user would, before the positive
        // button saves.
        apps.performItemClick(apps.getAdapter().getView(mail, null, apps), mail, mail);
        TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(launcher.mSettings.getBoolean("com.example.mail", false));
        // An unticked app gets no entry at all, not a false one.
        assertFalse(launcher.mSettings.contains("com.example.maps"));

        // Drops the activities queued so far in the test, so the queue read below holds only what
        // the new launcher starts.
        shadowOf(launcher).clearNextStartedActivities();
        Launcher restarted = TestSupport.startLauncher();
        assertEquals("com.example.mail", shadowOf(restarted).getNextStartedActivity().getComponent().getPackageName());
        // A second read finds nothing, so exactly one app was started.
        assertEquals(null, shadowOf(restarted).getNextStartedActivity());
    }
}
