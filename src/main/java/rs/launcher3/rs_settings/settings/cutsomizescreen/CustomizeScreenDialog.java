/*
 * A dialog where the user picks one of four grid layouts, a screen count and an icon scale, with a
 * live preview of the icon size. When the view is created, the saved values are read from the
 * default SharedPreferences into the viewmodel, the fields and the slider. Observers copy each
 * LiveData value back into a field, and grid clicks and slider moves update the fields. Apply
 * writes those fields back under the same keys and dismisses the dialog. Cancel dismisses it
 * without writing anything.
 */
package rs.launcher3.rs_settings.settings.cutsomizescreen;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import rs.launcher3.DeviceProfile;
import rs.launcher3.Launcher;
import rs.launcher3.R;
import rs.launcher3.rs_settings.rs_utils.Constants;
import rs.launcher3.util.SharedPref;

public class CustomizeScreenDialog extends DialogFragment {

    private ImageView grid0;
    private ImageView grid1;
    private ImageView grid2;
    private ImageView grid3;
    private List<ImageView> gridsViews;
    private TextView tv0;
    private TextView tv3;
    private ImageButton plus;
    private TextView tvScreenNum;
    private ImageButton minus;
    private int chosenGrid;
    private int screenNum;
    private ImageButton minusBtn;
    private ImageView iconSize;
    private CardView iconFrame;
    /**
     * Read from BASE_ICON_SIZE, falling back to the profile's icon size in pixels; the preview
     * side is this size times scale.
     */
    private int iSize; //base icon size
    private AppCompatSeekBar slider;
    private float scale; //icon scale value (range is defined in constants)

    private final String dash = "-";

    private SharedPreferences sharedPrefs;
    private int orientation;
    public static String TAG ="CustomizeScreenDialog";

    private CustomizeDialogViewmodel viewmodel;

    /**
     * Taken from the Launcher instance when the fragment object is built, before any view exists.
     */
    private DeviceProfile profile = Launcher.getInstance().getDeviceProfile();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Scoped to this fragment, but displaySavedState reloads its values from preferences each
        // time the view is created.
        viewmodel = new ViewModelProvider(this).get(CustomizeDialogViewmodel.class);
        return inflater.inflate(R.layout.fragment_customize_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        orientation = getContext().getResources().getConfiguration().orientation;
        // Views, the grid list, the slider listener and the landscape drawables must exist before
        // the saved state is shown, so that the saved choice is highlighted on them.
        declareViews(view);
        adjustForLandscapeOrientation();
        displaySavedState();
        setOnClickListeners(view);
        setupObservables();

    }

    /**
     * Display '-' if the screen number is 0, otherwise the number itself.
     */
    private void setupMaxScreenText() {
        String res;
        // Zero is shown as a dash rather than as the digit.
        if (screenNum == 0) res = dash;
        else res = String.valueOf(screenNum);
        tvScreenNum.setText(res);
    }

    private void setupObservables(){
        // The field copy is what onClick uses to find the highlight to clear and what Apply saves.
        viewmodel.chosenGrid.observe(getViewLifecycleOwner(), choice -> {
            chosenGrid = choice;
        });
        viewmodel.screenNum.observe(getViewLifecycleOwner(), num->{
            screenNum = num;
            // Disabling the minus button at zero matches decreaseScreenNum, which ignores a
            // decrease at zero.
            minusBtn.setEnabled(screenNum > 0);
            setupMaxScreenText();
        });
    }

