/*
 * Builds the rows of the launcher's settings screen and gives each row a click action: it opens a
 * dialog, launches a system settings screen, flips a flag in the launcher's default shared
 * preferences, or wipes workspace data. getSettings rebuilds the shared settings list from the
 * current preference values, so each label and icon shows the state read at build time. The toggle
 * listeners call notifyDataSetChanged on the adapter field, so setAdapter must run before any
 * toggle row is clicked. Import and export both open FileBrowseDialog, which reports back through
 * onFileSelected with a flag that chooses save or load. Several listeners cast the context to
 * Activity or FragmentActivity.
 */
package rs.launcher3.rs_settings.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.device.DeviceManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rs.launcher3.Launcher;
import rs.launcher3.LauncherModel;
import rs.launcher3.LauncherSettings;
import rs.launcher3.R;
import rs.launcher3.notification.NotificationListener;
import rs.launcher3.rs_settings.autorun_module.AutorunSetting;
import rs.launcher3.rs_settings.custom_widget.WidgetsPreferences;
import rs.launcher3.rs_settings.rs_utils.SettingsHandlerKt;
import rs.launcher3.rs_settings.settings.cutsomizescreen.CustomizeScreenDialog;

/**
 * Acts as the FileBrowseDialog callback so that both import and export route their chosen file
 * back to one method.
 */
public class SettingsPresenter implements FileBrowseDialog.OnFileSelectedListener {

  /**
   * Public and reused: getSettings clears and refills this same list, so a caller holding the
   * reference sees the rebuilt rows, and the dev-mode listener uses its size to find the last
   * position.
   */
  public final ArrayList<ItemSetting> settings = new ArrayList<>();
  private final Context context;
  /**
   * Assigned through setAdapter after construction; the toggle listeners read this field only when
   * clicked.
   */
  public SettingsAdapter adapter;
  private Launcher mLauncher;
  public SettingsPresenter(Context context) {
    this.context = context;
    // Resolved once from the context; its default preferences back the password, ADB and
    // notification toggles.
    mLauncher = Launcher.getLauncher(context);
  }

