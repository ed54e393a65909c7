/*
 * Screen for one item, identified by the "category" and "itemId" intent extras. After the views
 * are bound it sets up the action bar and a static map, then `getItem` fetches on a background
 * thread, stores `item` and `isRated`, and posts `updateItemInfo`. `updateItemInfo` fills each
 * section and hides those with no data. Rating and commenting require a signed-in session; each
 * posts to the server in the background and then calls `getItem` again to refetch and redraw.
 * `item` is written on the background thread and read by UI-thread methods and menu handlers, and
 * stays null until the first fetch succeeds.
 */
package com.lanteno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;
import com.lanteno.app.api.Comment;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.ItemResponse;
import com.lanteno.app.api.Rating;
import com.lanteno.app.api.RestClient;
import com.lanteno.app.utils.DrawableManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

@EActivity(R.layout.activity_details)
public class DetailsActivity extends SherlockFragmentActivity implements RatingDialogFragment.RatingDialogListener, GoogleMap.OnMarkerClickListener {

    protected static final String TAG = DetailsActivity.class.getSimpleName();
    
    private Menu actionBarMenu;
    private MenuItem rateMenuItem;
    
    /**
     * Looked up from the layout by id `R.id.map`; `afterViews` takes its `GoogleMap`.
     */
    @FragmentById(R.id.map)
    SupportMapFragment mapFragment;
    
    @RestService 
    RestClient restClient;
    
    @Bean HttpBasicAuthenticatorInterceptor authInterceptor;
    
    @ViewById TextView name;
    
    @ViewById TextView categoryName;
    
    @ViewById ImageView imageHeader;
    
    @ViewById TextView address;
    
    @ViewById TextView contact;

    @ViewById TextView payment;

    @ViewById TextView paymentContents;
    
    @ViewById TextView schedule;
    
    @ViewById View scrollView;
    
    @ViewById TextView ratingsTitle;

    @ViewById TextView comment;
    
    @ViewById LinearLayout commentContents;
    
    @ViewById EditText commentBox;
    
    @ViewById Button sendComment;

    /**
     * Holds the most recent rating dialog shown from the rate menu item.
     */
    DialogFragment dialog;

    private String itemId;
    
    private String category;
    
    /**
     * Set from each fetch response. It is false until the first fetch, so the rate item starts
     * visible.
     */
    private boolean isRated;
    
    @ViewById ImageView ratingCrown1;
    @ViewById ImageView ratingCrown2;
    @ViewById ImageView ratingCrown3;
    @ViewById ImageView ratingCrown4;
    @ViewById ImageView ratingCrown5;
    
    @ViewById View progressBarContainer;
    
    @ViewById LinearLayout contactContents;
    
    @ViewById LinearLayout scheduleContents;

    private GoogleMap map;
    
    /**
     * Null until a fetch succeeds; a later failed fetch leaves the previous value in place.
     */
    private Item item;
    
