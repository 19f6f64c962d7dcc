/*
 * Configuration screen for a 1x1 link shortcut. The user picks one of six actions from a
 * horizontal list, and the picker result, the dialog or the tethering item passes through
 * selectLinkAddress. That method sets pendingIntentAddress and the preview icon. The name length
 * is checked while typing, and Done returns the icon, the view intent and the name as shortcut
 * extras. Media picked from Google Photos or the external media store is copied into files/widgets
 * and exposed through a FileProvider URI. The 2x2 subclass changes the icon size, the name limit
 * and what the result holds.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rs.launcher3.R;

public class CustomShortcutConfigureActivity1X1 extends AppCompatActivity {
    /**
     * These two codes never come back through onActivityResult. They are passed straight to
     * selectLinkAddress to pick the preview icon.
     */
    public static final int OPEN_IN_BROWSER = 104;
    public static final int OPEN_IN_TETHERING = 105;
    public View divider;
    protected ImageView previewImage;
    protected Button buttonSetDefaultIcon;
    protected LinearLayout layoutChangeIcon;
    TextInputEditText linkNameEditText;
    TextInputLayout linkNameLayout;
    RecyclerView widget_actions_list;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras. The shortcut result does not use
     * it. Only the 2x2 subclass stores values under it.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Empty means no action has been chosen yet, and doneClick refuses to finish.
     */
    String pendingIntentAddress = "";
    WidgetActionsAdapter adapter;
    /**
     * When true, getWidgetIntent targets the system tethering settings screen instead of
     * pendingIntentAddress.
     */
    boolean isTethering = false;

    private static final int OPEN_IMAGE = 100;
    private static final int PLAY_VIDEO = 101;
    private static final int PICK_CONTACT = 102;
    private static final int PLAY_SOUND = 103;
    /**
     * Unlike the other codes, this result only replaces the preview icon and leaves the chosen
     * action unchanged.
     */
    private static final int CHANGE_ICON = 200;
    private static final String TETHERING_COMPONENT_PKG = "com.android.settings";
    private static final String TETHERING_COMPONENT_CLASS = "com.android.settings.TetherSettings";
    protected Bitmap previewIcon;
    /**
     * Set only by doneClick. It tells onDestroy to keep the copied file.
     */
    boolean success = false;
    /**
     * The file written by the latest media pick on this screen.
     */
    File newDstFile;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setTitle(R.string.creating_widget_title);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        // Set the view layout resource to use.
        setContentView(R.layout.rs_widget_configure);
        previewImage = findViewById(R.id.preview_image);
        buttonSetDefaultIcon = findViewById(R.id.button_returnDefaultIcon);
        linkNameEditText = findViewById(R.id.editText_LinkName);
        linkNameLayout = findViewById(R.id.linkNameLayout);
        widget_actions_list = findViewById(R.id.widget_actions_list);
        layoutChangeIcon = findViewById(R.id.layout_change_icon);
        divider = findViewById(R.id.divider);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Only this assignment can replace the invalid default id.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        linkNameEditText.addTextChangedListener(getLinkNameTextWatcher());

        // The adapter shows every action at first, and selectLinkAddress later narrows the list to
        // the chosen one.
        adapter = new WidgetActionsAdapter(this, getWidgetActions());
        widget_actions_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        widget_actions_list.setAdapter(adapter);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.app_blue));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.rs_status_bar_color));
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The inflated menu provides the action_done item that onOptionsItemSelected sends to
        // doneClick.
        toolbar.inflateMenu(R.menu.widget_menu);
        setActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Обработчик клика по кнопке в тулбаре
        int id = item.getItemId();
        if (id == R.id.action_done)
            doneClick();
        // Every menu item counts as handled, so none falls through to the default handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The copied media file is kept only if Done succeeded, because a finished shortcut or
        // widget refers to it by URI. Otherwise leaving the screen removes the copy.
        if (!success && newDstFile != null)
            newDstFile.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early, so the current action, preview and files stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String uriStr = uri.toString();
            final String[] dataFilePath = {MediaStore.Images.Media.DATA};
            File dstFile = null;
            String filePathFromUri = "";
            // Image, video and icon picks need a real file path for decoding or thumbnails.
            // Contact and sound picks keep the picker URI and an empty path.
            if (requestCode == OPEN_IMAGE || requestCode == PLAY_VIDEO || requestCode == CHANGE_ICON) {
                // Any other content source shows an error and changes nothing.
                if (uriStr.startsWith("content://com.google.android.apps.photos") || uriStr.startsWith("content://media/external"))
                {
                    Cursor cursor = getContentResolver().query(uri, dataFilePath, null, null, null);
                    // The path is read from the DATA column of the first row the provider returns.
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex(dataFilePath[0]));
                    cursor.close();
                    // Example: "/storage/DCIM/a.jpg" gives "a.jpg". When another widget already
                    // uses widgets/a.jpg, the copy gets a fresh name, so that file is neither
                    // overwritten nor deleted by a cancel here.
                    String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                    File srcFile = new File(filePath);
                    File dir = new File(getFilesDir() + "/widgets");
                    try {
                        //noinspection ResultOfMethodCallIgnored
                        dir.mkdirs(); // create folders where write files
                        dstFile = new File(dir, fileName);
                        if (dstFile.exists() && !dstFile.equals(newDstFile))
                            dstFile = File.createTempFile("widget", "_" + fileName, dir);
                        // The copy is recorded before its bytes are written, so a copy that fails
                        // halfway is still removed by onDestroy.
                        newDstFile = dstFile;
                        //noinspection ResultOfMethodCallIgnored
                        dstFile.createNewFile();
                        copy(srcFile, dstFile);
                        } catch (IOException e) {
                            Toast.makeText(this, "Не удалось сохранить выбранный файл. " + e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                    // From here on the widget refers to the private copy, with an authority of the
                    // package name plus ".provider", not to the gallery file.
                    uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", dstFile);
                    uriStr = uri.toString();
                    filePathFromUri = dstFile.getAbsolutePath();
                } else{
                    Toast.makeText(this, getString(R.string.choose_media_unsupported_error), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // A new icon replaces the preview, which doneClick turns into the icon; the chosen
            // action stays as it was.
            if(requestCode == CHANGE_ICON)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // If decoding fails this returns null, and the preview keeps its previous image.
                previewIcon = BitmapFactory.decodeFile(filePathFromUri, options);
                if(previewIcon != null)
                    previewImage.setImageBitmap(previewIcon);
            } else
                selectLinkAddress(requestCode, uriStr, filePathFromUri);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. try-with-resources closes both streams
     * even when a read or write throws, and the IOException reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Turns a chosen action into the screen's state: a preview image, the address that doneClick
     * will use, and a list narrowed to that action. The change-icon controls are shown only after
     * this point.
     */
    public void selectLinkAddress(int requestCode, String uriStr, String filePathFromUri)
    {
        try {
            if(requestCode == OPEN_IMAGE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                previewIcon = BitmapFactory.decodeFile(filePathFromUri, options);
            } else if(requestCode == PLAY_VIDEO) {
                // createVideoThumbnail can return null for an unreadable file, which leaves the
                // preview unchanged.
                previewIcon = ThumbnailUtils.createVideoThumbnail(filePathFromUri, MediaStore.Video.Thumbnails.MINI_KIND);
            } else if(requestCode == PICK_CONTACT) {
                previewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.contacts_40);
            } else if(requestCode == PLAY_SOUND) {
                previewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.play_record_40);
            } else if(requestCode == OPEN_IN_BROWSER) {
                previewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.open_in_browser_40);
            } else if(requestCode == OPEN_IN_TETHERING) {
                previewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.usb_40);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Не удалось установить иконку. " + e.toString(), Toast.LENGTH_LONG).show();
        }
        // The view shows the full bitmap, while previewIcon keeps a 100x100 rounded copy.
        // doneClick builds the icon from the view's bitmap.
        if(previewIcon != null) {
            previewImage.setImageBitmap(previewIcon);
            previewIcon = cropAndRoundBitmap(previewIcon);
        }
        // The tethering item passes a single space here, so doneClick's empty check still accepts
        // it.
        pendingIntentAddress = uriStr;
        buttonSetDefaultIcon.setVisibility(View.VISIBLE);

        // After a choice, the list shows only the adapter's lastSelectedItem.
        adapter.currentItems.clear();
        adapter.currentItems.add(adapter.lastSelectedItem);
        adapter.notifyDataSetChanged();

        layoutChangeIcon.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }


    /**
     * Scales to 100x100 with no filtering and rounds the corners with a radius of 20 through
     * Utils.
     */
    private Bitmap cropAndRoundBitmap(Bitmap source) {
        Bitmap sourceScaled = Bitmap.createScaledBitmap(source, 100, 100, false);
        Bitmap roundedBitmap = Utils.getRoundedCornerBitmap(sourceScaled, 20);
        roundedBitmap.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
        return roundedBitmap;
    }

    /**
     * Builds the six actions in display order. Four start system pickers and come back through
     * onActivityResult with their own request code. The browser action opens
     * PickLinkAddressDialog, and tethering calls selectLinkAddress at once.
     */
    private ArrayList<ActionTypeItem> getWidgetActions()
    {
       ArrayList<ActionTypeItem> actions = new ArrayList<>();
        ActionTypeItem openImage = new ActionTypeItem(R.drawable.gallery_40, getString(R.string.open_image));
        openImage.setListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, OPEN_IMAGE);
        });

        ActionTypeItem playVideo = new ActionTypeItem(R.drawable.video_40,getString(R.string.play_video));
        playVideo.setListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PLAY_VIDEO);
        });

        ActionTypeItem pickContact = new ActionTypeItem(R.drawable.contacts_40,getString(R.string.pick_contact));
        pickContact.setListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        });

        ActionTypeItem playSound = new ActionTypeItem(R.drawable.music_library_40,getString(R.string.play_sound));
        playSound.setListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PLAY_SOUND);
        });

        ActionTypeItem openInBrowser = new ActionTypeItem(R.drawable.open_in_browser_40,getString(R.string.open_in_browser));
        openInBrowser.setListener(v -> {
            DialogFragment dialog = new PickLinkAddressDialog();
            dialog.show(getSupportFragmentManager(), "pickAddress");
        });

        ActionTypeItem openInTethering = new ActionTypeItem(R.drawable.usb_40,getString(R.string.tethering));
        openInTethering.setListener(v -> {
            isTethering = true;
            // The single-space address only makes pendingIntentAddress non-empty. getWidgetIntent
            // ignores it while isTethering is set.
            selectLinkAddress(OPEN_IN_TETHERING," ", "");
        });
        actions.add(openImage);
        actions.add(playVideo);
        actions.add(pickContact);
        actions.add(playSound);
        actions.add(openInBrowser);
        actions.add(openInTethering);
        return actions;
    }

    private TextWatcher getLinkNameTextWatcher() {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // setError turns the error on, and doneClick then refuses to finish. Example: with the
            // 1x1 limit of 11, a 12-character name shows the message formatted with 11. Shortening
            // it to 11 characters clears the error through setErrorEnabled(false).
            public void afterTextChanged(Editable s) {
                int maxLengthOfLinkName = getMaxLengthOfLinkName();
                if (linkNameEditText.getText().toString().length() > maxLengthOfLinkName) {
                    String errorMessage;
                    if (isItMaxSizeWidget())
                        errorMessage = getString(R.string.link_name_max_Length_error_max_size);
                    else
                        errorMessage = getString(R.string.link_name_max_Length_error);
                    linkNameLayout.setError(String.format(errorMessage, maxLengthOfLinkName));
                } else
                    linkNameLayout.setErrorEnabled(false);
            }
        };
    }

    /**
     * 40 dp in pixels, truncated by the cast. Density 2.0 gives 80 px, and 1.5 gives 60.
     */
    protected int getIconWidth() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    protected int getIconHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    /**
     * Checks run in order: a name error first, then a missing action. The icon is taken from the
     * bitmap the preview shows, so it also covers a changed or default icon.
     */
    public void doneClick() {
        if(linkNameLayout.isErrorEnabled()) {
            Toast.makeText(this, getString(R.string.fix_errors_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if(pendingIntentAddress.isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_widget_action), Toast.LENGTH_SHORT).show();
            return;
        }
        String linkName = linkNameEditText.getText().toString();
        Bitmap bitmap = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // Scaled without filtering to the size this class reports. The 2x2 subclass reports 80 dp
        // instead of 40.
        Bitmap sourceScaled = Bitmap.createScaledBitmap(bitmap, getIconWidth(), getIconHeight(), false);
        Bitmap roundedBitmap = Utils.getRoundedCornerBitmap(sourceScaled, 20);
        roundedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
        Intent resultValue = getWidgetIntent(roundedBitmap, linkName);
        // Set before finish so that onDestroy keeps the copied file the result now refers to.
        success = true;
        hideKeyboard();
        // Replaces the RESULT_CANCELED set in onCreate, so the host accepts the shortcut or
        // widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Also hides the keyboard from the name field itself, which covers the case where no view
        // has focus.
        inputManager.hideSoftInputFromWindow(linkNameEditText.getWindowToken(), 0);
    }

    /**
     * Tethering opens the system tethering screen by explicit component. Any other action views
     * pendingIntentAddress, with a read grant for FileProvider URIs. The result uses the legacy
     * shortcut extras for the icon, the intent and the name.
     */
    protected Intent getWidgetIntent(Bitmap bitmapForIntent, String linkName) {
        Intent rs_intent = new Intent(Intent.ACTION_VIEW);
        if(isTethering) {
            rs_intent.setComponent(new ComponentName(TETHERING_COMPONENT_PKG, TETHERING_COMPONENT_CLASS));
        }
        else {
            rs_intent.setData(Uri.parse(pendingIntentAddress));
            rs_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        rs_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent resultValue = new Intent();
        resultValue.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapForIntent);
        resultValue.putExtra(Intent.EXTRA_SHORTCUT_INTENT, rs_intent);
        resultValue.putExtra(Intent.EXTRA_SHORTCUT_NAME, linkName);
        return resultValue;
    }

    /**
     * Any image type is allowed, but onActivityResult still accepts only Google Photos and
     * external media URIs for this request.
     */
    public void changeIconClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, CHANGE_ICON);
    }

    /**
     * Restores the default icon without touching the chosen action, and hides the button until
     * selectLinkAddress shows it again.
     */
    public void defaultIconClick(View view) {
        previewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.link_app);
        previewImage.setImageBitmap(previewIcon);
        buttonSetDefaultIcon.setVisibility(View.GONE);
    }

    /**
     * 1x1 names are limited to 11 characters. The 2x2 subclass allows 48.
     */
    protected int getMaxLengthOfLinkName() {
        return 11;
    }

    protected boolean isItMaxSizeWidget() {
        return false;
    }
}
