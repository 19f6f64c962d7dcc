/*
 * Runs the home activity and keeps the live instance in a static field for other screens. onCreate
 * opens the preference files, fills the shared workspace model from the provider, builds the
 * device profile and the settings presenter, shows one settings button and starts each autorun
 * app. setLoadOnResume queues a reload that runs once on the next onResume. The button opens the
 * settings screen directly when a flag in the default preferences is set; otherwise it opens it
 * only after the typed text equals the password kept by LauncherApplication.
 */
package rs.launcher3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import rs.launcher3.rs_settings.LauncherSettingsActivity;
import rs.launcher3.rs_settings.settings.SettingsAdapter;
import rs.launcher3.rs_settings.settings.SettingsPresenter;

/**
 * The home screen. It loads the workspace model, starts the autorun apps and leads into the
 * settings screen, behind the password unless login by password is disabled.
 */
public class Launcher extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer Launcher created before the old one is destroyed keeps its reference.
     */
    public static Launcher _instance;

    public SharedPreferences mDefaultSharedPrefs;
    /** Autorun apps: package name to true. */
    public SharedPreferences mSettings;
    public SharedPreferences mRunApp;
    public SharedPreferences mCountApp;
    public SettingsPresenter presenter;

    private LauncherModel mModel;
    private DeviceProfile mDeviceProfile;
    private boolean mLoadOnResume;

    public static Launcher getInstance() {
        return _instance;
    }

    public static Launcher getLauncher(Context context) {
        // Any context that is not a Launcher gets the static instance instead, which is null while
        // no Launcher is alive.
        return context instanceof Launcher ? (Launcher) context : _instance;
    }

    public static void setStatusBarEnabled(boolean enabled) {
        if (_instance == null)
            return;
        // Clearing FLAG_FULLSCREEN shows the status bar and adding it hides it; with no live
        // Launcher the call does nothing.
        if (enabled)
            _instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            _instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        mDefaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mSettings = getSharedPreferences("mysettings", MODE_PRIVATE);
        mRunApp = getSharedPreferences("run_app", MODE_PRIVATE);
        mCountApp = getSharedPreferences("count_app", MODE_PRIVATE);
        mModel = new LauncherModel(this);
        // The query runs on the calling thread, so the shared model is filled before onCreate goes
        // on.
        mModel.forceReload();
        mDeviceProfile = new DeviceProfile(this);
        presenter = new SettingsPresenter(this);
        // The adapter is built from the presenter and then handed back to it, so the presenter
        // must exist first.
        presenter.setAdapter(new SettingsAdapter(presenter));

        Button settingsButton = new Button(this);
        settingsButton.setText(R.string.settings);
        settingsButton.setOnClickListener(v -> onSettingsClick());
        setContentView(settingsButton);
        // Must come after mSettings is opened, because the autorun list is read from it.
        startAutorunApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoadOnResume) {
            // The flag is reset before reloading, so one setLoadOnResume call causes exactly one
            // reload.
            mLoadOnResume = false;
            mModel.forceReload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_instance == this)
            _instance = null;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    /** The model is reloaded the next time the launcher comes to the front. */
    public void setLoadOnResume() {
        mLoadOnResume = true;
    }

    private void startAutorunApps() {
        for (Map.Entry<String, ?> entry : mSettings.getAll().entrySet()) {
            // Only entries whose value is Boolean true count; a String "true" or any other type is
            // skipped, which matches AutorunSetting storing true and removing unchecked apps.
            if (!Boolean.TRUE.equals(entry.getValue()))
                continue;
            Intent intent = getPackageManager().getLaunchIntentForPackage(entry.getKey());
            // getLaunchIntentForPackage gives null for a package that is gone or has no launcher
            // activity, and such entries are skipped without notice.
            if (intent != null)
                startActivity(intent);
        }
    }

    private void onSettingsClick() {
        // The flag defaults to false when missing, so the password is asked for unless the flag
        // has been stored as true.
        if (mDefaultSharedPrefs.getBoolean("disableLoginByPassword", false)) {
            openSettings();
            return;
        }
        EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.enter_password)
                .setView(password)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The comparison is exact and case-sensitive, with no trimming of the typed
                    // text.
                    if (password.getText().toString().equals(LauncherApplication.getInstance().getPassword()))
                        openSettings();
                    else
                        Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openSettings() {
        // The status bar is shown before the settings activity starts, even if the launcher had
        // hidden it.
        setStatusBarEnabled(true);
        startActivity(new Intent(this, LauncherSettingsActivity.class));
    }
}
