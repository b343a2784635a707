/*
 * Base class for the app's fragments: gets the analytics instance on attach, tells late callbacks
 * whether the views can still be used, and logs out by clearing local data and closing every
 * activity in the task.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import br.com.garrero.shoeloja_2.utils.PrefsUtils;

/**
 * Base of the app's screens: analytics, a liveness check for late callbacks, and logout.
 */
public class BaseFragment extends Fragment {
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set only on attach, so it is null before the first onAttach.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * True while the fragment is attached to an activity that is not finishing or destroyed, so a
     * callback that arrives late may still touch the views.
     */
    protected boolean activityIsAlive() {
        FragmentActivity activity = getActivity();
        // isAdded covers the case where the activity is alive but this fragment was already
        // removed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded();
    }

    /**
     * Clears the stored credentials and local data and closes the app, as BaseActivity.sairApp.
     */
    protected void sairApp() {
        // requireActivity throws if the fragment is not attached.
        FragmentActivity activity = requireActivity();
        new PrefsUtils(activity).clearData(activity);
        // Data is cleared before finishAffinity closes the activities of the task.
        activity.finishAffinity();
    }
}
