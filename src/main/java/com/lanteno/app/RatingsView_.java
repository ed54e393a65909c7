/*
 * Custom view that, on its first onFinishInflate, inflates view_rating into itself and binds its
 * title and crown image fields. Layout inflation reaches it through the two-argument constructor,
 * and code can use build, which calls onFinishInflate itself.
 */
package com.lanteno.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

public final class RatingsView_
    extends RatingsView
{

    private Context context_;
    /**
     * Makes the inflate-and-bind step run once, however often onFinishInflate is called.
     */
    private boolean mAlreadyInflated_ = false;

    public RatingsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        crown5 = ((ImageView) findViewById(R.id.crown5));
        crown11 = ((ImageView) findViewById(R.id.crown11));
        crown2 = ((ImageView) findViewById(R.id.crown2));
        title = ((TextView) findViewById(R.id.ratings_title));
        crown3 = ((ImageView) findViewById(R.id.crown3));
        crown4 = ((ImageView) findViewById(R.id.crown4));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rating, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * For views made in code, where no inflater calls onFinishInflate; the returned view already
     * has its children bound.
     */
    public static RatingsView build(Context context, AttributeSet attrs) {
        RatingsView_ instance = new RatingsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
