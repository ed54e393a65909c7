/*
 * Extends DetailsActivity to supply its dependencies, bind its views and change the threads some
 * of its methods run on. onCreate assigns the REST client and auth interceptor before the
 * superclass runs, then sets the layout. Each setContentView call binds every view field, attaches
 * the send-comment click listener, notifies the interceptor and finally calls afterViews. Seven
 * overridden methods post the superclass body to a Handler and return at once, while rate, comment
 * and getItem run theirs through BackgroundExecutor. In both cases a RuntimeException is logged
 * rather than thrown. A nested builder creates and launches the Intent that opens this screen.
 */
package com.lanteno.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.RestClient_;

public final class DetailsActivity_ extends DetailsActivity {
    /**
     * Created when the activity is constructed, so it is tied to that thread's Looper, and every
     * Runnable posted below runs on that thread after the posting call has returned.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so restClient and authInterceptor are already set when the
        // superclass's onCreate runs. initAuth is called only after authInterceptor has been
        // assigned.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the override below, so view binding and afterViews happen inside onCreate.
        setContentView(R.layout.activity_details);
    }

    private void init_(Bundle savedInstanceState) {
        restClient = new RestClient_();
        authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(this);
        initAuth();
    }

    /**
     * Runs after every setContentView variant. Calling setContentView a second time rebinds the
     * fields to the new hierarchy, adds the click listener again and calls afterViews again.
     */
    private void afterSetContentView_() {
        ratingCrown2 = (ImageView) findViewById(R.id.ratingCrown2);
        categoryName = (TextView) findViewById(R.id.categoryName);
        ratingsTitle = (TextView) findViewById(R.id.ratingsTitle);
        name = (TextView) findViewById(R.id.name);
        contactContents = (LinearLayout) findViewById(R.id.contactContents);
        sendComment = (Button) findViewById(R.id.sendComment);
        address = (TextView) findViewById(R.id.address);
        scheduleContents = (LinearLayout) findViewById(R.id.scheduleContents);
        scrollView = findViewById(R.id.scrollView);
        ratingCrown1 = (ImageView) findViewById(R.id.ratingCrown1);
        paymentContents = (TextView) findViewById(R.id.paymentContents);
        progressBarContainer = findViewById(R.id.progressBarContainer);
        ratingCrown4 = (ImageView) findViewById(R.id.ratingCrown4);
        contact = (TextView) findViewById(R.id.contact);
        commentContents = (LinearLayout) findViewById(R.id.commentContents);
        commentBox = (EditText) findViewById(R.id.commentBox);
        ratingCrown3 = (ImageView) findViewById(R.id.ratingCrown3);
        ratingCrown5 = (ImageView) findViewById(R.id.ratingCrown5);
        imageHeader = (ImageView) findViewById(R.id.imageHeader);
        payment = (TextView) findViewById(R.id.payment);
        schedule = (TextView) findViewById(R.id.schedule);
        comment = (TextView) findViewById(R.id.comment);
        // Null when the lookup helper finds no FragmentActivity or the layout has no fragment with
        // R.id.map.
        mapFragment = ((SupportMapFragment) findSupportFragmentById(R.id.map));
        {
            // The listener is attached only when the layout has this id; otherwise the button gets
            // no click handling and the sendComment field above is also null.
            View view = findViewById(R.id.sendComment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DetailsActivity_.this.sendComment();
                    }
                });
            }
        }
        ((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
        // Called last, so afterViews can rely on every field assigned above.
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
        // Before API 5 the back key has to be routed to onBackPressed() by hand
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The event still goes on to super.onKeyDown. For example, on API 4 a first back press
            // (repeat count 0) calls onBackPressed and then the superclass. Held-key repeats and
            // API 5 or later skip this branch.
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for other screens: DetailsActivity_.intent(ctx).flags(f).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Returns null when this is not a FragmentActivity. Otherwise it asks the support fragment
     * manager for the fragment with this id.
     */
    private Fragment findSupportFragmentById(int id) {
        if (!(this instanceof FragmentActivity)) {
            return null;
        }
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Returns at once. The superclass body runs later on the handler's thread, so a caller cannot
     * tell when it has finished. Posts without a delay run in the order they were made.
     */
    @Override
    public void loadRatings() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.loadRatings();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void updateItemInfo() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.updateItemInfo();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadComments() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.loadComments();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showError() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.showError();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadPayment() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.loadPayment();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The parameter is final so the Runnable can use it. The superclass receives the value it had
     * at the time of the call.
     */
    @Override
    public void setLoading(final boolean loading) {
        // With two quick calls, setLoading(true) and then setLoading(false), both posts run in
        // that order, so false is the state the superclass applies last.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.setLoading(loading);
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadSchedule() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.loadSchedule();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Runs super.rate on BackgroundExecutor instead of the calling thread. rootView is passed
     * through unchanged.
     */
    @Override
    public void rate(final View rootView) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.rate(rootView);
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The body runs on BackgroundExecutor. An exception is logged the same way as for the posted
     * methods.
     */
    @Override
    public void comment() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.comment();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Returns before the superclass body starts, which runs later through BackgroundExecutor.
     */
    @Override
    public void getItem() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DetailsActivity_.super.getItem();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Holds one Intent aimed at DetailsActivity_ and the Context used to launch it.
     */
    public static class IntentBuilder_ {
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DetailsActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set rather than adding to them; the builder is
         * returned so calls can be chained.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Uses the Context given to the constructor. The same Intent is sent on each call.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can start another one for a result. Any other Context falls back to
            // a plain start, so requestCode is not used and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
