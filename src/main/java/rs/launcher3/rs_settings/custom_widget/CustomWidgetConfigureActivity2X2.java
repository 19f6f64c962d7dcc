/*
 * Runs the same configuration flow as the 1x1 shortcut, but for a 2x2 app widget with an 80 dp
 * icon and names up to 48 characters. Instead of shortcut extras, the result step saves the title,
 * link, icon and layout id under the widget id, records the id and draws the widget through
 * CustomAppWidgetProvider. Only the widget id is returned to the host.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class CustomWidgetConfigureActivity2X2 extends CustomShortcutConfigureActivity1X1 {
    @Override
    public int getIconWidth() {
        // 80 dp in pixels. Density 2.0 gives 160 px.
        return (int) (80 * getResources().getDisplayMetrics().density);
    }

    @Override
    public int getIconHeight() {
        return (int) (80 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void doneClick() {
        super.doneClick();
    }

    @Override
    protected Intent getWidgetIntent(Bitmap bitmapForIntent, String linkName) {

        // Values are saved before the id is listed and before the update. The provider skips
        // unlisted ids and returns early when the layout id is missing, so this order lets the
        // first draw find everything.
        WidgetsPreferences.saveTitle(this, mAppWidgetId, linkName);
        WidgetsPreferences.saveLinkAddressPref(this, mAppWidgetId, pendingIntentAddress);
        WidgetsPreferences.saveIcon(this, bitmapForIntent, mAppWidgetId);
        // "1" is the only layout id that CustomAppWidgetProvider maps to a layout.
        WidgetsPreferences.saveLayoutId(this, mAppWidgetId, "1");

        WidgetsPreferences.addWidgetId(this, true, mAppWidgetId);

        // It is the responsibility of the configuration activity to update the app widget
        updateAppWidget(this, mAppWidgetId);

        Intent resultValue = new Intent();
        // An app widget host reads the configured widget's id from EXTRA_APPWIDGET_ID in the
        // configuration result.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        return resultValue;
    }

    protected void updateAppWidget(Context context,
                                   int appWidgetId) {
        CustomAppWidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    @Override
    protected int getMaxLengthOfLinkName() {
        return 48;
    }

    @Override
    protected boolean isItMaxSizeWidget() {
        return true;
    }
}
