/*
 * Checks the settings rows one by one. Each test opens a new launcher and settings screen through
 * the fields, clicks a row, answers any dialog, then checks the default preferences, the
 * launcher's mSettings, the favorites table, widget storage or the activity started.
 */
package rs.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.launcher3.rs_settings.LauncherSettingsActivity;
import rs.launcher3.rs_settings.custom_widget.WidgetsPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
    private final Launcher launcher = TestSupport.startLauncher();
    private final LauncherSettingsActivity settings = TestSupport.openSettings(launcher);
    private final SharedPreferences prefs = launcher.mDefaultSharedPrefs;

    @Test
    public void changePasswordRefusesEmptyAndReplacesTheOldOne() {
        TestSupport.clickRow(settings, R.string.setting_reset_password);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The password dialog's whole view is the input field.
        EditText field = (EditText) shadowOf(dialog).getView();
        TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(field.getError());
        assertTrue(dialog.isShowing());
        // An empty entry sets an error, keeps the dialog open and stores no password.
        assertFalse(prefs.contains("rs.launcher3.prefs.passwd"));

        field.setText("secret");
        TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("secret", prefs.getString("rs.launcher3.prefs.passwd", null));
        assertNull(TestSupport.tapSettings(launcher, "admin"));
        // The new password replaces "admin": the old one is refused and the new one opens
        // settings.
        assertNotNull(TestSupport.tapSettings(launcher, "secret"));
    }

    @Test
    public void loginByPasswordToggleHidesPasswordRowAndPrompt() {
        TestSupport.clickRow(settings, R.string.disable_login_by_password);
        // The row flips disableLoginByPassword and is rebuilt with the "enable" title, while the
        // password-change row is removed.
        assertTrue(prefs.getBoolean("disableLoginByPassword", false));
        assertNotNull(TestSupport.row(settings, R.string.enable_login_by_password));
        assertNull(TestSupport.row(settings, R.string.setting_reset_password));
        // Drops the dialogs shown so far, so the null check below sees only what this tap shows.
        ShadowAlertDialog.reset();
        // A null password skips typing; with login turned off no prompt shows and settings open
        // directly.
        Intent intent = TestSupport.tapSettings(launcher, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LauncherSettingsActivity.class.getName(), intent.getComponent().getClassName());

        TestSupport.clickRow(settings, R.string.enable_login_by_password);
        assertFalse(prefs.getBoolean("disableLoginByPassword", true));
        assertNotNull(TestSupport.row(settings, R.string.setting_reset_password));
    }

    @Test
    public void clearAppsEmptiesWorkspaceAfterConfirm() throws IOException {
        for (int i = 1; i <= 2; i++) {
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.TITLE, "app" + i);
            // Only a title is given, so each insert adds one row with defaults for the rest.
            launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        }
        // Reloads the model from the table, so it holds both items before the reset.
        launcher.getModel().forceReload();
        File widgets = new File(launcher.getFilesDir(), "widgets");
        widgets.mkdirs();
        File icon = new File(widgets, "icon.png");
        new FileOutputStream(icon).close();
        WidgetsPreferences.saveTitle(launcher, 7, "widget");
        launcher.mSettings.edit().putBoolean("com.example", true).commit();
        LauncherApplication.getInstance().setPassword("secret");

        TestSupport.clickRow(settings, R.string.setting_reset_apps);
        TestSupport.clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button keeps both favorites.
        assertEquals(2, favoritesCount());

        TestSupport.clickRow(settings, R.string.setting_reset_apps);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(0, favoritesCount());
        assertTrue(LauncherModel.rs_getsBgDataModel().workspaceItems.isEmpty());
        assertTrue(launcher.mSettings.getAll().isEmpty());
        assertFalse(prefs.contains("rs.launcher3.prefs.passwd"));
        assertFalse(icon.exists());
        // Confirming clears the favorites table, the background model, every mSettings entry, the
        // stored password, the widget image and the widget title.
        assertNull(WidgetsPreferences.getTitle(launcher, 7));
    }

    private int favoritesCount() {
        // The row count of an unfiltered query is the number of favorites.
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void adbAndNotificationTogglesFlipTheirPreference() {
        TestSupport.clickRow(settings, R.string.disable_adb_in_user_mode);
        // Each click flips disableAdbInUserMode and swaps the row title between disable and
        // enable.
        assertTrue(prefs.getBoolean("disableAdbInUserMode", false));
        TestSupport.clickRow(settings, R.string.enable_adb_in_user_mode);
        assertFalse(prefs.getBoolean("disableAdbInUserMode", true));

        TestSupport.clickRow(settings, R.string.disable_notifications);
        assertFalse(prefs.getBoolean("notifications_enabled", true));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS,
                shadowOf(launcher).getNextStartedActivity().getAction());
        // Writes the secure setting that lists enabled listeners, naming this package's listener
        // component.
        Settings.Secure.putString(launcher.getContentResolver(), "enabled_notification_listeners",
                launcher.getPackageName() + "/" + "rs.launcher3.notification.NotificationListener");
        TestSupport.clickRow(settings, R.string.enable_notifications);
        assertTrue(prefs.getBoolean("notifications_enabled", false));
        // With the listener already enabled, turning notifications on sets the preference and
        // starts no screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void wallpaperAndAccessibilityRowsStartSystemScreens() {
        TestSupport.clickRow(settings, R.string.set_wallpaper);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wallpaper row starts a chooser that wraps a SET_WALLPAPER intent.
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        TestSupport.clickRow(settings, R.string.disable_accessibility);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void developerModeRowTurnsItOffAndLeaves() {
        // Set before a new settings screen is opened, so that screen shows the developer-mode row.
        prefs.edit().putBoolean(".developer_mode", true).commit();
        LauncherSettingsActivity devSettings = TestSupport.openSettings(launcher);
        TestSupport.clickRow(devSettings, R.string.developer_mode);
        assertFalse(prefs.getBoolean(".developer_mode", true));
        assertNull(TestSupport.row(devSettings, R.string.developer_mode));
        // Once the row is gone the list holds 11 rows, the default count.
        assertEquals(11, devSettings.presenter.adapter.getItemCount());
    }

    @Test
    public void backLeavesTheSettingsScreen() {
        settings.onBackPressed();
        // Back finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
