package rs.launcher3.rs_settings.rs_utils;

public class Constants {
    /** A max_screen_num of 0 sets no limit; the grid dialog shows it as "-". */
    public static final int UNLIMITED_SCREEN_NUM = 0;
    /** The icon-size slider spans MAX_ICON_SIZE_SCALE - 0.4 up to this. */
    public static final float MAX_ICON_SIZE_SCALE = 1.2f;
}
