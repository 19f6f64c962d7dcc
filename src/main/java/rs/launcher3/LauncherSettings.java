/*
 * Holds the provider authority, the content URI and the column names that LauncherProvider uses to
 * build and serve the favorites table and LauncherModel uses to query it.
 */
package rs.launcher3;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of the favorites table served by LauncherProvider.
 */
public class LauncherSettings {
    /**
     * The provider has to be registered under this authority for CONTENT_URI to reach
     * LauncherProvider.
     */
    public static final String AUTHORITY = "rs.launcher3.settings";

    /**
     * BaseColumns supplies _ID, the "_id" column that the provider makes the primary key.
     */
    public static final class Favorites implements BaseColumns {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String INTENT = "intent";
        public static final String TITLE = "title";
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String CONTAINER = "container";
        public static final String ITEM_TYPE = "itemType";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String RESTORED = "restored";
        public static final String PROFILE_ID = "profileId";
        public static final String RANK = "rank";
        public static final String OPTIONS = "options";
    }
}
