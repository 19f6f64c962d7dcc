package rs.launcher3.rs_settings.custom_widget;

import android.view.View;

/**
 * One action that a shortcut or widget can run: its icon, its title and what choosing it does.
 */
public class ActionTypeItem {
    private final int icon;
    private final String title;
    private View.OnClickListener listener;

    public ActionTypeItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
