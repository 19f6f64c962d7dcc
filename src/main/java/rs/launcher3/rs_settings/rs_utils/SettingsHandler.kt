/*
 * Exports launcher settings to a zip archive and imports them back. On export, saveSettings
 * collects preferences and every row of the favorites table into one JSON object, writes it as
 * sharedPrefs.json next to the archive, zips it with the files in filesDir/widgets, then deletes
 * the JSON. On import, loadSettingsFromZipFile unzips into filesDir/widgets, loadSettingsIfExists
 * reads and deletes sharedPrefs.json there, and loadSettings applies each key and replaces the
 * favorites table before setting a force-reload flag. The top-level mLauncher and editor are read
 * from Launcher.getInstance() when this file's properties are first initialised, so a launcher
 * instance must exist before any function here is first called.
 */
package rs.launcher3.rs_settings.rs_utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.os.UserHandle
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.fasterxml.jackson.core.JsonProcessingException
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import rs.launcher3.Launcher
import rs.launcher3.LauncherApplication
import rs.launcher3.LauncherSettings
import rs.launcher3.R
import rs.launcher3.compat.UserManagerCompat
import rs.launcher3.rs_settings.settings.cutsomizescreen.PortraitGridSizes
import rs.launcher3.shortcuts.DeepShortcutManager
import rs.launcher3.shortcuts.ShortcutInfoCompat

/**
 * Launcher used by the import path for its context, content resolver, presenter and model.
 */
private val mLauncher = Launcher.getInstance()
/**
 * One editor on the launcher's default preferences, shared by loadSettings and setForceReload;
 * each apply() commits whatever has been put on it so far.
 */
private val editor = mLauncher.mDefaultSharedPrefs.edit()
private val TAG: String = "SettingsHandler"

/**
 * Builds the JSON, writes it beside outputArchive, and zips it as the first entry followed by
 * every widget file. Failures are shown as a toast and logged, not thrown. An
 * IllegalArgumentException can come from getColumnIndexOrThrow when a favorites column is missing.
 */
fun saveSettings(outputArchive: File, context: Context){
    try {
        //Getting preferences
        val file = File(outputArchive.getParent(), "sharedPrefs.json")
        val json = JSONObject()
        getSavedPreferences(json, context)
        val shortcutsArray = JSONArray()
        getSavedShortcuts(context, shortcutsArray)
        json.put("shortcuts", shortcutsArray)
        try {
            val stream = FileOutputStream(file)
            stream.write(json.toString().toByteArray())
            stream.close()
            val files: MutableList<String> = ArrayList()
            files.add(file.getAbsolutePath())
            // listFiles() returns null when the widgets directory does not exist, and then only
            // the JSON file is archived.
            val iconFiles: Array<File>? = File(context.getFilesDir(), "widgets").listFiles()
            if (iconFiles != null) {
                for (iconFile in iconFiles) {
                    files.add(iconFile.absolutePath)
                }
            }
            val filesArray = files.toTypedArray()
            // Entries are stored flat under their base names, so the JSON lands at the archive
            // root where loadSettingsIfExists looks for it after unzipping.
            zip(filesArray, outputArchive.absolutePath)
            //Delete sharedPrefs
            file.delete()
            showToast(context, R.string.success_saving_settings)
        } catch (e: IOException) {
            // The temporary JSON is removed on an I/O failure as well, so no stale
            // sharedPrefs.json is left beside the archive.
            file.delete()
            showToastAndLogException(e, context, R.string.error_saving_settings)
        }
    } catch (e: JSONException) {
        showToastAndLogException(e, context, R.string.error_saving_settings)
    } catch (e: JsonProcessingException) {
        showToastAndLogException(e, context, R.string.error_saving_settings)
    } catch (e: IllegalArgumentException) {
        showToastAndLogException(e, context, R.string.error_saving_settings)
    } catch (e: IOException) {
        showToastAndLogException(e, context, R.string.error_saving_settings)
    }
}

/**
 * Fills result with the package name, the password, chosen flags and numbers from default
 * preferences, and two other preference files. Those two files are embedded as JSON strings, not
 * nested objects, which is why loadSettings reads them with getString and parses them with Gson.
 */
