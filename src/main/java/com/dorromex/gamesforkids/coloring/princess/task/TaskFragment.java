package com.dorromex.gamesforkids.coloring.princess.task;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Work that finishes later (timers, network, billing, background fills)
 * hands its UI part to runTaskCallback, which runs it on the UI thread only while the fragment can
 * touch its views and show dialogs, and otherwise keeps it until the fragment is resumed.
 */
public class TaskFragment extends Fragment {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mPendingCallbacks = new ArrayList<>();

    /**
     * The host activity, or null while the fragment is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Ready means attached, with a view, and its state not yet saved, so fragment transactions
     * and dialogs are still allowed.
     */
    public boolean isTaskFragmentReady() {
        return isAdded() && getView() != null && !isStateSaved();
    }

    public void runTaskCallback(Runnable callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mUiHandler.post(() -> runTaskCallback(callback));
        } else if (isTaskFragmentReady()) {
            callback.run();
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Runnable> callbacks = new ArrayList<>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (Runnable callback : callbacks) {
            runTaskCallback(callback);
        }
    }
}
