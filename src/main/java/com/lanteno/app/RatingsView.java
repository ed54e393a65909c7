package com.lanteno.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * A title followed by five crowns that show a rating from 0 to 5.
 */
@EViewGroup(R.layout.view_rating)
public class RatingsView extends LinearLayout {

    @ViewById ImageView crown11;
    @ViewById ImageView crown2;
    @ViewById ImageView crown3;
    @ViewById ImageView crown4;
    @ViewById ImageView crown5;

    @ViewById(R.id.ratings_title) TextView title;

    public RatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Crown n is on from a rating of n, half from n - 0.5, and off below that, as on the details
     * screen.
     */
    public void setRating(String aTitle, float aRating) {
        title.setText(aTitle);
        ImageView[] crowns = { crown11, crown2, crown3, crown4, crown5 };
        for (int i = 0; i < crowns.length; i++) {
            if (aRating < i + 0.5) {
                crowns[i].setImageResource(R.drawable.crown_off);
            } else if (aRating < i + 1) {
                crowns[i].setImageResource(R.drawable.crown_half);
            } else {
                crowns[i].setImageResource(R.drawable.crown_on);
            }
        }
    }

}