@Throws(JSONException::class)
private fun getSavedPreferences(
    result: JSONObject,
    context: Context
) {
    val sp = PreferenceManager.getDefaultSharedPreferences(context)
    result.put("package", context.getPackageName())
    result.put(
        "password",
        sp.getString(LauncherApplication.getSharedPreferencesKey() + ".passwd", "admin")
    )
    // JSONObject(Map) wraps string-set values as JSON arrays, so a set exported here comes back
    // from Gson as an ArrayList. loadWidgets relies on that.
    result.put(
        "autorun_settings", JSONObject(
            context.getSharedPreferences(
                "mysettings",
                Context.MODE_PRIVATE
            ).getAll()
        ).toString()
    )
    result.put(
        "widgets", JSONObject(
            context.getSharedPreferences(
                "rs.launcher3.rs_settings.custom_widget",
                Context.MODE_PRIVATE
            )
                .getAll()
        )
            .toString()
    )
    // If getDeepShortcuts returns null, JSONObject.put with a null value removes the mapping, so
    // the key is left out.
    result.put("deep_shortcut_keys", getDeepShortcuts(context))
    result.put("disableLoginByPassword", sp.getBoolean("disableLoginByPassword", false))
    result.put("disableAdbInUserMode", sp.getBoolean("disableAdbInUserMode", false))
    result.put("notifications_enabled", sp.getBoolean("notifications_enabled", true))
    // The grid size is stored as an enum ordinal, with NOT_SET's ordinal as the default.
    result.put("grid_size", sp.getInt("grid_size", PortraitGridSizes.NOT_SET.ordinal));
    result.put("max_screen_num", sp.getInt("max_screen_num", Constants.UNLIMITED_SCREEN_NUM));
    // Widened to Double so the value goes through JSONObject.put(String, double); loadSettings
    // turns it back into a Float.
    result.put("icon_scale", sp.getFloat("icon_scale", 1f).toDouble());
}

/**
 * Appends one JSON object per favorites row to result and returns the same array. A null cursor
 * leaves it empty. Missing columns throw IllegalArgumentException before any row is read.
 */
@Throws(JSONException::class)
private fun getSavedShortcuts(context: Context, result: JSONArray): JSONArray {
    val c = context.getContentResolver().query(
        LauncherSettings.Favorites.CONTENT_URI,
        null,
        null,
        null,
        null
    )
    if (c != null) {
        val idIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID)
        val intentIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.INTENT
        )
        val titleIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE)
        val iconIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.ICON
        )
        val iconPackageIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.ICON_PACKAGE
        )
        val iconResourceIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.ICON_RESOURCE
        )
        val containerIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.CONTAINER
        )
        val itemTypeIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.ITEM_TYPE
        )
        val screenIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.SCREEN
        )
        val cellXIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.CELLX
        )
        val cellYIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.CELLY
        )
        val appWidgetIdIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.APPWIDGET_ID
        )
        val appWidgetProviderIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.APPWIDGET_PROVIDER
        )
        val spanXIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX)
        val spanYIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY)
        val restoredIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.RESTORED
        )
        val profileIdIndex: Int = c.getColumnIndexOrThrow(
            LauncherSettings.Favorites.PROFILE_ID
        )
        val rankIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK)
        val optionsIndex: Int = c.getColumnIndexOrThrow(LauncherSettings.Favorites.OPTIONS)
        while (c.moveToNext()) {
            val shortcut = JSONObject()
            shortcut.put("_id", c.getLong(idIndex))
            // An empty or null intent is exported as the literal "intent", and loadSettings writes
            // that text back unchanged.
            if (c.getString(intentIndex) == null || c.getString(intentIndex)
                == ""
            ) {
                shortcut.put("intent", "intent")
            } else {
                shortcut.put("intent", c.getString(intentIndex))
            }
            if (c.getString(titleIndex) == null || c.getString(titleIndex)
                == ""
            ) {
                shortcut.put("title", "")
            } else {
                shortcut.put("title", c.getString(titleIndex))
            }
            // If reading or encoding the icon throws, a toast is shown and the row is still
            // exported, without an "icon" key.
            try {
                if (c.getBlob(iconIndex) != null
                    && c.getBlob(iconIndex).isNotEmpty()
                ) {
                    // NO_WRAP keeps the Base64 on one line. getByteArray decodes with the same
                    // flag.
                    shortcut.put("icon", Base64.encodeToString(c.getBlob(iconIndex), Base64.NO_WRAP))
                } else shortcut.put("icon", "null")
            } catch (e: Exception) {
                showToastAndLogException(e, context, R.string.error_saving_settings)
            }
            shortcut.put("iconPackage", c.getInt(iconPackageIndex))
            shortcut.put("iconResource", c.getInt(iconResourceIndex))
            shortcut.put("container", c.getInt(containerIndex))
            shortcut.put("itemType", c.getInt(itemTypeIndex))
            shortcut.put("appWidgetId", c.getInt(appWidgetIdIndex))
            // A null provider makes JSONObject drop the key. On import, getString then throws and
            // the catch there stores "".
            shortcut.put(
                "appWidgetProvider",
                c.getString(appWidgetProviderIndex)
            )
            shortcut.put("spanX", c.getInt(spanXIndex))
            shortcut.put("spanY", c.getInt(spanYIndex))
            shortcut.put("rank", c.getInt(rankIndex))
            shortcut.put("options", c.getInt(optionsIndex))
            shortcut.put("restored", c.getInt(restoredIndex))
            shortcut.put("profileId", c.getInt(profileIdIndex))
            shortcut.put("screen", c.getInt(screenIndex))
            shortcut.put("cellX", c.getInt(cellXIndex))
            shortcut.put("cellY", c.getInt(cellYIndex))
            result.put(shortcut)
        }
        c.close()
    }
    return result
}