    private void displaySavedState() {
        // The saved index picks both the viewmodel value and the highlighted image, so it must
        // fall within 0 to 3 for gridsViews.get.
        int grid = sharedPrefs.getInt(SharedPref.GRID_SIZE, PortraitGridSizes.NOT_SET.getOrdinal());
        viewmodel.setChosenGrid(grid);
        setGridChosen(gridsViews.get(grid).getId());
        int maxScreen = sharedPrefs.getInt(SharedPref.MAX_SCREEN_NUM, Constants.UNLIMITED_SCREEN_NUM);
        viewmodel.setScreenNum(maxScreen);
        //set saved icon scale
        float iScale = sharedPrefs.getFloat(SharedPref.ICON_SCALE, 1.0f);
        Log.d(TAG, "displaySavedState: saved scale " +iScale);
        // The preview starts at the profile's icon size. It is resized to iSize times scale only
        // when setting the progress fires the slider listener.
        iconSize.getLayoutParams().width = (int) profile.inv.iconSize;
        iconSize.getLayoutParams().height = (int) profile.inv.iconSize;
        // Inverse of the slider formula: each progress step is 0.004 of scale, and progress 100 is
        // MAX_ICON_SIZE_SCALE. A scale 0.2 below the max gives 100 - 50 = 50. The int cast
        // truncates, so a saved scale between steps is not restored exactly. The saved scale stands
        // until the slider moves, since setting the progress it already has calls no listener.
        scale = iScale;
        int progress = (int) -((Constants.MAX_ICON_SIZE_SCALE - iScale)/0.004f) + 100;
        Log.d(TAG, "displaySavedState: progress: " + progress);
        slider.setProgress(progress);
    }


    /**
     * Only the first and last grids have a landscape form; the middle two use the same images and
     * labels in both orientations.
     */
    private void adjustForLandscapeOrientation(){
        if (orientation == ORIENTATION_LANDSCAPE) {
            grid0.setImageResource(R.drawable.grid_4x3);
            grid3.setImageResource(R.drawable.grid_6x5);
            tv0.setText(R.string.label_4x3);
            tv3.setText(R.string.label_6x5);

        }
    }


    private void setOnClickListeners(View parentView) {
        for (ImageView grid: gridsViews) {
            // Each listener passes its own image view, whose position in gridsViews becomes the
            // chosen index.
            grid.setOnClickListener( x -> onClick(grid));
        }
        parentView.findViewById(R.id.increase_screen_number).setOnClickListener(x -> {
            viewmodel.increaseScreenNum();
        });
        minusBtn.setOnClickListener(x -> viewmodel.decreaseScreenNum());

        parentView.findViewById(R.id.apply_button).setOnClickListener( x -> {
            // The fields written here were last set by the observers and the slider, not read from
            // the LiveData. apply() stores them in the background.
            sharedPrefs.edit()
                    .putInt(SharedPref.GRID_SIZE, chosenGrid)
                    .putInt(SharedPref.MAX_SCREEN_NUM, screenNum)
                    .putFloat(SharedPref.ICON_SCALE, scale)
                    .apply();
            dismiss();
        });
        // Nothing is written, so changes made in the dialog are dropped and the saved values
        // stand.
        parentView.findViewById(R.id.cancel_button_custom_screen).setOnClickListener(x -> dismiss());
    }
    
    private void onClick(ImageView view) {

        // Clearing the old highlight before setting the new one leaves one grid marked. Clicking
        // the grid already chosen clears it and then marks it again.
        setClearGridChoice(gridsViews.get(chosenGrid).getId());
        viewmodel.setChosenGrid(gridsViews.indexOf(view));
        setGridChosen(view.getId());

    }

    private void declareViews(View parentView) {
        grid0 = parentView.findViewById(R.id.iv_grid_0);
        grid1 = parentView.findViewById(R.id.iv_grid_1);
        grid2 = parentView.findViewById(R.id.iv_grid_2);
        grid3 = parentView.findViewById(R.id.iv_grid_3);
        // The order of this list fixes the stored index: grid0 is 0 and grid3 is 3.
        gridsViews = List.of(grid0, grid1, grid2, grid3);
        tv0 = parentView.findViewById(R.id.tv_grid_0);
        tv3 = parentView.findViewById(R.id.tv_grid_3);
        plus = parentView.findViewById(R.id.increase_screen_number);
        tvScreenNum = parentView.findViewById(R.id.tv_screen_num);
        minusBtn = parentView.findViewById(R.id.decrease_screen_number);
        setIconSizeViews(parentView);
        setupSlider(parentView);
    }

