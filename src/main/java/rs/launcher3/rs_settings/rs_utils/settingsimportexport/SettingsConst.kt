/*
 * Holds the string keys for settings import: the broadcast action, the intent extras for file path
 * and password, labels for settings sections, and a JSON file name.
 */
package rs.launcher3.rs_settings.rs_utils.settingsimportexport

class SettingsConst {
    companion object {
        /**
         * Intents must carry this exact action for SettingsReceiver to act on them.
         */
        const val SETTING_FILE_ACTION = "rs.launcher.SETTINGS_FILE"

        const val FILE_LABEL = "file"
        const val PASS_LABEL = "password"

        const val DEEP_SHORTCUTS_LABEL = "deep_shortcut_keys"
        const val PACKAGE_LABEL = "package"
        const val SHORTCUTS_LABEL = "shortcuts"

        const val WIDGETS_LABEL = "widgets"

        const val AUTORUN_SETTINGS_LABEL = "autorun_settings"

        const val SHARED_PREF_FILE_NAME = "sharedPrefs.json"
    }
}
