/*
 * Subclass that fills SettingsActivity's injected fields, views and clicks, and moves updateView
 * onto the main thread and signIn onto a worker. onCreate fills the client and authenticator and
 * runs initAuth before the parent runs, then sets activity_settings. Every setContentView variant
 * then binds authButton and signedInInfo, hooks both buttons' clicks, runs the authenticator hook
 * and finally afterViews. Because calls dispatch to these overrides, the updateView inside the
 * background signIn is posted back to the handler.
 */
package com.lanteno.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.RestClient_;

public final class SettingsActivity_ extends SettingsActivity {
    /**
     * Bound to the main looper, since the activity is built on the main thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(this);
        // Must follow the two assignments above, since initAuth reads restClient and
        // authInterceptor.
        initAuth();
    }

    private void afterSetContentView_() {
        authButton = (Button) findViewById(R.id.authButton);
        signedInInfo = (TextView) findViewById(R.id.signedInInfo);
        {
            View view = findViewById(R.id.authButton);
            // A layout without this id gets no listener instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsActivity_.this.authButton();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.privacyButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsActivity_.this.privacyButton();
                    }
                });
            }
        }
        ((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
        // Runs last, so afterViews and its updateView find authButton and signedInInfo already
        // bound.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair, the first back press is sent to onBackPressed by hand; the event still
        // reaches super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // RuntimeExceptions from the update are logged, not thrown, since nothing on
                    // the handler's thread could catch them.
                    SettingsActivity_.super.updateView();
                } catch (RuntimeException e) {
                    Log.e("SettingsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void signIn(final String aToken) {
        // The network exchange leaves the UI thread, and call returns at once.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SettingsActivity_.super.signIn(aToken);
                } catch (RuntimeException e) {
                    Log.e("SettingsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
