/*
 * Carries a title and rating to apply to a RatingsView_ later; run logs any RuntimeException from
 * setRating instead of letting it escape.
 */
package com.lanteno.app;

import android.util.Log;

class RatingsViewRunnable
    implements Runnable
{

    final RatingsView_ ratingsView;
    final String titleText;
    final float rating;

    RatingsViewRunnable(RatingsView_ aView, String aTitle, float aRating) {
        ratingsView = aView;
        titleText = aTitle;
        rating = aRating;
    }

    @Override
    public void run() {
        try {
            ratingsView.setRating(titleText, rating);
        } catch (RuntimeException e) {
            Log.e("RatingsView_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