/**
 * Serialises, with Gson, the intent of each pinned deep shortcut into a JSON object keyed intent0,
 * intent1 and so on in list order. For example, two shortcuts give {"intent0":"…","intent1":"…"},
 * each value being a JSON string. Returns null when there are no user profiles.
 */
@Throws(JSONException::class, JsonProcessingException::class)
fun getDeepShortcuts(context: Context): String? {
    val userManagerCompat: UserManagerCompat = UserManagerCompat.getInstance(context)
    val deepShortcutManager: DeepShortcutManager = DeepShortcutManager.getInstance(context)
    val gson = Gson()
    val profiles: MutableList<UserHandle> = userManagerCompat.getUserProfiles()
    // Only the first user profile is exported
    for (p in profiles) {
        val pinnedShortcuts: List<ShortcutInfoCompat> = deepShortcutManager.queryForPinnedShortcuts(null, p)
        // The backticks are needed because object is a Kotlin keyword.
        val builder: JSONStringer = JSONStringer().`object`()
        for (i in pinnedShortcuts.indices) {
            val si: ShortcutInfoCompat = pinnedShortcuts[i]
            builder.key("intent$i").value(gson.toJson(si.makeIntent()))
        }
        return builder.endObject().toString()
    }
    return null
}

/**
 * Extracts the archive at filePath into filesDir/widgets and deletes it only when extraction
 * succeeds. It does not apply the settings. A FileNotFoundException, which unzip also throws when
 * it cannot create a directory, gets its own message, and other failures get a generic one.
 */
fun unzipSettings(context: Context?, filePath: String?) {
    Log.d("RSLauncher3", "Unzipping settings...")
    if (filePath != null) {
        val dir = File(filePath)
        try {
            unzip(dir, File(context?.getFilesDir(), "widgets"))
            dir.delete()
        } catch (e: FileNotFoundException) {
            if (context != null) {
                showToastAndLogException(e, context, R.string.setting_load_failed)
            }
        } catch (e: Exception) {
            if (context != null) {
                showToastAndLogException(e, context, R.string.settings_not_imported)
            }
        }
    }
}

