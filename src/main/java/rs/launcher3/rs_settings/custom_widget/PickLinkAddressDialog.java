/*
 * Shows a text field for a URI and, on OK, passes the trimmed text to the hosting activity's
 * selectLinkAddress with OPEN_IN_BROWSER and an empty third argument; Cancel does nothing.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import rs.launcher3.R;

/**
 * Asks for the address that the shortcut or widget opens in the browser.
 */
public class PickLinkAddressDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText address = new EditText(requireContext());
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        address.setHint("https://");
        // The OK handler casts the host, so this dialog has to be shown by
        // CustomShortcutConfigureActivity1X1; an empty field is passed on as an empty string.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.link_address)
                .setView(address)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ((CustomShortcutConfigureActivity1X1) requireActivity()).selectLinkAddress(
                                CustomShortcutConfigureActivity1X1.OPEN_IN_BROWSER,
                                address.getText().toString().trim(), ""))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
