/*
 * Copies every favorites row from the provider into the static BgDataModel, which all
 * LauncherModel instances share; forceReload clears the list and refills it while holding the
 * model's lock.
 */
package rs.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Loads the favorites of LauncherProvider into the in-memory BgDataModel.
 */
public class LauncherModel {
    /**
     * Static, so every instance and rs_getsBgDataModel see the same list.
     */
    private static final BgDataModel sBgDataModel = new BgDataModel();
    private final Context mContext;

    public LauncherModel(Context context) {
        // The application context is kept, so the model does not hold on to the activity that
        // created it.
        mContext = context.getApplicationContext();
    }

    public static BgDataModel rs_getsBgDataModel() {
        return sBgDataModel;
    }

    public void forceReload() {
        // This is the same monitor that BgDataModel.clear locks, so code that synchronizes on the
        // model never sees a half-filled list.
        synchronized (sBgDataModel) {
            sBgDataModel.clear();
            try (Cursor c = mContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                    null, null, null, null)) {
                // A null cursor leaves the model empty: the list is already cleared and the loop
                // is not entered; try-with-resources skips close for null.
                while (c != null && c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Each row is copied into its own ContentValues with all columns, because the
                    // query's projection is null.
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    sBgDataModel.workspaceItems.add(values);
                }
            }
        }
    }
}
