/*
 * Keeps each custom widget's title, link, icon and layout id in a private preferences file, under
 * a prefix plus the widget id; id 42's title is stored under "title_42". Two String sets record
 * which widget ids exist, one for 2x2 and one for 1x1. Getters return null for a missing value,
 * and each save or delete writes with apply.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The custom widgets' settings, by widget id. Only Strings and String sets are stored, since the
 * settings export and import carry just those; the icon is a Base64 PNG.
 */
public class WidgetsPreferences {
    private static final String PREFS_NAME = "rs.launcher3.rs_settings.custom_widget";
    private static final String TITLE_KEY = "title_";
    private static final String LINK_KEY = "link_";
    private static final String ICON_KEY = "icon_";
    private static final String LAYOUT_KEY = "layout_";

    /**
     * Opened on every call; within a process the framework hands back the same instance for the
     * same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 2x2 and 1x1 ids are kept in separate sets, so the same id can be added to each on its own.
     */
    private static String idsKey(boolean is2x2) {
        return is2x2 ? "widget_ids_2x2" : "widget_ids_1x1";
    }

    private static void save(Context context, String key, String value) {
        // apply writes in the background, while reads see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void delete(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void saveTitle(Context context, int appWidgetId, String title) {
        save(context, TITLE_KEY + appWidgetId, title);
    }

    public static String getTitle(Context context, int appWidgetId) {
        return prefs(context).getString(TITLE_KEY + appWidgetId, null);
    }

    public static void deleteTitlePref(Context context, int appWidgetId) {
        delete(context, TITLE_KEY + appWidgetId);
    }

    public static void saveLinkAddressPref(Context context, int appWidgetId, String linkAddress) {
        save(context, LINK_KEY + appWidgetId, linkAddress);
    }

    public static String getLinkAddressPref(Context context, int appWidgetId) {
        return prefs(context).getString(LINK_KEY + appWidgetId, null);
    }

    public static void deleteLinkAddress(Context context, int appWidgetId) {
        delete(context, LINK_KEY + appWidgetId);
    }

    public static void saveIcon(Context context, Bitmap icon, int appWidgetId) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // NO_WRAP writes no line breaks, and getIcon decodes with the same flag.
        save(context, ICON_KEY + appWidgetId, Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
    }

    public static Bitmap getIcon(Context context, int appWidgetId) {
        String icon = prefs(context).getString(ICON_KEY + appWidgetId, null);
        if (icon == null)
            return null;
        byte[] bytes = Base64.decode(icon, Base64.NO_WRAP);
        // Gives null when nothing is stored, and decodeByteArray gives null for bytes it cannot
        // decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void deleteIcon(Context context, int appWidgetId) {
        delete(context, ICON_KEY + appWidgetId);
    }

    public static void saveLayoutId(Context context, int appWidgetId, String layoutId) {
        save(context, LAYOUT_KEY + appWidgetId, layoutId);
    }

    public static String getLayoutId(Context context, int appWidgetId) {
        return prefs(context).getString(LAYOUT_KEY + appWidgetId, null);
    }

    public static void deleteLayoutId(Context context, int appWidgetId) {
        delete(context, LAYOUT_KEY + appWidgetId);
    }

    /** The registered ids of the 2x2 widgets (is2x2) or of the 1x1 ones. */
    public static Set<String> getWidgetIds(Context context, boolean is2x2) {
        // The copy matters: the set from getStringSet must not be changed, and putStringSet needs
        // a new set object to save the change; a missing key gives an empty set.
        return new HashSet<>(prefs(context).getStringSet(idsKey(is2x2), new HashSet<>()));
    }

    public static void addWidgetId(Context context, boolean is2x2, int appWidgetId) {
        Set<String> ids = getWidgetIds(context, is2x2);
        // Ids are kept as decimal strings, 42 as "42"; adding an id that is already there leaves
        // the set as it was.
        ids.add(String.valueOf(appWidgetId));
        prefs(context).edit().putStringSet(idsKey(is2x2), ids).apply();
    }

    public static void deleteWidgetId(Context context, boolean is2x2, int appWidgetId) {
        Set<String> ids = getWidgetIds(context, is2x2);
        // Removing an id that is not there writes back an unchanged set.
        ids.remove(String.valueOf(appWidgetId));
        prefs(context).edit().putStringSet(idsKey(is2x2), ids).apply();
    }

    public static void clearSharedPreferences(Context context) {
        // Removes every key in the file, both id sets included.
        prefs(context).edit().clear().apply();
    }
}
