package com.dorromex.gamesforkids.coloring.princess.viewmodel;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

/**
 * The picture being colored: the outline's drawable id and its number, used in the saved file
 * names. saveViewModelData keeps both in the saved state, so a re-created screen gets them back.
 */
public class ColoringViewModel extends ViewModel {

    private static final String KEY_IMAGE_RESOURCE = "image_resource";
    private static final String KEY_IMAGE_RESOURCE_TAG = "image_resource_tag";

    private final SavedStateHandle mState;

    public int imageResource;
    public int imageResourceTag;

    public ColoringViewModel(SavedStateHandle state) {
        mState = state;
        if (state.contains(KEY_IMAGE_RESOURCE)) {
            imageResource = state.get(KEY_IMAGE_RESOURCE);
            imageResourceTag = state.get(KEY_IMAGE_RESOURCE_TAG);
        }
    }

    public void saveViewModelData() {
        mState.set(KEY_IMAGE_RESOURCE, imageResource);
        mState.set(KEY_IMAGE_RESOURCE_TAG, imageResourceTag);
    }
}