    private void  setIconSizeViews(View view) {
        iconSize = view.findViewById(R.id.icon_size_view);
        // The square frame is the cell height minus the label text size. For example, 200 px minus
        // 40 px gives a 160 px frame.
        int iconFrameSize = profile.cellHeightPx - profile.iconTextSizePx;
        Log.d(TAG, "setIconSizeViews: frame size: " + iconFrameSize + " icon size " + profile.inv.iconSize);
        // The value is stored as a float and truncated to whole pixels here.
        iSize = (int) sharedPrefs.getFloat(SharedPref.BASE_ICON_SIZE,profile.iconSizePx);
        iconFrame = view.findViewById(R.id.icon_size_frame);
        iconFrame.getLayoutParams().width = iconFrameSize;
        iconFrame.getLayoutParams().height = iconFrameSize;
    }

    private void setupSlider(View view) {
        slider = view.findViewById(R.id.icon_size_slider);
       slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                          @Override
                          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                              // Progress 100 gives MAX_ICON_SIZE_SCALE, and each step below that
                              // takes off 0.004. Progress 50 gives the max minus 0.2, and progress
                              // 0 gives the max minus 0.4.
                              scale = Constants.MAX_ICON_SIZE_SCALE - (100-progress) * 0.004f;
                              updateIconSize(scale);
                          }

                          @Override
                          public void onStartTrackingTouch(SeekBar seekBar) {
                          }

                          @Override
                          public void onStopTrackingTouch(SeekBar seekBar) {
                          }
                      }
        );

    }

    /**
     * Swaps the matching image for its chosen drawable, using the landscape variant for the first
     * and last grids when needed. An id not among the four changes nothing.
     */
    private void setGridChosen(int id) {
        switch (id){
            case R.id.iv_grid_0:
                if (orientation == ORIENTATION_LANDSCAPE) grid0.setImageResource(R.drawable.grid_4x3_chosen);
                else  grid0.setImageResource(R.drawable.grid_3x4_chosen);
                break;
            case R.id.iv_grid_1:
                grid1.setImageResource(R.drawable.grid_4x4_chosen);
                break;
            case R.id.iv_grid_2:
                grid2.setImageResource(R.drawable.grid_5x5_chosen);
                break;
            case R.id.iv_grid_3:
                if (orientation == ORIENTATION_LANDSCAPE) grid3.setImageResource(R.drawable.grid_6x5_chosen);
                else grid3.setImageResource(R.drawable.grid_5x6_chosen);
                break;
        }
    }

    private void updateIconSize(float scale) {
        // The size is truncated to int: an iSize of 100 at scale 0.9 gives 90 px. requestLayout is
        // needed because changing the params in place does not trigger a new layout.
        int newSize = (int) (iSize * scale);
        iconSize.getLayoutParams().width = newSize;
        iconSize.getLayoutParams().height = newSize;
        iconSize.requestLayout();
    }
    /**
     * Mirrors setGridChosen with the plain drawables, which must match those that
     * adjustForLandscapeOrientation sets.
     */
    private void setClearGridChoice(int id) {
        switch (id){
            case R.id.iv_grid_0:
                if (orientation == ORIENTATION_LANDSCAPE) grid0.setImageResource(R.drawable.grid_4x3);
                else  grid0.setImageResource(R.drawable.grid_3x4);
                break;
            case R.id.iv_grid_1:
                grid1.setImageResource(R.drawable.grid_4x4);
                break;
            case R.id.iv_grid_2:
                grid2.setImageResource(R.drawable.grid_5x5);
                break;
            case R.id.iv_grid_3:
                if (orientation == ORIENTATION_LANDSCAPE) grid3.setImageResource(R.drawable.grid_6x5);
                else grid3.setImageResource(R.drawable.grid_5x6);
                break;
        }
    }
}
