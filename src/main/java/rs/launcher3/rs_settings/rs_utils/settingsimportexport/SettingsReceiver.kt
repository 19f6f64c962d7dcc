/*
 * Handles the settings-file broadcast by reading a path from the intent, then calling
 * unzipSettings on it followed by loadSettingsIfExists, both with the application context.
 */
package rs.launcher3.rs_settings.rs_utils.settingsimportexport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import rs.launcher3.rs_settings.rs_utils.loadSettingsIfExists
import rs.launcher3.rs_settings.rs_utils.unzipSettings

class SettingsReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action, or a null intent, are ignored.
        if (intent?.action == SettingsConst.SETTING_FILE_ACTION) {
            Log.i("SettingsReceiver", "Start check file")
            val path = intent.getStringExtra(SettingsConst.FILE_LABEL)
            // A missing or empty path only logs an error; nothing is unzipped or loaded.
            if (path.isNullOrEmpty())
                Log.e("SettingsReceiver", "Failed to open file or file is empty!")
            else {
                unzipSettings(context?.applicationContext, path)
                loadSettingsIfExists(context?.applicationContext!!)
                Log.i("SettingsReceiver", "Settings applied successfully!")
            }
        }
    }

}