// Create zip file to local fs
@Throws(IOException::class)
fun zip(files: Array<String>, zipFile: String) {
    // Streams each file in 1024-byte chunks into a new entry named after the text following its
    // last '/'. For example, ".../files/widgets/w1.png" becomes "w1.png". Errors are printed and
    // rethrown, and the finally block closes the zip stream, which also writes its central
    // directory.
    val BUFFER_SIZE = 1024
    var origin: BufferedInputStream? = null
    var out: ZipOutputStream? = null
    try {
        out = ZipOutputStream(
            BufferedOutputStream(
                FileOutputStream(
                    zipFile
                )
            )
        )
        var data = ByteArray(BUFFER_SIZE)
        for (i in files.indices) {
            Log.d("add:", files[i])
            Log.v("Compress", "Adding: " + files[i])
            val fi = FileInputStream(files[i])
            origin = BufferedInputStream(fi, BUFFER_SIZE)
            val entry = ZipEntry(
                files[i].substring(
                    files[i].lastIndexOf("/") + 1
                )
            )
            out.putNextEntry(entry)
            var count: Int = -1
            // read() returns the number of bytes filled, or -1 at the end of the file. also()
            // stores that number in count before the comparison.
            while ((origin.read(data, 0, BUFFER_SIZE)
                    .also({ count = it })) != -1
            ) {
                out.write(data, 0, count)
            }
            origin.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        out?.close()
    }
}

/**
 * Extracts zipFile into targetDirectory, creating directories as needed. It does nothing when
 * zipFile is null.
 */
@Throws(IOException::class)
fun unzip(zipFile: File?, targetDirectory: File?) {
    if (zipFile != null) {
        val zis = ZipInputStream(
            BufferedInputStream(FileInputStream(zipFile))
        )
        try {
            var ze: ZipEntry
            var count: Int
            val buffer = ByteArray(8192)
            try {
                // The loop ends with a NullPointerException once there are no more entries
                while ((zis.nextEntry.also({ ze = it })) != null) {
                    // Example: with target /files/widgets, an entry "../x" resolves to /files/x,
                    // which lacks the "/files/widgets/" prefix and is skipped. The separator in
                    // the prefix also rejects a sibling such as /files/widgets2.
                    val f = File(targetDirectory, ze.getName())
                    // Skip entries that would land outside the target directory
                    if (targetDirectory != null &&
                        !f.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)
                    ) {
                        continue
                    }
                    // A directory entry creates itself, and a file entry creates its parent. If
                    // mkdirs fails, FileNotFoundException stops the whole extraction.
                    val finalDirectory =
                        if (ze.isDirectory()) f else f.parentFile
                    if (!finalDirectory.isDirectory() && !finalDirectory.mkdirs()) {
                        throw FileNotFoundException(
                            "Failed to ensure directory: " +
                                    finalDirectory.absolutePath
                        )
                    }
                    if (ze.isDirectory()) {
                        continue
                    }
                    val fout = FileOutputStream(f)
                    try {
                        // zis.read() reads only the current entry's bytes and returns -1 at its
                        // end, so each output file gets exactly one entry.
                        while ((zis.read(buffer).also({ count = it })) != -1) {
                            fout.write(buffer, 0, count)
                        }
                    } finally {
                        fout.close()
                    }
                }
            } catch (ignore: NullPointerException) {
            }
        } finally {
            zis.close()
        }
    }
}

/**
 * Applies an exported JSON string. If the "package" value differs from this app's package name, a
 * toast is shown and nothing is changed. Every other key is optional and applied only when
 * present. Scalars are read with getString, which turns JSON true into "true" and 3 into "3"
 * before the toBoolean-style comparison or toInt(). Parse errors are thrown to the caller.
 */
