/*
 * Holds the dialog's grid choice and screen count as LiveData that the dialog writes through these
 * setters and observes. Every change goes through postValue, so observers get the new value later,
 * on the main thread.
 */
package rs.launcher3.rs_settings.settings.cutsomizescreen;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CustomizeDialogViewmodel  extends ViewModel {

    //value is the index of the chosen grid view
    private MutableLiveData<Integer> _chosenGrid = new MutableLiveData<>();
    public LiveData<Integer> chosenGrid =  _chosenGrid;
    private MutableLiveData<Integer> _screenNum = new MutableLiveData<>();
    public LiveData<Integer> screenNum = _screenNum;

    public void setChosenGrid(Integer choice) {
        _chosenGrid.postValue(choice);
    }

    public void setScreenNum(Integer choice){
        _screenNum.postValue(choice);
    }

    /**
     * Increase maxScreen by one
     */
    public void increaseScreenNum() {
        _screenNum.postValue(_screenNum.getValue() + 1);
    }

    public void decreaseScreenNum() {
        // The count never goes below zero, because a decrease at zero posts nothing.
        if (_screenNum.getValue() > 0) _screenNum.postValue(_screenNum.getValue() - 1);
    }
}
