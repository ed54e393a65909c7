/*
 * Drives the details screen against a stub API server that is started before each test and stopped
 * after it, so ratings written in one test never reach the next. Each test opens the activity with
 * an item id and category extra, waits for the load that setup() leaves running, then checks
 * views, crowns, map markers, dialogs or started intents. Sign-in state goes through
 * SessionManager. rateAs posts a rating as another user through RestClient_. The rate menu item's
 * visibility, read by reflection, shows whether the signed-in user has already rated.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.Rating;
import com.lanteno.app.api.RestClient_;

import apistub.ApiServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The details screen, started as the list and the map start it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Ids of two studios on the stub server: the tests expect the first to have a schedule,
     * payment, comments and images, and the second to have none of those.
     */
    private static final String INK_AND_IRON = "51535f14ff5e99f41f0003e7";
    private static final String CLEAN_SKIN = "5153612cff5e99f41f00042a";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts the id and category in the same "itemId" and "category" extras that the list and the
     * map use when they open details, then waits, so callers always see loaded views.
     */
    private static DetailsActivity_ open(String category, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity_.class).putExtra("itemId", id).putExtra("category", category);
        DetailsActivity_ activity = Robolectric.buildActivity(DetailsActivity_.class, intent).setup().get();
        waitUntilLoaded(activity);
        return activity;
    }

    private static void waitUntilLoaded(DetailsActivity_ activity) throws Exception {
        // setup() can return before the item arrives; a non-empty name, together with a progress
        // container that is no longer VISIBLE, marks a finished load.
        TestSupport.waitUntil(() -> activity.name.getText().length() > 0 && activity.progressBarContainer.getVisibility() != View.VISIBLE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int crown(ImageView crown) {
        // Robolectric records the resource a drawable was built from, so crowns are compared
        // against R.drawable ids such as crown_on or crown_half.
        return shadowOf(crown.getDrawable()).getCreatedFromResId();
    }

    private static boolean rateShown(DetailsActivity_ activity) {
        // Reads the activity's private rateMenuItem field by reflection, since the test has no
        // other handle on the ActionBarSherlock menu item.
        return ReflectionHelpers.<com.actionbarsherlock.view.MenuItem>getField(activity, "rateMenuItem").isVisible();
    }

    private static void signIn() {
        SessionManager.getInstance().setUserInfo("u-anna", "Anna Berg");
    }

    /** Rates as a user through the server, as another device would. */
    private static void rateAs(String userId, String id, float value) {
        // The session is set before the request and cleared once it is sent, so the rating is
        // posted as userId and the test's own sign-in state starts empty afterwards.
        SessionManager.getInstance().setUserInfo(userId, userId);
        RestClient_ client = new RestClient_();
        client.getRestTemplate().setInterceptors(List.of(HttpBasicAuthenticatorInterceptor_.getInstance_(RuntimeEnvironment.getApplication())));
        // All five aspects get the same value, so when this is the item's only rating its overall
        // mean equals value.
        Rating rating = new Rating();
        rating.setQuality(value);
        rating.setCleanness(value);
        rating.setService(value);
        rating.setPrice(value);
        rating.setAtmosphere(value);
        client.rate("studio", id, rating);
        SessionManager.getInstance().clearSession();
    }

    @Test
    public void showsEverySectionOfTheItem() throws Exception {
        DetailsActivity_ activity = open("studio", INK_AND_IRON);

        assertEquals("Ink & Iron Tattoo", activity.name.getText().toString());
        // The header shows the piercing category for this studio, whose list row in
        // HomeActivityTest names it both a tattoo studio and a piercing studio.
        assertEquals(activity.getString(R.string.piercing), activity.categoryName.getText().toString());
        assertEquals("Reeperbahn 120, 20359 Hamburg, Germany", activity.address.getText().toString());
        assertEquals("cash, card", activity.paymentContents.getText().toString());

        LinearLayout contacts = activity.contactContents;
        assertEquals(6, contacts.getChildCount());
        assertEquals(activity.getString(R.string.phone), text(contacts.getChildAt(0), R.id.title));
        assertEquals(activity.getString(R.string.twitter), text(contacts.getChildAt(5), R.id.title));

        LinearLayout schedule = activity.scheduleContents;
        assertEquals(6, schedule.getChildCount());
        assertEquals(activity.getString(R.string.monday), text(schedule.getChildAt(0), R.id.title));
        // Each schedule value is two clock times joined by " - ", such as 10:00 - 18:00.
        assertTrue(text(schedule.getChildAt(0), R.id.value).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        LinearLayout comments = activity.commentContents;
        assertEquals(2, comments.getChildCount());
        // text1 holds the comment and text2 its author, the same slots the comment-posting test
        // reads.
        assertFalse(text(comments.getChildAt(0), android.R.id.text1).isEmpty());
        assertFalse(text(comments.getChildAt(0), android.R.id.text2).isEmpty());

        // A full fourth crown and a half fifth one come from the ratings this studio already has
        // on the stub server.
        assertEquals(R.drawable.crown_on, crown(activity.ratingCrown4));
        assertEquals(R.drawable.crown_half, crown(activity.ratingCrown5));

        // The map holds one marker at the item's location, with the camera zoomed to 17.
        GoogleMap map = activity.mapFragment.getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(53.5497, map.getMarkers().get(0).getPosition().latitude, 0.00001);
        assertEquals(17, map.getCameraPosition().zoom, 0);

        // The header image arrives after the rest of the item, so it gets its own wait.
        TestSupport.waitUntil(() -> activity.imageHeader.getDrawable() != null);
        assertEquals(ImageView.ScaleType.CENTER_CROP, activity.imageHeader.getScaleType());
        // With nobody signed in the rate item still shows; tapping it asks for sign-in, as the
        // signed-out test checks.
        assertTrue(rateShown(activity));
    }

    @Test
    public void sectionsWithoutDataAreHiddenAndRateIsHiddenOnceRated() throws Exception {
        // The rating is posted as u-anna before she signs in, so the details screen finds her
        // rating already on the server and hides the rate item.
        rateAs("u-anna", CLEAN_SKIN, 4);
        signIn();
        DetailsActivity_ activity = open("studio", CLEAN_SKIN);

        // A section without data loses both its title and its contents view, while contacts stay
        // visible.
        assertEquals(View.GONE, activity.schedule.getVisibility());
        assertEquals(View.GONE, activity.scheduleContents.getVisibility());
        assertEquals(View.GONE, activity.payment.getVisibility());
        assertEquals(View.GONE, activity.paymentContents.getVisibility());
        assertEquals(View.GONE, activity.commentContents.getVisibility());
        assertEquals(View.VISIBLE, activity.contactContents.getVisibility());
        assertNull(activity.imageHeader.getDrawable());
        assertFalse(rateShown(activity));
    }

    @Test
    public void crownsFollowTheRatingThresholds() throws Exception {
        // 0.4 lights nothing, 0.5 gives a half first crown, 3.7 gives three full crowns and then a
        // half, and 5 fills all five.
        float[] ratings = { 0.4f, 0.5f, 3.7f, 5f };
        int off = R.drawable.crown_off, half = R.drawable.crown_half, on = R.drawable.crown_on;
        // Each row lists crowns one to five for the rating at the same index.
        int[][] expected = { { off, off, off, off, off }, { half, off, off, off, off }, { on, on, on, half, off }, { on, on, on, on, on } };
        for (int r = 0; r < ratings.length; r++) {
            // A fresh server for each rating, so the one rating is the item's whole mean.
            server.stop();
            server = TestSupport.startServer();
            rateAs("u-jonas", CLEAN_SKIN, ratings[r]);
            DetailsActivity_ activity = open("studio", CLEAN_SKIN);
            ImageView[] crowns = { activity.ratingCrown1, activity.ratingCrown2, activity.ratingCrown3, activity.ratingCrown4, activity.ratingCrown5 };
            for (int c = 0; c < crowns.length; c++) {
                assertEquals("rating " + ratings[r] + " crown " + (c + 1), expected[r][c], crown(crowns[c]));
            }
            // The ratings title reads the overall label whatever the rating.
            assertEquals(activity.getString(R.string.overall), activity.ratingsTitle.getText().toString());
        }
    }

    @Test
    public void aSignedInUserRatesThroughTheDialog() throws Exception {
        signIn();
        DetailsActivity_ activity = open("studio", CLEAN_SKIN);

        shadowOf(activity).clickMenuItem(R.id.rate);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Four aspects at 4 and atmosphere at 3 average 3.8, which, like 3.7 in the threshold
        // test, gives three full crowns and a half fourth.
        for (int id : new int[] { R.id.ratingQuality, R.id.ratingCleanness, R.id.ratingService, R.id.ratingPrice }) {
            ((RatingBar) dialog.findViewById(id)).setRating(4);
        }
        ((RatingBar) dialog.findViewById(R.id.ratingAtmosphere)).setRating(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once the rating is accepted the rate item hides, so its disappearance marks the end of
        // the request.
        TestSupport.waitUntil(() -> !rateShown(activity));
        assertEquals(R.drawable.crown_on, crown(activity.ratingCrown3));
        assertEquals(R.drawable.crown_half, crown(activity.ratingCrown4));
    }

    @Test
    public void aFailedRatingSaysSo() throws Exception {
        signIn();
        DetailsActivity_ activity = open("studio", CLEAN_SKIN);
        // Stopping the server after the load makes only the rating request fail.
        server.stop();

        shadowOf(activity).clickMenuItem(R.id.rate);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button is pressed with the bars left untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failure is reported by a toast and leaves the rate item visible.
        assertTrue(rateShown(activity));
    }

    @Test
    public void signedOutRatingOrCommentingAsksToSignIn() throws Exception {
        DetailsActivity_ activity = open("studio", INK_AND_IRON);

        // Signed out, choosing rate raises the signin_required prompt at once.
        shadowOf(activity).clickMenuItem(R.id.rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.signin_required), shadowOf(dialog).getTitle().toString());
        // The negative button closes the prompt and opens nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks finish their work through the main looper, so it is idled before
        // the dialog and started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sending a comment while signed out raises the same kind of prompt, found here by its
        // message; its positive button leads to SettingsActivity_.
        activity.commentBox.setText("Nice");
        activity.sendComment.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.signin_required_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUsersCommentShowsUnderTheirNameAndABlankOneIsNotSent() throws Exception {
        signIn();
        DetailsActivity_ activity = open("studio", INK_AND_IRON);

        // A comment of spaces only must add no row: the final count of three is the two stored
        // comments plus the real one.
        activity.commentBox.setText("   ");
        activity.sendComment.performClick();
        // The comment is read from the box in the background: let that run before typing again.
        Thread.sleep(500);
        activity.commentBox.setText("Great lines");
        activity.sendComment.performClick();

        TestSupport.waitUntil(() -> activity.commentContents.getChildCount() == 3);
        View last = activity.commentContents.getChildAt(2);
        assertEquals("Great lines", text(last, android.R.id.text1));
        // The author shown is the name that signIn set.
        assertEquals("Anna Berg", text(last, android.R.id.text2));
    }

    @Test
    public void theDirectionsItemAndTheMarkerOpenDirectionsToTheItem() throws Exception {
        DetailsActivity_ activity = open("studio", INK_AND_IRON);
        // The directions URL is the string resource filled with the item's latitude and longitude
        // as text, 53.5497 and 9.965.
        String url = activity.getString(R.string.get_directions_url, "53.5497", "9.965");

        shadowOf(activity).clickMenuItem(R.id.directions);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());

        GoogleMap map = activity.mapFragment.getMap();
        // Tapping the item's marker starts the same VIEW intent as the menu item.
        map.clickMarker(map.getMarkers().get(0));
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedLoadSaysSoAndDirectionsWaitForTheItem() throws Exception {
        // An id the server does not know makes the load fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity_.class).putExtra("itemId", "unknown").putExtra("category", "studio");
        DetailsActivity_ activity = Robolectric.buildActivity(DetailsActivity_.class, intent).setup().get();

        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the progress container is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.progressBarContainer.getVisibility());

        // With no item loaded, the directions item starts nothing.
        shadowOf(activity).clickMenuItem(R.id.directions);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anItemWithoutALocationOrImagesHasNoMarkerHeaderOrDirections() throws Exception {
        // A magazine on the stub server that has contacts but no location or images.
        DetailsActivity_ activity = open("magazine", "5153651eff5e99f41f0004a5");

        assertEquals("Inked Pages Magazine", activity.name.getText().toString());
        assertEquals(View.VISIBLE, activity.contactContents.getVisibility());
        assertNull(activity.imageHeader.getDrawable());
        assertTrue(activity.mapFragment.getMap().getMarkers().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.directions);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

}
