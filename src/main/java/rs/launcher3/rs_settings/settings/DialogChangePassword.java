/*
 * Uses the framework DialogFragment. The builder's OK handler is null and is replaced once the
 * dialog shows, so pressing OK does not close it on its own. An empty entry sets an error on the
 * field and keeps the dialog open; any other text is stored through LauncherApplication and the
 * fragment is dismissed.
 */
package rs.launcher3.rs_settings.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import rs.launcher3.LauncherApplication;
import rs.launcher3.R;

/**
 * Asks for a new password and stores it; an empty one is refused and the dialog stays open.
 */
public class DialogChangePassword extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText password = new EditText(getActivity());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_reset_password)
                .setView(password)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getButton returns the button only after the dialog is shown, so the handler is attached
        // in the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String newPassword = password.getText().toString();
            // Only an empty string is refused; spaces alone are accepted as a password.
            if (newPassword.isEmpty()) {
                password.setError(getString(R.string.empty_password));
                return;
            }
            LauncherApplication.getInstance().setPassword(newPassword);
            // The replaced handler does not close the dialog, so it has to be dismissed here.
            dismiss();
        }));
        return dialog;
    }
}
