/*
 * Serves one SQLite table through the ContentProvider calls: query, insert, update and delete all
 * ignore the URI and act on the favorites table with the selection they are given. DatabaseHelper
 * creates the table the first time the database is opened.
 */
package rs.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rs.launcher3.LauncherSettings.Favorites;

/**
 * Serves the favorites (the workspace items) from SQLite.
 */
public class LauncherProvider extends ContentProvider {
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is made here; the database file is opened and created lazily on the
        // first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The URI is not looked at, so a URI with an appended id still returns the rows that the
        // selection matches; no grouping is applied.
        return mOpenHelper.getReadableDatabase().query(Favorites.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the directory MIME type, even one naming a single row.
        return "vnd.android.cursor.dir/" + Favorites.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(Favorites.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the result is the number of rows removed.
        return mOpenHelper.getWritableDatabase().delete(Favorites.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(Favorites.TABLE_NAME, values, selection,
                selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with no factory; the file is named launcher.db in the app's database
            // folder.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out;
            // appWidgetId defaults to -1, restored, rank and options to 0 and are NOT NULL, while
            // profileId defaults to 0 but may be null.
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                    + Favorites._ID + " INTEGER PRIMARY KEY,"
                    + Favorites.TITLE + " TEXT,"
                    + Favorites.INTENT + " TEXT,"
                    + Favorites.CONTAINER + " INTEGER,"
                    + Favorites.SCREEN + " INTEGER,"
                    + Favorites.CELLX + " INTEGER,"
                    + Favorites.CELLY + " INTEGER,"
                    + Favorites.SPANX + " INTEGER,"
                    + Favorites.SPANY + " INTEGER,"
                    + Favorites.ITEM_TYPE + " INTEGER,"
                    + Favorites.APPWIDGET_ID + " INTEGER NOT NULL DEFAULT -1,"
                    + Favorites.ICON_PACKAGE + " TEXT,"
                    + Favorites.ICON_RESOURCE + " TEXT,"
                    + Favorites.ICON + " BLOB,"
                    + Favorites.APPWIDGET_PROVIDER + " TEXT,"
                    + Favorites.RESTORED + " INTEGER NOT NULL DEFAULT 0,"
                    + Favorites.PROFILE_ID + " INTEGER DEFAULT 0,"
                    + Favorites.RANK + " INTEGER NOT NULL DEFAULT 0,"
                    + Favorites.OPTIONS + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