  public void setAdapter(SettingsAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Gives 10 to 12 rows: ten always, plus change-password first only while password login is
   * enabled, plus developer mode last only while that flag is set, so enabled login with dev mode
   * on gives 12.
   */
  public List<ItemSetting> getSettings() {
    Resources r = context.getResources();
    // Clearing first lets repeated calls rebuild the list instead of appending duplicate rows.
    settings.clear();

    boolean disableLoginByPassword = mLauncher.mDefaultSharedPrefs.getBoolean("disableLoginByPassword", false);
    if (!disableLoginByPassword)
      settings.add(getChangePassword(r, context));

    settings.add(disableLoginByPassword(r, context, disableLoginByPassword));
    settings.add(getClearApps(r, context));
    settings.add(importSettings(r, context));
    settings.add(exportSettings(r, context));
    settings.add(setAutorunApps(r, context));
    settings.add(setWallpaper(r, context));
    settings.add(accessibilitySettings(r, context));
    settings.add(disableAdbInUserMode(r, context));
    settings.add(chooseGridAndIconSize(r, context));
    settings.add(disableNotifications(r, context));

    // The adapter is passed by value here, so the dev-mode listener keeps whatever the field holds
    // now; if getSettings runs before setAdapter, it keeps null.
    ItemSetting devModeItem = getTurnOffDevMode(r, context, adapter);
    if (devModeItem != null)
      settings.add(devModeItem);
    return settings;
  }

  private ItemSetting getChangePassword(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.setting_reset_password),
        r.getString(R.string.setting_desc_reset_password),
        R.drawable.password_reset_40);
    // Uses the platform fragment manager, so the context must be an Activity.
    itemSetting.setListener(v -> new DialogChangePassword().show(((Activity) context).getFragmentManager(), "Dialog"));
    return itemSetting;
  }

  private ItemSetting getClearApps(final Resources r, final Context context) {
    DeviceManager deviceManager = new DeviceManager();
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.setting_reset_apps),
        r.getString(R.string.setting_desc_reset_apps),
        R.drawable.trash_can_40);
    itemSetting.setListener(v -> {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.clear_workspace);
      builder.setMessage(R.string.clear_workspace_question);
      // The positive button gets a null listener here and a real one in onShow, because getButton
      // returns the button only after the dialog is shown.
      builder.setPositiveButton(android.R.string.ok, null);
      builder.setNegativeButton(android.R.string.cancel, null);

      AlertDialog alertDialog = builder.create();
      alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(final DialogInterface dialog) {

          Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
          b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

              // The wipe removes all favorites rows from the content provider, clears the
              // "mysettings" preferences, drops the stored password key and empties the in-memory
              // data model.
              context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
              mLauncher.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().apply();
              mLauncher.mDefaultSharedPrefs.edit().remove("rs.launcher3.prefs.passwd").apply();
              LauncherModel.rs_getsBgDataModel().clear();

              // Deletes only the direct entries of filesDir/widgets; list() returns null when the
              // directory is missing, and then nothing is deleted.
              File widgetsDir = new File(context.getFilesDir(), "widgets");
              String[] list = widgetsDir.list();
              if (list != null) {
                for (String s : list) {
                  File f = new File(widgetsDir, s);
                  f.delete();
                }
              }
              // With the data gone, the launcher is flagged to reload on resume and the model is
              // forced to reload, so the workspace is rebuilt from the emptied database.
              mLauncher.setLoadOnResume();
              mLauncher.getModel().forceReload();
              WidgetsPreferences.clearSharedPreferences(context);
              // The positive button's listener was replaced in onShow, so the dialog is closed
              // here explicitly.
              dialog.cancel();
            }
          });
        }
      });
      alertDialog.show();
    });
    return itemSetting;
  }

  private ItemSetting importSettings(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.import_settings),
        r.getString(R.string.import_settings_desc),
        R.drawable.import_40);
    itemSetting.setListener(v -> {
      // false marks this as a load; the chosen file comes back through onFileSelected.
      FileBrowseDialog.show(context, this, false);
    });
    return itemSetting;
  }
  /**
   * isSaveSettings is true only for the export row, which writes settings to the chosen file; the
   * import row passes false, and the file is then read as a zip archive.
   */
  @Override
  public void onFileSelected(File outputArchive, boolean isSaveSettings) {
    if (isSaveSettings) {
      SettingsHandlerKt.saveSettings(outputArchive, context);
    } else {
      SettingsHandlerKt.loadSettingsFromZipFile(outputArchive, context);
    }

  }
  private ItemSetting exportSettings(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.export_settings),
        r.getString(R.string.export_settings_desc),
        R.drawable.export_40);
    itemSetting.setListener(v -> {
      // true marks an export, which sends onFileSelected down the save branch.
      FileBrowseDialog.show(context, this, true);

    });
    return itemSetting;
  }

  private  ItemSetting accessibilitySettings(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.disable_accessibility),
        r.getString(R.string.disable_accessibility_description), R.drawable.accessibility_settings);
    itemSetting.setListener(v -> {
      // Only opens the system accessibility screen; any change is made there by the user.
      Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
      context.startActivity(intent);

    });
    return itemSetting;
  }

  private ItemSetting setAutorunApps(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.autorun),
        r.getString(R.string.autorun_desc), R.drawable.run_command_40);
    // Uses the support fragment manager, so the context must be a FragmentActivity.
    itemSetting.setListener(v -> new AutorunSetting().show(((FragmentActivity) context).getSupportFragmentManager(), "AutorunSetting"));
    return itemSetting;
  }

  private ItemSetting setWallpaper(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.set_wallpaper),
        r.getString(R.string.set_wallpaper_desc), R.drawable.full_image_40);
    itemSetting.setListener(v -> {
      // createChooser lets the user pick which app handles the wallpaper request, and the chooser
      // reuses the row's title string.
      Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
      context.startActivity(Intent.createChooser(intent, r.getString(R.string.set_wallpaper)));
    });
    return itemSetting;
  }

  private ItemSetting disableAdbInUserMode(final Resources r, final Context context) {
    // The label shows this value as read when the row was built; the click flips the stored one.
    boolean disableAdbInUserMode = mLauncher.mDefaultSharedPrefs.getBoolean("disableAdbInUserMode", false);
    ItemSetting itemSetting = new ItemSetting(
        r.getString(disableAdbInUserMode
            ? R.string.enable_adb_in_user_mode
            : R.string.disable_adb_in_user_mode),
        r.getString(disableAdbInUserMode
            ? R.string.enable_adb_in_user_mode_desc
            : R.string.disable_adb_in_user_mode_desc),
        disableAdbInUserMode
            ? R.drawable.ic_adb_enable
            : R.drawable.ic_disable_adb);
    itemSetting.setListener(v -> {
      SharedPreferences.Editor editor = mLauncher.mDefaultSharedPrefs.edit();
      // Reads the stored value again on each click and writes its inverse, so false becomes true
      // and then false again.
      editor.putBoolean("disableAdbInUserMode", !mLauncher.mDefaultSharedPrefs.getBoolean("disableAdbInUserMode", false));
      editor.apply();
      adapter.notifyDataSetChanged();
    });
    return itemSetting;
  }

  private ItemSetting chooseGridAndIconSize(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.choose_device_profile_title),
        r.getString(R.string.choose_device_profile), R.drawable.ic_screen_settings);
    itemSetting.setListener(v -> new CustomizeScreenDialog().show(((FragmentActivity) context).getSupportFragmentManager(), CustomizeScreenDialog.TAG));
    return itemSetting;
  }

  /**
   * The flag comes from getSettings, so this row and the decision to show change-password both use
   * a single read; when login is disabled, the row offers to enable it with the lock icon.
   */
  private ItemSetting disableLoginByPassword(final Resources r, final Context context, boolean disableLoginByPassword) {
    ItemSetting itemSetting;
    if (disableLoginByPassword) {
      itemSetting = new ItemSetting(r.getString(R.string.enable_login_by_password),
              r.getString(R.string.enable_login_by_password_desc),
              R.drawable.lock_40);
    } else {
      itemSetting = new ItemSetting(r.getString(R.string.disable_login_by_password),
              r.getString(R.string.disable_login_by_password_desc),
              R.drawable.unlock_40);
    }
    itemSetting.setListener(v -> {
      SharedPreferences.Editor editor = mLauncher.mDefaultSharedPrefs.edit();
      // This re-reads the current preference on each click, so repeated clicks keep toggling.
      editor.putBoolean("disableLoginByPassword", !mLauncher.mDefaultSharedPrefs.getBoolean("disableLoginByPassword", false));
      editor.apply();
      adapter.notifyDataSetChanged();
    });
    return itemSetting;
  }

  private ItemSetting disableNotifications(final Resources r, final Context context) {
    // The default is true, so with nothing stored yet, the row offers to disable notifications.
    boolean isNotificationsEnabled = mLauncher.mDefaultSharedPrefs.getBoolean("notifications_enabled", true);

    ItemSetting itemSetting = new ItemSetting(
        r.getString(isNotificationsEnabled
            ? R.string.disable_notifications
            : R.string.enable_notifications),
        isNotificationsEnabled ? r.getString(R.string.disable_notifications_sub) : r.getString(R.string.enable_notifications_sub),
        isNotificationsEnabled ? R.drawable.ic_notifications_off : R.drawable.ic_notifications_on);

    itemSetting.setListener(v -> {
      ComponentName componentName = new ComponentName(context, NotificationListener.class);
      // This secure setting holds the flattened component names of the listeners granted access,
      // and a substring match decides whether this app's NotificationListener is among them; null
      // counts as not granted.
      String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
      boolean enabledListenerFound = enabledListeners != null && enabledListeners.contains(componentName.flattenToString());
      if (!enabledListenerFound) {
        String packageName = context.getPackageName();
        String serviceName = NotificationListener.class.getName();
        Intent intentForNotificationAccess = this.getIntentForNotificationAccess(packageName, serviceName);
        // Without access, the system access screen opens for result under request code 34, which
        // the launcher receives; the preference below flips whether or not access is then granted.
        mLauncher.startActivityForResult(intentForNotificationAccess, 34);
      }
      // Uses the same default of true as above, so the first click on a fresh install stores
      // false.
      mLauncher.mDefaultSharedPrefs.edit().putBoolean("notifications_enabled", !mLauncher.mDefaultSharedPrefs.getBoolean("notifications_enabled", true)).apply();
      this.adapter.notifyDataSetChanged();
    });
    return itemSetting;
  }

  /**
   * From Android 11 (R) on, it opens the detail screen for one listener, passing the component's
   * flattened name; older versions open the general listener list and pass the same package/class
   * string as fragment arguments.
   */
  private Intent getIntentForNotificationAccess(String packageName, String notificationAccessServiceClassName) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS)
          .putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", new ComponentName(packageName, notificationAccessServiceClassName).flattenToString());
    }
    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    // For example, package "a.b" and class "a.b.N" give "a.b/a.b.N", the same form flattenToString
    // produces.
    String str = packageName + '/' + notificationAccessServiceClassName;
    intent.putExtra(":settings:fragment_args_key", str);
    Bundle bundle = new Bundle();
    bundle.putString(":settings:fragment_args_key", str);
    // The key string is set both as a direct extra and inside the bundle stored under the
    // show_fragment_args extra.
    intent.putExtra(":settings:show_fragment_args", bundle);
    return intent;
  }

  private ItemSetting setUsbMode(final Resources r, final Context context) {
    ItemSetting itemSetting = new ItemSetting(r.getString(R.string.set_usb),
        r.getString(R.string.set_usb_desc), R.drawable.usb_40);
    itemSetting.setListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        try {
          // M and earlier target the UsbSettings activity; later versions target
          // UsbModeChooserActivity, and any exception from starting it shows a toast instead.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.UsbSettings"));
          } else {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.deviceinfo.UsbModeChooserActivity"));
          }
          context.startActivity(intent);

        } catch (Exception e) {
          Toast.makeText(context, "Несовместимая версия Android, попробуйте через настройки.", Toast.LENGTH_SHORT).show();
        }
      }
    });
    return itemSetting;
  }

  private ItemSetting getTurnOffDevMode(final Resources r, final Context context, final SettingsAdapter adapter) {
    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    ItemSetting itemSetting = null;

    // The row exists only while ".developer_mode" is true in the default preferences, which are
    // read here through PreferenceManager rather than mLauncher.
    if (sharedPrefs.getBoolean(".developer_mode", false)) {

      itemSetting = new ItemSetting(r.getString(R.string.developer_mode),
          r.getString(R.string.disable_dev_mode),
          R.drawable.grand_master_key_40);

      itemSetting.setListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SharedPreferences.Editor editor = sharedPrefs.edit();
          editor.putBoolean(".developer_mode", false);
          editor.apply();
          // Stores false and reports a removal at the last index, the row's position, since
          // getSettings appends it last.
          adapter.notifyItemRemoved(settings.size() - 1);
          Toast.makeText(context, "Режим разработчика выключен.", Toast.LENGTH_SHORT).show();
        }

      });
    }
    return itemSetting;
  }

  /**
   * Checks only READ_EXTERNAL_STORAGE and returns true only when it is granted.
   */
  public boolean isPermissionGranted() {
    return ContextCompat.checkSelfPermission(
        context, Manifest.permission.READ_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED;
  }
}
