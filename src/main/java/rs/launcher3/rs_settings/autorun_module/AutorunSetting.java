/*
 * Builds a checklist of launchable apps, one row per package and leaving out this app, and
 * pre-checks each row whose package is stored as true in the launcher's mSettings. Toggles change
 * only an in-memory array. OK writes true for each checked package and removes each unchecked one,
 * and Cancel writes nothing.
 */
package rs.launcher3.rs_settings.autorun_module;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.launcher3.Launcher;
import rs.launcher3.R;

/**
 * Lets the user check the apps that the launcher starts when it starts. The choice is stored in
 * Launcher.mSettings as package name to true.
 */
public class AutorunSetting extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        PackageManager pm = context.getPackageManager();
        // Goes through Launcher.getLauncher, so a Launcher has to be alive or the preferences
        // cannot be reached.
        SharedPreferences settings = Launcher.getLauncher(context).mSettings;
        List<String> packages = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A package can have several launcher activities, so the same package may come back more
        // than once.
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            String packageName = info.activityInfo.packageName;
            // The first activity of a package sets its label and later ones are skipped; contains
            // is a linear scan of the list built so far.
            if (packageName.equals(context.getPackageName()) || packages.contains(packageName))
                continue;
            packages.add(packageName);
            labels.add(info.loadLabel(pm));
        }
        Map<String, ?> stored = settings.getAll();
        // packages, labels and checked share indexes, so row i of the dialog is package i.
        boolean[] checked = new boolean[packages.size()];
        for (int i = 0; i < checked.length; i++)
            checked[i] = Boolean.TRUE.equals(stored.get(packages.get(i)));
        // The click listener writes into the same checked array that OK reads, so toggles made
        // before OK are saved.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.autorun)
                .setMultiChoiceItems(labels.toArray(new CharSequence[0]), checked,
                        (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SharedPreferences.Editor editor = settings.edit();
                    for (int i = 0; i < checked.length; i++) {
                        // Unchecked packages are removed rather than stored as false; keys for
                        // apps not in the list are left untouched.
                        if (checked[i])
                            editor.putBoolean(packages.get(i), true);
                        else
                            editor.remove(packages.get(i));
                    }
                    editor.apply();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
