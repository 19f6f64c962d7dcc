/*
 * Round-trips the launcher's state through a settings archive. Export writes a zip on external
 * storage holding sharedPrefs.json and the widget image. Import reads it back from a file list or
 * from a broadcast carrying a path. An archive naming another package is refused. A widget folder
 * holding an unreadable entry makes the export fail with a message. Favorites, the background
 * model, the default and autorun preferences, widget preferences, the widget file and the password
 * are all checked after each import.
 */
package rs.launcher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import rs.launcher3.rs_settings.LauncherSettingsActivity;
import rs.launcher3.rs_settings.custom_widget.WidgetsPreferences;

/**
 * Installs the shadow below for every LauncherApps in this test, so pinned-shortcut queries return
 * a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportImportTest.PinnedShortcuts.class)
public class ExportImportTest {
    /** LauncherApps as on a device where this launcher is the home app: it answers pinned queries. */
    @Implements(LauncherApps.class)
    public static class PinnedShortcuts extends ShadowLauncherApps {
        @Implementation
        @Override
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            // No pinned shortcuts, so the exported JSON is expected to hold deep_shortcut_keys as
            // an empty object.
            return new ArrayList<>();
        }
    }

    /**
     * Stored as the first favorite's icon blob and compared byte for byte after each restore.
     */
    private static final byte[] ICON = {1, 2, 3, 4};
    private final Launcher launcher = TestSupport.startLauncher();
    private final LauncherSettingsActivity settings = TestSupport.openSettings(launcher);
    private final SharedPreferences prefs = launcher.mDefaultSharedPrefs;
    /**
     * Its bare name, icon.png, is the archive entry the export is expected to write.
     */
    private final File widgetFile = new File(launcher.getFilesDir(), "widgets/icon.png");

    /**
     * One test for the whole module: its file-level state holds the launcher that first used it,
     * which is this test's only.
     */
    @Test
    public void exportImportRoundTripWrongPackageAndBroadcast() throws IOException {
        // Two favorites, one with an icon and one without, so a null blob must also survive the
        // round trip.
        addFavorite(11, "mail", ICON);
        addFavorite(12, "maps", null);
        widgetFile.getParentFile().mkdirs();
        // An empty file is enough: only its presence is checked after import.
        new FileOutputStream(widgetFile).close();
        WidgetsPreferences.saveTitle(launcher, 7, "news");
        WidgetsPreferences.addWidgetId(launcher, true, 7);
        prefs.edit().putBoolean("disableAdbInUserMode", true).putInt("grid_size", 2)
                .putInt("max_screen_num", 3).putFloat("icon_scale", 1.1f).commit();
        launcher.mSettings.edit().putBoolean("com.example.mail", true).commit();
        // Every store the import restores now holds a known value: favorites, widget file, widget
        // preferences, default preferences, autorun flags and password.
        LauncherApplication.getInstance().setPassword("secret");

        TestSupport.clickRow(settings, R.string.export_settings);
        AlertDialog saveDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The save dialog's view is a LinearLayout whose first child is the file-name field.
        EditText name = (EditText) ((LinearLayout) org.robolectric.Shadows.shadowOf(saveDialog).getView()).getChildAt(0);
        name.setText("");
        TestSupport.clickButton(saveDialog, AlertDialog.BUTTON_POSITIVE);
        // An empty name is refused with an error on the field, and nothing is written.
        assertNotNull(name.getError());
        name.setText("backup.zip");
        TestSupport.clickButton(saveDialog, AlertDialog.BUTTON_POSITIVE);
        // The archive lands in the root of external storage under the typed name.
        File archive = new File(Environment.getExternalStorageDirectory(), "backup.zip");
        // Only two entries, JSON first. Favorites have no entry of their own, yet the restore
        // below still brings them back.
        assertEquals(List.of("sharedPrefs.json", "icon.png"), entries(archive));
        String json = new String(readEntry(archive, "sharedPrefs.json"));
        // The JSON is the failure message, so a mismatch shows what was written. The password is
        // stored under "password".
        assertTrue(json, json.contains("\"deep_shortcut_keys\":\"{}\"") && json.contains("\"password\":\"secret\""));
        File copy = new File(archive.getParent(), "copy.zip");
        // A second file with the same bytes, imported later through the broadcast by its full
        // path.
        java.nio.file.Files.copy(archive.toPath(), copy.toPath());

        // Empties every store, so anything seen afterwards came from the archive.
        wipe();
        TestSupport.clickRow(settings, R.string.import_settings);
        pick((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "backup.zip");
        assertRestored();
        // A successful import ends with the settings_imported toast.
        assertEquals(settings.getString(R.string.settings_imported), ShadowToast.getTextOfLatestToast());

        File foreign = new File(archive.getParent(), "foreign.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(foreign))) {
            zip.putNextEntry(new ZipEntry("sharedPrefs.json"));
            // Names another package and carries a different password and grid, so any partial
            // import would show up.
            zip.write("{\"package\":\"com.other\",\"password\":\"other\",\"grid_size\":0}".getBytes());
        }
        TestSupport.clickRow(settings, R.string.import_settings);
        pick((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "foreign.zip");
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.wrong_package)));
        // The refused archive changed nothing: password, grid and every other restored value still
        // match.
        assertRestored();

        wipe();
        launcher.sendBroadcast(new Intent("rs.launcher.SETTINGS_FILE"));
        ShadowLooper.idleMainLooper();
        // A broadcast without the "file" extra imports nothing, so the table stays empty.
        assertEquals(0, favorites().size());
        // With the path in the "file" extra, the broadcast restores the copy as the dialog import
        // did.
        launcher.sendBroadcast(new Intent("rs.launcher.SETTINGS_FILE").putExtra("file", copy.getPath()));
        ShadowLooper.idleMainLooper();
        assertRestored();

        // A file that can't be read, here a folder, fails the export and says so.
        new File(widgetFile.getParentFile(), "sub").mkdir();
        TestSupport.clickRow(settings, R.string.export_settings);
        saveDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.clickButton(saveDialog, AlertDialog.BUTTON_POSITIVE);
        // The toast starts with the error_saving_settings text, followed by further detail.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(settings.getString(R.string.error_saving_settings)));
    }

    /**
     * Inserts a favorite on screen 1, cell x 2, whose intent URI points at package
     * com.example.<title>. The icon blob may be null.
     */
    private void addFavorite(long id, String title, byte[] icon) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites._ID, id);
        values.put(LauncherSettings.Favorites.TITLE, title);
        values.put(LauncherSettings.Favorites.INTENT, "#Intent;package=com.example." + title + ";end");
        values.put(LauncherSettings.Favorites.ICON, icon);
        values.put(LauncherSettings.Favorites.SCREEN, 1);
        values.put(LauncherSettings.Favorites.CELLX, 2);
        launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    /**
     * Clears each store that the test seeds and assertRestored checks.
     */
    private void wipe() {
        launcher.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
        prefs.edit().clear().commit();
        launcher.mSettings.edit().clear().commit();
        WidgetsPreferences.clearSharedPreferences(launcher);
        widgetFile.delete();
    }

    private void assertRestored() {
        // Idles first, so work posted by the import, such as a model reload, has run.
        ShadowLooper.idleMainLooper();
        List<ContentValues> favorites = favorites();
        // Rows come ordered by _ID, so index 0 is mail (id 11) and index 1 is maps (id 12).
        assertEquals(2, favorites.size());
        assertEquals("mail", favorites.get(0).getAsString(LauncherSettings.Favorites.TITLE));
        assertArrayEquals(ICON, favorites.get(0).getAsByteArray(LauncherSettings.Favorites.ICON));
        assertEquals(2, (int) favorites.get(1).getAsInteger(LauncherSettings.Favorites.CELLX));
        // The background model holds both items too, so the import also reloaded it.
        assertEquals(2, LauncherModel.rs_getsBgDataModel().workspaceItems.size());
        assertEquals("secret", LauncherApplication.getInstance().getPassword());
        assertTrue(prefs.getBoolean("disableAdbInUserMode", false));
        // With disableAdbInUserMode restored as true, the rebuilt list shows the "enable" version
        // of the ADB row.
        assertNotNull(TestSupport.row(settings, R.string.enable_adb_in_user_mode));
        assertEquals(2, prefs.getInt("grid_size", 0));
        assertEquals(3, prefs.getInt("max_screen_num", 0));
        assertEquals(1.1f, prefs.getFloat("icon_scale", 0), 0.001);
        assertTrue(launcher.mSettings.getBoolean("com.example.mail", false));
        assertEquals("news", WidgetsPreferences.getTitle(launcher, 7));
        // Widget ids come back as strings, so id 7 is looked up as "7".
        assertTrue(WidgetsPreferences.getWidgetIds(launcher, true).contains("7"));
        assertTrue(widgetFile.exists());
    }

    /**
     * Copies every favorites row, sorted by _ID, into its own ContentValues.
     */
    private List<ContentValues> favorites() {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = launcher.getContentResolver()
                .query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, LauncherSettings.Favorites._ID)) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, values);
                rows.add(values);
            }
        }
        return rows;
    }

    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // Names are collected in the order the zip file lists them, which the export order
            // check relies on.
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    private static byte[] readEntry(File zip, String name) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            // Reads the whole named entry into memory.
            return file.getInputStream(file.getEntry(name)).readAllBytes();
        }
    }

    private static void pick(AlertDialog dialog, String fileName) {
        // The import dialog's view is a LinearLayout whose first child is the file list.
        ListView list = (ListView) ((LinearLayout) org.robolectric.Shadows.shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared as file names, and every match is clicked with a null
            // view.
            if (fileName.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, i);
        }
        // Runs the import work the click posted before the caller checks results.
        ShadowLooper.idleMainLooper();
    }
}
