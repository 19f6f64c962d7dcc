package rs.launcher3.shortcuts;

import android.content.Intent;
import android.content.pm.ShortcutInfo;

/**
 * A deep shortcut of another app, as LauncherApps reports it.
 */
public class ShortcutInfoCompat {
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";
    private final ShortcutInfo mShortcutInfo;

    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    /** The intent that launches the shortcut through LauncherApps. */
    public Intent makeIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .setComponent(mShortcutInfo.getActivity())
                .setPackage(mShortcutInfo.getPackage())
                .putExtra(EXTRA_SHORTCUT_ID, mShortcutInfo.getId());
    }
}
