/*
 * Drives the customize-screen dialog from its settings row. Grid choice, maximum screen count and
 * icon scale change only in the dialog until Apply writes them to the default preferences. Cancel
 * leaves the stored values as they were. Each test builds its own launcher and settings screen
 * through the fields, since JUnit makes a new instance per test.
 */
package rs.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rs.launcher3.rs_settings.LauncherSettingsActivity;
import rs.launcher3.rs_settings.settings.cutsomizescreen.CustomizeScreenDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomizeScreenTest {
    private final Launcher launcher = TestSupport.startLauncher();
    private final LauncherSettingsActivity settings = TestSupport.openSettings(launcher);
    private final SharedPreferences prefs = launcher.mDefaultSharedPrefs;

    /**
     * Opens the dialog through its row and returns the content view of the DialogFragment found
     * under its tag.
     */
    private View open() {
        TestSupport.clickRow(settings, R.string.choose_device_profile_title);
        return ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(CustomizeScreenDialog.TAG)).getView();
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs work the click posted to the main thread, so the view and preference changes are
        // visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the drawable resource the grid image was created from, which tells the "chosen" image
     * from the plain one.
     */
    private static int shownGrid(View dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridScreenCountAndIconScaleAreSavedOnApplyOnly() {
        View dialog = open();
        TextView count = dialog.findViewById(R.id.tv_screen_num);
        // With no saved count the field shows "-" and the decrease button is off, so nothing lower
        // can be chosen.
        assertEquals("-", count.getText().toString());
        assertFalse(dialog.findViewById(R.id.decrease_screen_number).isEnabled());
        // With no grid saved, view 0 shows the chosen 3x4 image.
        assertEquals(R.drawable.grid_3x4_chosen, shownGrid(dialog, R.id.iv_grid_0));
        click(dialog, R.id.iv_grid_2);
        // Choosing view 2 moves the mark: view 0 goes back to its plain image.
        assertEquals(R.drawable.grid_3x4, shownGrid(dialog, R.id.iv_grid_0));
        click(dialog, R.id.increase_screen_number);
        click(dialog, R.id.increase_screen_number);
        click(dialog, R.id.decrease_screen_number);
        // Two increases and one decrease from "-" end at 1.
        assertEquals("1", count.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.icon_size_slider)).setProgress(75);
        click(dialog, R.id.apply_button);
        // Apply closes the dialog, so the fragment is gone from the manager.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(CustomizeScreenDialog.TAG));
        // The grid is stored as the index of its view: the 5x5 grid sits on view 2.
        assertEquals(2, prefs.getInt("grid_size", -1));
        assertEquals(1, prefs.getInt("max_screen_num", -1));
        // A slider progress of 75 is stored as a scale of 1.1.
        assertEquals(1.1f, prefs.getFloat("icon_scale", 0), 0.001);

        dialog = open();
        assertEquals(R.drawable.grid_5x5_chosen, shownGrid(dialog, R.id.iv_grid_2));
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_screen_num)).getText().toString());
        // Reopening maps the saved 1.1 back to a slider position. A delta of 1 allows for rounding
        // on that way back.
        assertEquals(75, ((SeekBar) dialog.findViewById(R.id.icon_size_slider)).getProgress(), 1);
        click(dialog, R.id.iv_grid_3);
        click(dialog, R.id.increase_screen_number);
        // Another grid and a higher count are chosen and then cancelled, so the stored values stay
        // 2 and 1.
        click(dialog, R.id.cancel_button_custom_screen);
        assertEquals(2, prefs.getInt("grid_size", -1));
        assertEquals(1, prefs.getInt("max_screen_num", -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsSavedGridAndApplyKeepsLowestScale() {
        // commit writes at once, before the dialog opens and reads the values.
        prefs.edit().putInt("grid_size", 3).putFloat("icon_scale", 0.8f).commit();
        View dialog = open();
        // In landscape the stored index 3 marks view 3, whose chosen image is grid_6x5.
        assertEquals(R.drawable.grid_6x5_chosen, shownGrid(dialog, R.id.iv_grid_3));
        click(dialog, R.id.apply_button);
        // Applying without moving the slider keeps the stored 0.8.
        assertEquals(0.8f, prefs.getFloat("icon_scale", 0), 0.001);
    }
}
