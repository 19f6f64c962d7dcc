/*
 * Lists a folder of the external storage with ".." at the top and its subfolders and files below,
 * starting at the storage root. Taps on folders move through them and ".." goes to the parent. In
 * import mode a tap on a .zip file closes the dialog and calls the listener with false. In save
 * mode a name field and a Save button are shown; Save calls the listener with that name in the
 * folder on screen and true.
 */
package rs.launcher3.rs_settings.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import rs.launcher3.R;

/**
 * Browses the external storage for the settings archive: picks a .zip to import, or a folder and a
 * file name to export to. ".." goes up a folder.
 */
public class FileBrowseDialog {

    public interface OnFileSelectedListener {
        void onFileSelected(File file, boolean isSaveSettings);
    }

    private final Context context;
    private final OnFileSelectedListener listener;
    private final boolean isSaveSettings;
    private final ArrayAdapter<String> adapter;
    private final EditText fileName;
    private final AlertDialog dialog;
    private File folder;
    /**
     * Kept in the order of the adapter rows after the ".." row, so row n is files[n - 1].
     */
    private File[] files;

    private FileBrowseDialog(Context context, OnFileSelectedListener listener, boolean isSaveSettings) {
        this.context = context;
        this.listener = listener;
        this.isSaveSettings = isSaveSettings;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        fileName = new EditText(context);
        fileName.setHint(R.string.file_name);
        fileName.setText("settings.zip");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (isSaveSettings)
            layout.addView(fileName);
        layout.addView(list);
        // Runs before the builder so that getTitle has a folder; dialog is still null here, so the
        // builder sets the first title and later calls to open update it.
        open(Environment.getExternalStorageDirectory());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null);
        // Only save mode gets a positive button; its null handler is replaced when the dialog
        // shows.
        if (isSaveSettings)
            builder.setPositiveButton(R.string.save, null);
        dialog = builder.create();
        // Replaces the builder's handler so that an empty name keeps the dialog open.
        dialog.setOnShowListener(d -> {
            if (isSaveSettings)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> save());
        });
    }

    /**
     * The only way to make one: it builds the dialog and shows it at once.
     */
    public static FileBrowseDialog show(Context context, OnFileSelectedListener listener, boolean isSaveSettings) {
        FileBrowseDialog browseDialog = new FileBrowseDialog(context, listener, isSaveSettings);
        browseDialog.dialog.show();
        return browseDialog;
    }

    private String getTitle() {
        // The title carries the current path, so it changes with every folder opened.
        return context.getString(isSaveSettings ? R.string.save_to : R.string.choose_file) + ": " + folder.getPath();
    }

    private void open(File dir) {
        folder = dir;
        File[] list = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, which leaves only the ".." row.
        files = list == null ? new File[0] : list;
        // Folders first, then files, each by name.
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        adapter.clear();
        // ".." is always row 0, even at the top, where tapping it does nothing.
        adapter.add("..");
        for (File file : files)
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        if (dialog != null)
            dialog.setTitle(getTitle());
    }

    private void onItemClick(int position) {
        if (position == 0) {
            // getParentFile is null at the filesystem root, so the dialog stays where it is.
            if (folder.getParentFile() != null)
                open(folder.getParentFile());
            return;
        }
        File file = files[position - 1];
        if (file.isDirectory()) {
            open(file);
        } else if (!isSaveSettings && file.getName().endsWith(".zip")) {
            // The dialog is closed before the listener runs, so the listener may open other
            // dialogs.
            dialog.dismiss();
            listener.onFileSelected(file, false);
        }
    }

    private void save() {
        // The name is trimmed and used as typed: "backup" gives a file named backup with no ".zip"
        // added.
        String name = fileName.getText().toString().trim();
        if (name.isEmpty()) {
            fileName.setError(context.getString(R.string.empty_file_name));
            return;
        }
        dialog.dismiss();
        // The file is placed in the folder on screen when Save is pressed.
        listener.onFileSelected(new File(folder, name), true);
    }
}
