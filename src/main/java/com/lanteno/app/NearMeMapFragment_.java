/*
 * Fills NearMeMapFragment's client and authenticator in onCreate, before the parent's onCreate
 * runs. After the parent's onCreateView builds the view, it runs the authenticator hook and then
 * afterViews.
 */
package com.lanteno.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.RestClient_;

/**
 * Fills the injected fields and runs afterViews once the map's view exists.
 */
public final class NearMeMapFragment_ extends NearMeMapFragment {

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        // getActivity is usable here because a fragment's onCreate comes after it is attached.
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Runs afterViews before the view is handed back to the fragment manager.
        afterSetContentView_();
        return contentView_;
    }

}
