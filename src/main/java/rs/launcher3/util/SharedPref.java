/*
 * Holds the string keys the launcher uses with SharedPreferences.
 */
package rs.launcher3.util;

/**
 * Keys for SharedPreferences
 */
public class SharedPref {

    /**
     * DISABLE_PASSWORD and PASSWORD_DISABLED hold the same string, so they read and write one
     * preference.
     */
    public static final String DISABLE_PASSWORD = "disableLoginByPassword";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String GRID_SIZE = "grid_size";
    public static final String VIEWS_TO_ADOPT = "screens_were_deleted";
    public static final String NOTIF_ENABLED = "notifications_enabled";
    /**
     * Stored as a float; the customize dialog truncates it to int pixels.
     */
    public static final String BASE_ICON_SIZE = "base_icon_size";
    public static final String ICON_SCALE = "icon_scale";
    public static final String MAX_SCREEN_NUM = "max_screen_num";
    public static final String PASSWORD_DISABLED = "disableLoginByPassword";
    public static final String DISABLE_ADB = "disableAdbInUserMode";
}
