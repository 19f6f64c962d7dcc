/*
 * Robolectric tests drive the launcher's custom shortcut and widget configuration screens the way
 * a user would: tap a row in the actions list, fill the link dialog and the name field, then press
 * Done in the toolbar. They then check the result intent, the stored widget preferences and the
 * views drawn for each widget. Each helper that clicks idles the main looper, so posted work has
 * run before anything is asserted. The nested Gallery provider stands in for the media store, and
 * image tests swap its static picture between results.
 */
package rs.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.launcher3.rs_settings.custom_widget.CustomAppWidgetProvider;
import rs.launcher3.rs_settings.custom_widget.CustomShortcutConfigureActivity1X1;
import rs.launcher3.rs_settings.custom_widget.CustomWidgetConfigureActivity2X2;
import rs.launcher3.rs_settings.custom_widget.WidgetsPreferences;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {
    /**
     * Positions of rows in the actions list of a fresh configuration screen, which shows six rows
     * (0 to 5); chooseAction clicks by position, so these shift if that list is reordered.
     */
    private static final int OPEN_IMAGE = 0;
    private static final int OPEN_IN_BROWSER = 4;
    private static final int TETHERING = 5;

    /**
     * setup() takes the activity through create, start and resume, so its views and toolbar menu
     * exist on return.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView actions(Activity activity) {
        // Passed through TestSupport.laidOut so row views exist: a RecyclerView that has had no
        // layout pass has no children for getChildAt.
        return TestSupport.laidOut(activity.findViewById(R.id.widget_actions_list));
    }

    private static void chooseAction(Activity activity, int index) {
        // Clicks the row view itself; an index past the shown rows makes getChildAt return null
        // and the test fails here.
        actions(activity).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void chooseLink(Activity activity, String address) {
        chooseAction(activity, OPEN_IN_BROWSER);
        // The link action opens an alert dialog whose custom view is the address EditText; the
        // latest dialog shown is that one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(address);
        TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void setName(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.editText_LinkName)).setText(name);
    }

    /** Taps Done in the toolbar, which must still hold it once it is the action bar. */
    private static void done(Activity activity) {
        // Idles first so that work posted by earlier steps has run before the menu is read.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Asserted so a missing Done item fails here; performIdentifierAction only returns false
        // when the item is absent.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_done));
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    private static Intent shortcut() {
        // ACTION_CREATE_SHORTCUT makes the screen answer with the legacy shortcut extras rather
        // than a widget id.
        return new Intent(Intent.ACTION_CREATE_SHORTCUT);
    }

    @Test
    public void linkShortcutReturnsLegacyShortcutExtras() {
        CustomShortcutConfigureActivity1X1 activity = start(CustomShortcutConfigureActivity1X1.class, shortcut());
        // Six rows before a choice, one after: once a link is chosen the list shows only that
        // action.
        assertEquals(6, actions(activity).getChildCount());
        chooseLink(activity, "https://example.com");
        assertEquals(1, actions(activity).getChildCount());
        setName(activity, "Пример");
        done(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Пример", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Uri.parse("https://example.com"), target.getData());

        // A new activity is needed because the first one finished; index 5 picks tethering, whose
        // shortcut targets the settings TetherSettings component.
        activity = start(CustomShortcutConfigureActivity1X1.class, shortcut());
        chooseAction(activity, TETHERING);
        setName(activity, "USB");
        done(activity);
        target = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.android.settings.TetherSettings", target.getComponent().getClassName());
    }

    @Test
    public void shortcutRefusesLongNameAndMissingAction() {
        CustomShortcutConfigureActivity1X1 activity = start(CustomShortcutConfigureActivity1X1.class, shortcut());
        // A 15-character name is flagged on the layout as soon as it is typed, while the
        // 6-character "Пример" is accepted.
        setName(activity, "Слишком длинное");
        assertNotNull(((com.google.android.material.textfield.TextInputLayout)
                activity.findViewById(R.id.linkNameLayout)).getError());
        chooseLink(activity, "https://example.com");
        // Done with an error still shown keeps the screen open and toasts fix_errors_error instead
        // of returning a result.
        done(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.fix_errors_error), ShadowToast.getTextOfLatestToast());

        activity = start(CustomShortcutConfigureActivity1X1.class, shortcut());
        setName(activity, "Пример");
        // A valid name with no action chosen is refused with the empty_widget_action toast.
        done(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.empty_widget_action), ShadowToast.getTextOfLatestToast());
    }

    /** The device's gallery: MediaStore's DATA column names the picture's file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so tests can reach the file the provider serves, since Robolectric creates the
         * provider instance; set it before each result is delivered.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its projection or selection, gets one row holding only the
            // DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageIsCopiedAndServedThroughFileProvider() throws IOException {
        File picture = picture("pic.png", 10);
        Uri gallery = Uri.parse("content://media/external/images/media/5");
        Robolectric.setupContentProvider(Gallery.class, "media");
        CustomShortcutConfigureActivity1X1 activity = start(CustomShortcutConfigureActivity1X1.class, shortcut());
        chooseAction(activity, OPEN_IMAGE);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A URI from any other authority is refused with choose_media_unsupported_error.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other/1")));
        assertEquals(activity.getString(R.string.choose_media_unsupported_error), ShadowToast.getTextOfLatestToast());

        Gallery.picture = new File("missing.png");
        // DATA names a file that does not exist, so nothing is chosen and all six rows remain.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));
        assertEquals(6, actions(activity).getChildCount());
        Gallery.picture = picture;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));
        // The chosen picture is copied under its own name into files/widgets.
        File copy = new File(activity.getFilesDir(), "widgets/pic.png");
        assertTrue(copy.exists());

        // Another picture as the icon: the preview, which Done turns into the icon, shows it.
        Gallery.picture = picture("icon.png", 64);
        // The icon picker is a separate request; the 64-pixel preview shows the icon picture
        // rather than the 10-pixel one chosen for the action.
        activity.findViewById(R.id.layout_change_icon).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(gallery));
        ImageView preview = activity.findViewById(R.id.preview_image);
        assertEquals(64, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        setName(activity, "Фото");
        done(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent target = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens the copy through the app's provider authority, not the gallery URI or
        // a file path.
        assertEquals(Uri.parse("content://rs.launcher3.provider/widgets/pic.png"), target.getData());

        // Another configuration picks another pic.png and is cancelled: the first one's copy stays.
        long size = copy.length();
        // Same name, different size (20 pixels instead of 10), so an overwritten copy would change
        // length.
        Gallery.picture = picture("pic.png", 20);
        ActivityController<CustomShortcutConfigureActivity1X1> other =
                Robolectric.buildActivity(CustomShortcutConfigureActivity1X1.class, shortcut()).setup();
        chooseAction(other.get(), OPEN_IMAGE);
        // The pick intent from the first activity is reused, as receiveResult only needs an intent
        // equal to the one started.
        shadowOf(other.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));
        // Destroyed without Done, which counts as a cancelled configuration.
        other.pause().stop().destroy();
        assertEquals(size, copy.length());
    }

    private static File picture(String name, int size) throws IOException {
        // Written to the cache dir so the source differs from the copy made under files/widgets.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank size-by-size PNG; its width is what the preview check reads back.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void widgetIsStoredDrawnUpdatedAndForgotten() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Two widgets of the same provider; only the first is configured, the second checks that
        // updates draw each id from its own state.
        int id = widgets.createWidget(CustomAppWidgetProvider.class, R.layout.rs_widget_icon_2x2);
        int other = widgets.createWidget(CustomAppWidgetProvider.class, R.layout.rs_widget_icon_2x2);
        CustomWidgetConfigureActivity2X2 activity = start(CustomWidgetConfigureActivity2X2.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        chooseLink(activity, "https://news.example.com");
        setName(activity, "Новости дня");
        done(activity);

        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("https://news.example.com", WidgetsPreferences.getLinkAddressPref(activity, id));
        // The 2x2 screen stores its layout id as the string "1".
        assertEquals("1", WidgetsPreferences.getLayoutId(activity, id));
        assertNotNull(WidgetsPreferences.getIcon(activity, id));
        assertEquals("Новости дня", widgetText(widgets, id));

        WidgetsPreferences.saveTitle(activity, id, "Спорт");
        WidgetsPreferences.saveTitle(activity, other, "Чужой");
        new CustomAppWidgetProvider().onUpdate(activity, manager, new int[] {id, other});
        assertEquals("Спорт", widgetText(widgets, id));
        // Though a title is saved for the other id, it was never configured, so onUpdate draws it
        // with empty text.
        assertEquals("", widgetText(widgets, other));

        // Deleting drops every stored preference for the id and removes it from the id list, while
        // the other widget's entries are left as they are.
        new CustomAppWidgetProvider().onDeleted(activity, new int[] {id});
        assertNull(WidgetsPreferences.getTitle(activity, id));
        assertNull(WidgetsPreferences.getIcon(activity, id));
        assertNull(WidgetsPreferences.getLinkAddressPref(activity, id));
        assertNull(WidgetsPreferences.getLayoutId(activity, id));
        assertFalse(WidgetsPreferences.getWidgetIds(activity, true).contains(String.valueOf(id)));
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int id) {
        // getViewFor returns the view the shadow manager built from the last RemoteViews applied
        // to that id.
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString();
    }
}
