/*
 * One settings-screen row: a fixed title, description and icon resource, plus a click listener
 * that can be set after the row is built.
 */
package rs.launcher3.rs_settings.settings;

import android.view.View;

/**
 * One row of the settings screen.
 */
public class ItemSetting {
    private final String title;
    private final String description;
    /**
     * A drawable resource id; the adapter passes it to setImageResource.
     */
    private final int icon;
    /**
     * The only mutable field, and null until setListener is called.
     */
    private View.OnClickListener listener;

    public ItemSetting(String title, String description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    /**
     * The adapter hands this value to the row view on every bind, so a null listener leaves the
     * row with no click action.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
