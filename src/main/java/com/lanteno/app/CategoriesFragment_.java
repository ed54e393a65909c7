/*
 * Subclass that performs the wiring the annotations on `CategoriesFragment` ask for. In `onCreate`
 * it creates the REST client, obtains the interceptor and calls `initAuth` before
 * `super.onCreate`. In `onCreateView` it inflates the layout when the superclass returns none,
 * then runs `afterViews`. The `@Background` and `@UiThread` methods are overridden to run the
 * superclass bodies on `BackgroundExecutor` or on a `Handler`, logging any `RuntimeException`
 * instead of letting it escape. `FragmentBuilder_` is the way to obtain instances, each with an
 * empty argument bundle.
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

public final class CategoriesFragment_
    extends CategoriesFragment
{

    private View contentView_;
    /**
     * A no-argument `Handler` binds to the `Looper` of the thread that constructs the fragment, so
     * posted work runs on that thread.
     */
    private Handler handler_ = new Handler();

    /**
     * Order matters: both fields must be assigned before `initAuth`, which dereferences them.
     */
    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        // Called from `onCreate`, when the fragment is attached, so `getActivity()` has a value
        // here.
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(getActivity());
        initAuth();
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
        // The base `Fragment` returns null here, so the fallback inflates the layout;
        // `attachToRoot` is false because the framework adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_categories, container, false);
        }
        // Runs before the view is returned, so `afterViews` and the interceptor's hook see the
        // inflated view.
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        // Before `onCreateView` has run there is no view to search, so every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void doSomethingElseOnUiThread() {
        // The body runs later on the handler's thread, even when this is called from that thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    CategoriesFragment_.super.doSomethingElseOnUiThread();
                } catch (RuntimeException e) {
                    Log.e("CategoriesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void doSomethingInBackground() {
        // The body runs on an executor thread; catching `RuntimeException` keeps one failure from
        // ending that thread's task silently.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    CategoriesFragment_.super.doSomethingInBackground();
                } catch (RuntimeException e) {
                    Log.e("CategoriesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        /**
         * Private, so instances come only from `builder()`.
         */
        private FragmentBuilder_() {
        }

        public CategoriesFragment build() {
            CategoriesFragment_ fragment_ = new CategoriesFragment_();
            // Arguments must be set before the fragment is attached, which is why `build()` does
            // it immediately after construction.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