@Throws(JSONException::class, IOException::class)
fun loadSettings(s: String?) {
    val json = JSONObject(s)
    val pkg = json.getString("package")
    if (mLauncher.getApplicationContext().getPackageName() != pkg) {
        Toast.makeText(
            mLauncher.getApplicationContext(),
            mLauncher.getApplicationContext().getResources().getText(R.string.wrong_package), Toast.LENGTH_LONG
        )
            .show()
        return
    }
    if (json.has("password")) LauncherApplication.getInstance()
        .setPassword(json.getString("password"))
    // Each nested preference set arrives as a JSON string and is replaced, not merged, by its
    // loader.
    if (json.has("autorun_settings")) loadAutorunSettings(json.getString("autorun_settings"))
    if (json.has("autorun_apps")) loadAutorunApps(json.getString("autorun_apps"))
    if (json.has("autorun_count")) loadAutorunCount(json.getString("autorun_count"))
    if (json.has("widgets")) loadWidgets(json.getString("widgets"))
    if (json.has("disableLoginByPassword")) editor.putBoolean(
        "disableLoginByPassword",
        json.getString("disableLoginByPassword") == "true"
    ).apply()
    if (json.has("disableAdbInUserMode")) editor.putBoolean(
        "disableAdbInUserMode",
        json.getString("disableAdbInUserMode") == "true"
    ).apply()
    if (json.has("grid_size")) editor.putInt("grid_size", json.getString("grid_size").toInt())
        .apply()
    // For example, an exported 1.0 reads back as "1.0" and becomes 1.0f.
    if (json.has("icon_scale")) editor.putFloat("icon_scale", json.getString("icon_scale").toFloat())
        .apply()
    if (json.has("notifications_enabled")) editor.putBoolean(
        "notifications_enabled",
        json.getString("notifications_enabled") == "true"
    ).apply()
    if (json.has("max_screen_num")) editor.putInt(
        "max_screen_num",
        json.getString("max_screen_num").toInt()
    )
        .apply()
    // Refreshes the presenter's adapter after the preference changes. The favorites import below
    // happens afterwards.
    mLauncher.presenter.adapter.notifyDataSetChanged()
    //Устанавливаем шорткаты
    if (json.has("shortcuts")) {
        val cr: ContentResolver = mLauncher.getContentResolver()
        // A null selection deletes every favorites row, so the imported list replaces the current
        // one. If a later row throws a JSONException, the rows already inserted stay and the rest
        // are missing.
        cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null)
        val array = json.getJSONArray("shortcuts")
        var i = 0
        val len = array.length()
        while (i < len) {
            val fav = array.getJSONObject(i)
            val values = ContentValues()
            // The exported _id is kept, so items keep the same ids they had when exported.
            values.put(LauncherSettings.Favorites._ID, fav.getLong("_id"))
            values.put(
                LauncherSettings.Favorites.INTENT,
                fav.getString("intent")
            )
            values.put(LauncherSettings.Favorites.TITLE, fav.getString("title"))
            val iconByteArray = fav.getString("icon")
            // "null" stands for no icon, which stays NULL.
            if (iconByteArray != "null") values.put(LauncherSettings.Favorites.ICON, getByteArray(iconByteArray))
            values.put(
                LauncherSettings.Favorites.ICON_PACKAGE,
                fav.getString("iconPackage")
            )
            values.put(
                LauncherSettings.Favorites.ICON_RESOURCE,
                fav.getString("iconResource")
            )
            values.put(LauncherSettings.Favorites.CONTAINER, fav.getInt("container"))
            values.put(LauncherSettings.Favorites.ITEM_TYPE, fav.getInt("itemType"))
            values.put(
                LauncherSettings.Favorites.APPWIDGET_ID,
                fav.getInt("appWidgetId")
            )
            // The key is absent when the exported provider was null, so an empty string is stored
            // in that case.
            try {
                values.put(
                    LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                    fav.getString("appWidgetProvider")
                )
            } catch (j: JSONException) {
                values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, "")
            }
            values.put(LauncherSettings.Favorites.SPANX, fav.getInt("spanX"))
            values.put(LauncherSettings.Favorites.SPANY, fav.getInt("spanY"))
            values.put(LauncherSettings.Favorites.RANK, fav.getInt("rank"))
            values.put(LauncherSettings.Favorites.OPTIONS, fav.getInt("options"))
            values.put(LauncherSettings.Favorites.RESTORED, fav.getInt("restored"))
            values.put(
                LauncherSettings.Favorites.PROFILE_ID,
                fav.getInt("profileId")
            )
            values.put(LauncherSettings.Favorites.SCREEN, fav.getInt("screen"))
            values.put(LauncherSettings.Favorites.CELLX, fav.getInt("cellX"))
            values.put(LauncherSettings.Favorites.CELLY, fav.getInt("cellY"))
            cr.insert(LauncherSettings.Favorites.CONTENT_URI, values)
            ++i
        }
    }
    // Sets the force-reload flag only after all settings and favorites have been written.
    setForceReload()
}

/**
 * Replaces all entries of the launcher's mRunApp preferences with the string pairs from a
 * Gson-parsed JSON object. A non-string value fails the String cast.
 */
fun loadAutorunApps(apps: String?) {
    val gson = Gson()
    val appsHashMap = gson.fromJson(apps, MutableMap::class.java)
    val editor = Launcher._instance.mRunApp.edit()
    editor.clear()
    for (entry: MutableMap.MutableEntry<*, *> in appsHashMap.entries) {
        editor.putString(entry.key as String?, entry.value as String?)
    }
    editor.apply()
}

/**
 * Replaces the mCountApp preferences with integer counts parsed from a JSON object.
 */
fun loadAutorunCount(count: String?) {
    val gson = Gson()
    val countHashMap = gson.fromJson(count, MutableMap::class.java)
    val editor = Launcher._instance.mCountApp.edit()
    editor.clear()
    for (entry: MutableMap.MutableEntry<*, *> in countHashMap.entries) {
        // Gson parses JSON numbers as Double
        val cnt: Int = if (entry.value is Double)
            (entry.value as Double).toInt()
        else
            entry.value as Int
        // For example, a JSON value of 3 arrives as 3.0 and is stored as 3. A fractional value is
        // truncated by toInt().
        editor.putInt(entry.key as String?, cnt)
    }
    editor.apply()
}

