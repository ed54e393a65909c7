/*
 * Builds a ratings view from the application context with no attribute set, gives it the title
 * Service and a rating of 3.7, and checks the title text and which drawable each of the five crown
 * images was created from.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A ratings view shows its title and a crown per point, as the details screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsViewTest {

    @Test
    public void showsTheTitleAndTheCrownsOfTheRating() {
        // The view is built outside any activity, so the test covers only what the view itself
        // inflates and sets.
        RatingsView view = RatingsView_.build(RuntimeEnvironment.getApplication(), null);

        view.setRating("Service", 3.7f);

        assertEquals("Service", ((TextView) view.findViewById(R.id.ratings_title)).getText().toString());
        int[] crowns = { R.id.crown11, R.id.crown2, R.id.crown3, R.id.crown4, R.id.crown5 };
        // Parallel to the crown ids above, so index i pairs the crown at position i + 1 with its
        // expected state; 3.7 gives three on, one half and one off.
        int[] expected = { R.drawable.crown_on, R.drawable.crown_on, R.drawable.crown_on, R.drawable.crown_half, R.drawable.crown_off };
        for (int i = 0; i < crowns.length; i++) {
            ImageView crown = (ImageView) view.findViewById(crowns[i]);
            // getCreatedFromResId reports which drawable resource the image's drawable came from,
            // and the message names the crown by its 1-based position so a failure shows which one
            // differs.
            assertEquals("crown " + (i + 1), expected[i], shadowOf(crown.getDrawable()).getCreatedFromResId());
        }
    }

}
