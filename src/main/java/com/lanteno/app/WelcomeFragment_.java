/*
 * Subclass of WelcomeFragment that sets up its collaborators and inflates fragment_welcome when
 * the base class supplies no view. It also moves work between threads: fetchPlaces runs on
 * BackgroundExecutor, and processPlaces is posted to a Handler. Each wrapper returns at once and
 * logs any RuntimeException from the base method instead of throwing it.
 */
package com.lanteno.app;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.RestClient_;

public final class WelcomeFragment_
    extends WelcomeFragment
{

    private View contentView_;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler_ = new Handler();

    /**
     * Runs before the base onCreate, so restClient and authInterceptor are set and initAuth has
     * run by then.
     */
    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(getActivity());
        initAuth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs contentView_ set first, so that findViewById works during afterViews.
     */
    private void afterSetContentView_() {
        ((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        afterSetContentView_();
        return contentView_;
    }

    /**
     * Searches only this fragment's content view, and returns null before onCreateView has run.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void processPlaces(final String aPlacesJSON) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    WelcomeFragment_.super.processPlaces(aPlacesJSON);
                } catch (RuntimeException e) {
                    Log.e("WelcomeFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchPlaces(final String[] placesURL) {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    WelcomeFragment_.super.fetchPlaces(placesURL);
                } catch (RuntimeException e) {
                    Log.e("WelcomeFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Holds an empty arguments bundle; nothing adds to it, so each built fragment gets empty
     * arguments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public WelcomeFragment build() {
            WelcomeFragment_ fragment_ = new WelcomeFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