/**
 * Replaces the custom-widget preferences. JSON arrays, which Gson returns as ArrayList, become
 * string sets, and every other value is stored as a String.
 */
private fun loadWidgets(widgets: String?) {
    val gson = Gson()
    val widgetsMap = gson.fromJson(widgets, MutableMap::class.java)
    val editor = mLauncher.getSharedPreferences("rs.launcher3.rs_settings.custom_widget", Context.MODE_PRIVATE).edit()
    editor.clear()
    for (entry: MutableMap.MutableEntry<*, *> in widgetsMap.entries) {
        val o = entry.value
        val tag = entry.key as String?
        if (o is ArrayList<*>) {
            val set: MutableSet<String> = HashSet()
            set.addAll(o as Collection<String>)
            editor.putStringSet(tag, set)
        } else {
            editor.putString(tag, o as String?)
        }
    }
    editor.apply()
}

/**
 * Uses the shared default-preferences editor, so this flag is committed together with any edits
 * still pending on it.
 */
private fun setForceReload() {
    editor.putBoolean("forceReloadIsNeeded", true)
    editor.apply()
}

/**
 * Replaces the launcher's mSettings preferences. Booleans are kept as booleans and every other
 * value is cast to String, so only boolean and string values are accepted.
 */
fun loadAutorunSettings(settings: String?) {
    val gson = Gson()
    var o: Any?
    val settingsMap = gson.fromJson(settings, MutableMap::class.java)
    val editor = Launcher._instance.mSettings.edit()
    editor.clear()
    val it: MutableIterator<MutableMap.MutableEntry<*, *>> = settingsMap.entries.iterator()
    while (it.hasNext()) {
        val entry: MutableMap.MutableEntry<*, *> = it.next()
        o = entry.value
        val tag = entry.key as String?
        if (o is Boolean) {
            editor.putBoolean(tag, o)
        } else {
            editor.putString(tag, o as String?)
        }
    }
    editor.apply()
}

/**
 * Reverses the NO_WRAP Base64 encoding used for icons on export.
 */
private fun getByteArray(s: String): ByteArray {
    return Base64.decode(s, Base64.NO_WRAP)
}

/**
 * Looks for sharedPrefs.json in filesDir/widgets, where extraction places it. readFile deletes the
 * file after reading, so a given extracted file is applied only once. After loading, it forces a
 * model reload and shows a toast. Exceptions from loadSettings reach the caller.
 */
fun loadSettingsIfExists(context: Context) {
    val file = File(
        context.getFilesDir().toString() + "/widgets",
        "sharedPrefs.json"
    )
    Log.d("RSLauncher3", "Checking if new sharedPrefs.json exists...")
    if (file.exists()) {
        Log.d("RSLauncher3", "SharedPrefs.json exists! Starting loading...")
        val buffer = readFile(file)
        loadSettings(String(buffer))
        Launcher.getInstance().getModel().forceReload()
        showToast(context, R.string.settings_imported)
    }
}

/**
 * The archive is deleted only after a successful load. On any exception it stays in place and a
 * toast reports the failure.
 */
fun loadSettingsFromZipFile(outputArchive: File, context: Context) {
    try {
        unzip(outputArchive, File(context.getFilesDir(), "widgets"))
        loadSettingsIfExists(context)
        outputArchive.delete()
    } catch (e: Exception) {
        showToastAndLogException(e, context, R.string.settings_not_imported)
    }
}

/**
 * Reads the file in a single read sized by available(), closes the stream and deletes the file
 * before returning the bytes.
 */
@Throws(IOException::class)
fun readFile(setFile: File): ByteArray {
    val stream = FileInputStream(setFile)
    val buffer = ByteArray(stream.available())
    stream.read(buffer)
    stream.close()
    setFile.delete()
    return buffer
}

/**
 * Logs the exception with its stack trace under TAG, then shows it in a long toast.
 */
fun showToastAndLogException(e: Exception, context: Context, text: Int) {
    Log.e(TAG, "handleSettingsLoadingException: ", e)
    showExceptionToast(e, context, text)
}

fun showExceptionToast(e: Exception, context: Context, text: Int) {
    val message = context.resources.getText(text)
    // The leading "" turns the CharSequence into String concatenation, giving the message text
    // immediately followed by the exception's toString().
    Toast.makeText(context, "" + message + e, Toast.LENGTH_LONG).show()
}

/**
 * Short toast with only the resource text, used to report success.
 */
fun showToast(context: Context, text: Int) {
    val message = context.resources.getText(text)
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
