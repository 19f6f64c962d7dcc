package rs.launcher3;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.launcher3.rs_settings.LauncherSettingsActivity;

/** Drives the app as a user does: the launcher, its password prompt and the settings rows. */
public final class TestSupport {
    /** The launcher last started, driven through its lifecycle as Android drives it. */
    private static ActivityController<Launcher> launcherController;

    private TestSupport() {
    }

    public static Launcher startLauncher() {
        launcherController = Robolectric.buildActivity(Launcher.class).setup();
        return launcherController.get();
    }

    /** Taps the launcher's settings button and answers the password prompt, if one shows. */
    public static Intent tapSettings(Launcher launcher, String password) {
        // A launcher covered by the settings screen comes back to the front first.
        if (!launcher.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            launcherController.restart().resume();
        shadowOf(launcher).clearNextStartedActivities();
        ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (password != null) {
            ((EditText) shadowOf(prompt).getView()).setText(password);
            clickButton(prompt, AlertDialog.BUTTON_POSITIVE);
        }
        return shadowOf(launcher).getNextStartedActivity();
    }

    public static LauncherSettingsActivity openSettings(Launcher launcher) {
        Intent intent = tapSettings(launcher, "admin");
        assertNotNull(intent);
        // The settings screen covers the launcher: it is paused, its state saved, and stopped.
        launcherController.pause();
        LauncherSettingsActivity settings = Robolectric.buildActivity(LauncherSettingsActivity.class, intent).setup().get();
        launcherController.saveInstanceState(new Bundle()).stop();
        // The base activity asks for the storage permission first.
        shadowOf(settings).clearNextStartedActivities();
        return settings;
    }

    public static RecyclerView rows(LauncherSettingsActivity settings) {
        return laidOut(settings.findViewById(R.id.settings_list));
    }

    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 20000, 20000);
        return list;
    }

    /** The row whose title is the string, or null. */
    public static View row(LauncherSettingsActivity settings, int title) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = rows(settings);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.setting_title)).getText().toString().equals(settings.getString(title)))
                return row;
        }
        return null;
    }

    public static void clickRow(LauncherSettingsActivity settings, int title) {
        View row = row(settings, title);
        assertNotNull(settings.getString(title), row);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void clickButton(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
