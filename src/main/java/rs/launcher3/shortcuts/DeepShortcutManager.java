package rs.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the deep shortcuts that the user pinned, through LauncherApps.
 */
public class DeepShortcutManager {
    private static final String TAG = "DeepShortcutManager";
    private final LauncherApps mLauncherApps;

    private DeepShortcutManager(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static DeepShortcutManager getInstance(Context context) {
        return new DeepShortcutManager(context.getApplicationContext());
    }

    /** The pinned shortcuts of the package, or of every package when it is null. */
    public List<ShortcutInfoCompat> queryForPinnedShortcuts(String packageName, UserHandle user) {
        ShortcutQuery query = new ShortcutQuery().setQueryFlags(ShortcutQuery.FLAG_MATCH_PINNED);
        if (packageName != null)
            query.setPackage(packageName);
        List<ShortcutInfoCompat> result = new ArrayList<>();
        try {
            List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(query, user);
            if (shortcuts != null) {
                for (ShortcutInfo info : shortcuts)
                    result.add(new ShortcutInfoCompat(info));
            }
        } catch (SecurityException | IllegalStateException e) {
            // Only the default home app may read shortcuts.
            Log.e(TAG, "Failed to query for shortcuts", e);
        }
        return result;
    }
}
