/*
 * Adapts the Google Play services support map fragment so that a SherlockFragmentActivity can
 * treat it like its other Sherlock fragments. onAttach keeps the host and refuses any other
 * activity type, and onDetach drops it, so getSherlockActivity returns null outside that span. The
 * two menu callbacks add no items and handle none; a subclass overrides them to take part in the
 * menu.
 */
package com.lanteno.app.utils;

import android.app.Activity;
import android.support.v4.app.Watson.OnCreateOptionsMenuListener;
import android.support.v4.app.Watson.OnOptionsItemSelectedListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that takes part in the ActionBarSherlock menu of its activity, as SherlockFragment
 * does: the activity hands it the menu callbacks with ActionBarSherlock's types.
 */
public class SherlockMapFragment extends SupportMapFragment implements OnCreateOptionsMenuListener, OnOptionsItemSelectedListener {

    private SherlockFragmentActivity mActivity;

    public SherlockFragmentActivity getSherlockActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof SherlockFragmentActivity)) {
            // Thrown before super.onAttach, so the parent's attach logic never runs for a host of
            // the wrong type.
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SherlockFragmentActivity.");
        }
        mActivity = (SherlockFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

}