    /**
     * Any URL string is wrapped in an `ACTION_VIEW` intent, so the app that opens it depends on
     * the URL's scheme.
     */
    public static Intent getOpenUrlIntent(Context context, String aUrl) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
    }

    
    @AfterInject
    void initAuth() {
        RestTemplate rt = restClient.getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

        interceptors.add(authInterceptor);
        rt.setInterceptors(interceptors);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Paired with `activityStop` in `onStop`, so analytics sees each visible period of the
    	// screen.
    	EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
    	super.onStop();
       	EasyTracker.getInstance().activityStop(this);    	
    }
    
    @AfterViews
    void afterViews() {
        configureActionBar();
    	// A missing extra comes back as null and is passed to `fetch` unchanged.
    	itemId = getIntent().getStringExtra("itemId");
    	category = getIntent().getStringExtra("category");
    	map = mapFragment.getMap();
    	map.setOnMarkerClickListener(this);
    	// With gestures and zoom controls off the map only shows the marker; taps on the marker
    	// still reach `onMarkerClick`.
    	map.getUiSettings().setAllGesturesEnabled(false);
    	map.getUiSettings().setZoomControlsEnabled(false);
    	// `getItem` is a background method, so this returns at once and the screen shows the
    	// progress bar until the fetch ends.
    	getItem();
    }
    
    @UiThread
    void updateItemInfo() {
		// Decodes HTML entities, e.g. "&amp;" becomes "&".
		name.setText(StringEscapeUtils.unescapeHtml4(item.getName()));
		categoryName.setText(item.getCategoryString(this));
		address.setText(item.getAddress());
		// Each section is filled before `setLoading(false)` reveals the scroll view.
		loadImage();
		loadContacts();
		loadMap();
		loadRatings();
		loadSchedule();
		loadPayment();
		loadComments();
		setLoading(false);
		// rateMenuItem is only assigned in onCreateOptionsMenu, which also hides it when the item
		// has loaded first.
		if (isRated && rateMenuItem != null)
			rateMenuItem.setVisible(false);
    }
    
    void loadImage() {
		// Only the first image is shown. With no list or an empty one the header image is left as
		// it was.
		if (item.getImages() != null && item.getImages().size() > 0) {
			// The image loads asynchronously into `imageHeader`, cropped to fill it.
			DrawableManager.singleton().fetchDrawableOnThread(item.getImages().get(0), imageHeader, ImageView.ScaleType.CENTER_CROP);
		}    	
    }
    
    void loadMap() {
    	// An item without a location, such as a magazine, gets no marker.
    	if (item.getLocation() == null)
    		return;
    	// The null check uses `getLocation`, while the coordinates come from `getLat` and
    	// `getLng`.
    	LatLng coords = new LatLng(item.getLat(), item.getLng());
    	map.addMarker(new MarkerOptions().position(coords));
    	// Zoom level 17 on the Maps scale, where larger numbers show a closer view.
    	map.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
    }
    
    /**
     * Clears the old rows before adding new ones, so a refetch does not duplicate them. An absent
     * or empty list hides both the heading and the container.
     */
    void loadContacts() {
    	ArrayList<Item.ContactDetails> contactDetails = item.getContacts();
    	if (contactDetails != null && contactDetails.size() != 0) {
    		contact.setVisibility(View.VISIBLE);
    		contactContents.setVisibility(View.VISIBLE);
    		contactContents.removeAllViews();
    		for (Item.ContactDetails cd : contactDetails) {
        		// Inflating with a null parent means the row's root `layout_*` attributes are not
        		// applied.
        		View listItem = getLayoutInflater().inflate(R.layout.view_details_item, null);      	
               	TextView tv1 = (TextView) listItem.findViewById(R.id.title);
               	TextView tv2 = (TextView) listItem.findViewById(R.id.value);
               	tv1.setText(cd.getTitle());
               	tv2.setText(cd.value);
               	contactContents.addView(listItem);
    		}
       	} else {
    		contact.setVisibility(View.GONE);
    		contactContents.setVisibility(View.GONE);
       	}
    }
    
    @UiThread 
    void loadRatings() {
		float rating = item.getRating();
		ratingsTitle.setText(R.string.overall);
		ratingCrown1.setImageResource(R.drawable.crown_on);
		ratingCrown2.setImageResource(R.drawable.crown_on);
		ratingCrown3.setImageResource(R.drawable.crown_on);
		ratingCrown4.setImageResource(R.drawable.crown_on);
		ratingCrown5.setImageResource(R.drawable.crown_on);			
		if (rating < 0.5)
			ratingCrown1.setImageResource(R.drawable.crown_off);
		else if (rating < 1)
			ratingCrown1.setImageResource(R.drawable.crown_half);
		if (rating < 1.5)
			ratingCrown2.setImageResource(R.drawable.crown_off);
		else if (rating < 2)
			ratingCrown2.setImageResource(R.drawable.crown_half);
		if (rating < 2.5)
			ratingCrown3.setImageResource(R.drawable.crown_off);
		else if (rating < 3)
			ratingCrown3.setImageResource(R.drawable.crown_half);
		if (rating < 3.5)
			ratingCrown4.setImageResource(R.drawable.crown_off);
		else if (rating < 4)
			ratingCrown4.setImageResource(R.drawable.crown_half);
		if (rating < 4.5)
			ratingCrown5.setImageResource(R.drawable.crown_off);
		else if (rating < 5)
			ratingCrown5.setImageResource(R.drawable.crown_half);    	
    }
    
    @UiThread
    void loadSchedule() {
    	ArrayList<Item.ScheduleDay> openingHours = item.getOpeningHours();
    	if (openingHours != null && openingHours.size() != 0) {
    		schedule.setVisibility(View.VISIBLE);
    		scheduleContents.setVisibility(View.VISIBLE);
    		scheduleContents.removeAllViews();
    		for (Item.ScheduleDay sd : openingHours) {
        		View listItem = getLayoutInflater().inflate(R.layout.view_details_item, null);      	
               	TextView tv1 = (TextView) listItem.findViewById(R.id.title);
               	TextView tv2 = (TextView) listItem.findViewById(R.id.value);
               	tv1.setText(sd.getDayName());
               	tv2.setText(sd.getValue(this));
               	scheduleContents.addView(listItem);
    		}
       	} else {
    		schedule.setVisibility(View.GONE);
    		scheduleContents.setVisibility(View.GONE);
       	}
    }
    
    @UiThread
 	void loadPayment() {
 	   	ArrayList<String> accepts = item.getAccepts();
    	if (accepts != null && accepts.size() != 0) {
    		payment.setVisibility(View.VISIBLE);
    		paymentContents.setVisibility(View.VISIBLE);
    		// Joins the accepted values with commas, e.g. ["cash", "card"] becomes "cash, card".
    		paymentContents.setText(StringUtils.join(accepts.toArray(), ", "));
    	} else {
    		payment.setVisibility(View.GONE);
    		paymentContents.setVisibility(View.GONE);
    	}
    }
    
    @UiThread
    void loadComments() {
    	ArrayList<Item.Comment> comments = item.getComments();
    	if (comments != null && comments.size() != 0) {
    		commentContents.setVisibility(View.VISIBLE);
    		commentContents.removeAllViews();
    		for (Item.Comment c : comments) {
        		// Uses the platform's two-line list row, with the comment text in `text1` and the
        		// username in `text2`.
        		View listItem = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);      	
               	TextView tv1 = (TextView) listItem.findViewById(android.R.id.text1);
               	TextView tv2 = (TextView) listItem.findViewById(android.R.id.text2);
               	tv1.setText(c.getText());
               	tv2.setText(c.getUsername());
               	commentContents.addView(listItem);
    		}
       	} else 
       		commentContents.setVisibility(View.GONE);   	
    }
    
    @Click
    void sendComment() {
        // Signed-out users get a dialog that leads to the settings screen instead of posting.
        if (SessionManager.getInstance().isSignedIn()) {
            comment();
        } else {
        	showSignInRequiredDialog();
    	}
    }
    
    @UiThread
    void setLoading(boolean aLoading) {
    	// `INVISIBLE` rather than `GONE` keeps the scroll view's space in the layout while the
    	// progress bar shows.
    	if (aLoading) {
    		scrollView.setVisibility(View.INVISIBLE);
    		progressBarContainer.setVisibility(View.VISIBLE);
    	} else {
    		scrollView.setVisibility(View.VISIBLE);
    		progressBarContainer.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Runs off the UI thread. item and isRated are assigned here, then updateItemInfo is posted to
     * the UI thread to render them. On a failure the progress bar goes and the error is shown.
     */
    @Background
    void getItem() {
    	// `setLoading` is a UI-thread method, so calling it from this background method is
    	// allowed.
    	setLoading(true);
    	try {
    		ItemResponse itemResponse = restClient.fetch(category, itemId);
    		item = itemResponse.getItem();
    		isRated = itemResponse.isRated();
    		updateItemInfo();
    	} catch(Exception exc) {
    		Log.e(TAG, exc.getMessage(), exc);
    		// On failure `item` and the sections keep their previous state; only the progress bar
    		// is removed.
    		setLoading(false);
    		showError();
    	}
    }
    
    @UiThread
    void showError() {
    	Toast.makeText(this, "We couldn't retrieve info from our servers.", Toast.LENGTH_LONG).show();
    }

    // Inflates the action bar menu and keeps a reference to the rate item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_details, menu);
        actionBarMenu = menu;
        rateMenuItem = menu.findItem(R.id.rate);
        // If the menu is built before the item loads, `isRated` is still false and the item shows;
        // `updateItemInfo` hides it later. If built after, it is hidden here.
        rateMenuItem.setVisible(!isRated);
        return true;
    }
    
    private void configureActionBar() {
    	// Shows the up arrow, which arrives in `onOptionsItemSelected` as `android.R.id.home`.
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        switch (aMenuItem.getItemId()) {
        case android.R.id.home:
            // Up behaves exactly like the back button.
            onBackPressed();
            return true;

        case R.id.rate:
            if (SessionManager.getInstance().isSignedIn()) {
            	dialog = new RatingDialogFragment();
            	dialog.show(getSupportFragmentManager(), "ratingDialog");
            } else {
            	showSignInRequiredDialog();
        	}
            // After `break`, control reaches `super.onOptionsItemSelected`, whose result is
            // returned for the rate and directions items.
            break;
        case R.id.directions :
            // The directions URL is formatted from the item's "lat" and "lng" location entries. There
            // is none while the item is loading, nor for an item without a location.
            if (item != null && item.getLocation() != null)
                startActivity(getOpenUrlIntent(this, getString(R.string.get_directions_url, item.getLocation().get("lat"), item.getLocation().get("lng"))));
            break;
        }
        return super.onOptionsItemSelected(aMenuItem);
    }
    
    private void showSignInRequiredDialog() {
    	// The positive button opens `SettingsActivity_`; the negative button's empty listener only
    	// lets the dialog close.
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setMessage(R.string.signin_required_message).setTitle(R.string.signin_required);
    	dialogBuilder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			Intent i = new Intent(DetailsActivity.this, SettingsActivity_.class);
                startActivity(i);
    		}
    	});
    	dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {  
    		}
    	});
    	AlertDialog dialog = dialogBuilder.create();
    	dialog.show();	
    }
    
    // Sends the values of the dialog's rating bars and reloads the item
    @Background
    protected void rate(View aRootView) {
        // The ids belong to the rating dialog's layout, so `aRootView` must be that dialog's root
        // view.
        RatingBar rbQuality = (RatingBar) aRootView.findViewById(R.id.ratingQuality);
        RatingBar rbCleanness = (RatingBar) aRootView.findViewById(R.id.ratingCleanness);
        RatingBar rbService = (RatingBar) aRootView.findViewById(R.id.ratingService);
        RatingBar rbPrice = (RatingBar) aRootView.findViewById(R.id.ratingPrice);
        RatingBar rbAtmosphere = (RatingBar) aRootView.findViewById(R.id.ratingAtmosphere);

        Rating rating = new Rating();
        rating.setQuality(rbQuality.getRating());
        rating.setCleanness(rbCleanness.getRating());
        rating.setService(rbService.getRating());
        rating.setPrice(rbPrice.getRating());
        rating.setAtmosphere(rbAtmosphere.getRating());

        // The item is reloaded only after rate succeeds. A failure is logged and shown.
        try {
            restClient.rate(item.getCategory(), item.getId(), rating);
            // `getItem` is itself a background method, so the refetch runs as a separate
            // background task.
            getItem();
        } catch(Exception exc) {
        	Log.e(TAG, exc.getMessage(), exc);
        	showError();
        }
    }

    @Background
    protected void comment() {
        // Surrounding whitespace is trimmed; empty or whitespace-only text sends nothing.
        String text = commentBox.getText().toString().trim();
        if(text.length() > 0) {
            Comment comment = new Comment();
            comment.setText(text);
        	try {
        		// The comment is posted against the loaded item's category and id, and `getItem`
        		// afterwards redraws the comment list.
        		restClient.comment(item.getCategory(), item.getId(), comment);
        		getItem();
        	} catch(Exception exc) {
            	Log.e(TAG, exc.getMessage(), exc);
            	showError();
            }
        } 
    }


    @Override
    public void onRatingDialogPositiveClick(View aRootView) {
        try {
            rate(aRootView);
        } catch(Exception exc) {
            Log.e(TAG, exc.getMessage(), exc);
        }
    }


    @Override
    public void onRatingDialogNegativeClick(View aRootView) {
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
        startActivity(getOpenUrlIntent(this, getString(R.string.get_directions_url, item.getLocation().get("lat"), item.getLocation().get("lng"))));
		return true;
	}
}
