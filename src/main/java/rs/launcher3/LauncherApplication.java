/*
 * Keeps a static reference to the application for getInstance and reads and writes the settings
 * password in the default preferences under the launcher's key prefix; getInstance returns null
 * until onCreate has run.
 */
package rs.launcher3;

import android.app.Application;
import android.preference.PreferenceManager;

public class LauncherApplication extends Application {
    private static LauncherApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static LauncherApplication getInstance() {
        return sInstance;
    }

    /**
     * Prefix of the launcher's own keys in the default preferences; the password lives under
     * getSharedPreferencesKey() + ".passwd".
     */
    public static String getSharedPreferencesKey() {
        return "rs.launcher3.prefs";
    }

    public String getPassword() {
        // When no password has been stored yet, the fixed default given here is returned.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getSharedPreferencesKey() + ".passwd", "admin");
    }

    public void setPassword(String password) {
        // apply writes to disk in the background, but the new value can be read from the
        // preferences at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getSharedPreferencesKey() + ".passwd", password).apply();
    }
}
