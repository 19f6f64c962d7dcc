/*
 * Shows the launcher's settings as a vertical list. onCreate builds a SettingsPresenter, gives it
 * a SettingsAdapter, asks it to load the settings, attaches that adapter to the RecyclerView, and
 * stores the presenter on the launcher. Destroying the screen turns the launcher's status bar off,
 * and exiting finishes with a slide-down animation.
 */
package rs.launcher3.rs_settings;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cs.ui.MainActivity;

import rs.launcher3.Launcher;
import rs.launcher3.R;
import rs.launcher3.rs_settings.settings.SettingsAdapter;
import rs.launcher3.rs_settings.settings.SettingsPresenter;

public class LauncherSettingsActivity extends MainActivity {
    public SettingsPresenter presenter;
    private final String TAG = "LauncherSettingsActivit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The storage permission is registered before the base onCreate runs, so it is already set
        // while that method executes.
        setRequiredPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE});
        super.onCreate(savedInstanceState);
        presenter = new SettingsPresenter(this);
        setContentView(R.layout.activity_settings);
        RecyclerView list = findViewById(R.id.settings_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        presenter.setAdapter(new SettingsAdapter(presenter));
        // The settings are requested after the adapter is handed to the presenter, so the rows
        // they produce have an adapter to fill.
        presenter.getSettings();
        list.setAdapter(presenter.adapter);
        // The settings import refreshes the rows through the launcher's presenter.
        Launcher.getLauncher(this).presenter = presenter;

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.rs_status_bar_color));

        setTitle(R.string.apps_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from the launcher is swallowed, so the failure cannot surface from
        // onDestroy.
        try {
            Log.d(TAG, "onDestroy: status bar disabled");
            Launcher.setStatusBarEnabled(false);
        } catch (Exception ignored){}
    }

    @Override
    protected void doExit() {
        // Calling overridePendingTransition right after finish makes this close use the slide-down
        // animation instead of the default one.
        super.doExit();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.rs_bottom_down);
    }

    /**
     * Returns null for the Launcher itself and the context as is when it is already this activity.
     * Any other context is unwrapped one level and its base is cast, so a context that is not a
     * ContextWrapper, or whose base is not this activity, throws ClassCastException.
     */
    public static LauncherSettingsActivity getSettingsActivity(Context activityContext)
    {
        if (activityContext instanceof Launcher)
            return null;
        if (activityContext instanceof LauncherSettingsActivity)
            return (LauncherSettingsActivity) activityContext;
        else
            {

                return (LauncherSettingsActivity) ((ContextWrapper)activityContext).getBaseContext();
            }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void setRequiredPermissions(String[] perms) {
        super.setRequiredPermissions(perms);
    }
}
