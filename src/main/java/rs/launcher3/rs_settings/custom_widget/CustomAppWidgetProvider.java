/*
 * Draws the 2x2 home-screen widgets from values saved per widget id in WidgetsPreferences, and
 * removes those values when widgets are deleted. updateAppWidget reads the title, icon, link and
 * layout id, builds RemoteViews and makes the icon open the saved link. onUpdate redraws only ids
 * found in the stored id list. The configuration activity saves the values, adds the id to that
 * list and then calls updateAppWidget directly, so a new widget is drawn before any system update.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import rs.launcher3.R;

public class CustomAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // An id that is not yet in the stored list has no saved values, so it is left as it is
            // and not drawn empty.
            if(WidgetsPreferences.getWidgetIds(context, true).contains(String.valueOf(appWidgetId)))
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }



    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            // Each deleted id loses all five stored entries, including its place in the id list,
            // so a later onUpdate no longer touches it.
            WidgetsPreferences.deleteTitlePref(context, appWidgetId);
            WidgetsPreferences.deleteIcon(context, appWidgetId);
            WidgetsPreferences.deleteLinkAddress(context, appWidgetId);
            WidgetsPreferences.deleteWidgetId(context, true, appWidgetId);
            WidgetsPreferences.deleteLayoutId(context, appWidgetId);
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {

        String linkAddressPref = WidgetsPreferences.getLinkAddressPref(context, appWidgetId);
        String widgetTitle = WidgetsPreferences.getTitle(context, appWidgetId);
        Bitmap widgetIcon = WidgetsPreferences.getIcon(context, appWidgetId);
        String layoutId = WidgetsPreferences.getLayoutId(context, appWidgetId);

        // A missing layout id means the widget was never configured, so nothing is drawn.
        if(layoutId == null)
            return;

        // Only "1", the value the 2x2 configuration saves, selects a layout. Any other value
        // leaves 0.
        int layoutIdInt = 0;
        if(layoutId.equals("1"))
            layoutIdInt = R.layout.rs_widget_icon_2x2;
        
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutIdInt);
        views.setTextViewText(R.id.widget_text, widgetTitle);
        if(widgetIcon != null)
            views.setImageViewBitmap(R.id.widget_apps,widgetIcon);

        // Without a saved link the widget is drawn but has no click action. The read-URI grant
        // lets the viewing app open a FileProvider content URI that points to a file private to
        // this app.
        if(linkAddressPref != null) {
            Uri imageUri = Uri.parse(linkAddressPref);
            Intent rs_intent = new Intent(Intent.ACTION_VIEW);
            rs_intent.setData(imageUri);
            rs_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            rs_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, rs_intent, 0);
            views.setOnClickPendingIntent(R.id.widget_apps, pendingIntent);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    protected String getSize() {
        return "2x2_";
    }
}
