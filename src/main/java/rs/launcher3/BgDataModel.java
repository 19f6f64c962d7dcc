package rs.launcher3;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * The workspace items as last loaded from the favorites.
 */
public class BgDataModel {
    public final ArrayList<ContentValues> workspaceItems = new ArrayList<>();

    public synchronized void clear() {
        workspaceItems.clear();
    }
}
