package com.dorromex.gamesforkids.coloring.princess.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the picker's pages and their activity: a tapped picture number (0..49) waits here
 * until the activity has opened it.
 */
public class SelectPictureViewModel extends ViewModel {

    private final MutableLiveData<Integer> mPictureToOpen = new MutableLiveData<>();

    public void onPictureClicked(int number) {
        mPictureToOpen.setValue(number);
    }

    public LiveData<Integer> getPictureToOpen() {
        return mPictureToOpen;
    }

    public void onPictureOpened() {
        mPictureToOpen.setValue(null);
    }
}
