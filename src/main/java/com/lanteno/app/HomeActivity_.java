/*
 * Subclass that fills HomeActivity's injected fields and moves its annotated methods onto the
 * right thread. onCreate fills the REST client and authenticator before the parent runs, then sets
 * the layout. Every setContentView variant ends in a hook that runs the authenticator's own hook
 * and then afterViews. showError and showResults are posted to handler_, while fetchItems and
 * fetchItemsNearMe run on the background executor; in all four, a RuntimeException is logged and
 * dropped instead of reaching the caller.
 */
package com.lanteno.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.RestClient_;

public final class HomeActivity_ extends HomeActivity {
    /**
     * Created with the activity, so it posts to the looper of the thread that built it, which for
     * an activity is the main thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the client and interceptor already exist when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(this);
        initAuth();
    }

    private void afterSetContentView_() {
        ((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
        // Comes after the authenticator hook and only once a layout is set, so afterViews can rely
        // on the views.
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
        // Before Eclair the framework does not route the back key to onBackPressed, so the first
        // press, with repeat count 0, is sent there by hand; the event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showError() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any call to showError on this object, including one from a worker thread,
                    // comes through this override, so the parent's body runs on the handler's
                    // thread.
                    HomeActivity_.super.showError();
                } catch (RuntimeException e) {
                    Log.e("HomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showResults(final boolean aLoading) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HomeActivity_.super.showResults(aLoading);
                } catch (RuntimeException e) {
                    Log.e("HomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchItems(final String aCategory, final String aQuery) {
        // Returns at once; the parent's fetch runs on a worker thread and must reach the views
        // through the posted methods.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HomeActivity_.super.fetchItems(aCategory, aQuery);
                } catch (RuntimeException e) {
                    Log.e("HomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchItemsNearMe(final String aQuery) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HomeActivity_.super.fetchItemsNearMe(aQuery);
                } catch (RuntimeException e) {
                    Log.e("HomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
