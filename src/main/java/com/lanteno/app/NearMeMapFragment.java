/*
 * Shows items as pins with per-category icons on a Google map inside HomeActivity, and opens
 * DetailsActivity_ when a pin's info window is tapped. Once the views exist, it asks the activity
 * for its category-filtered items and hands them to update. update rebuilds the pins and the
 * markers table together. The locate menu item calls update(null) to recentre on the user, and the
 * markers table is what leads from a tapped pin back to its item.
 */
package com.lanteno.app;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.rest.RestService;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.RestClient;
import com.lanteno.app.utils.SherlockMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@EFragment
public class NearMeMapFragment extends SherlockMapFragment implements GoogleMap.OnInfoWindowClickListener {

	protected static final String TAG = NearMeMapFragment.class.getSimpleName();
	static final LatLng HAMBURG = new LatLng(53.558, 9.927);
	static final LatLng KIEL = new LatLng(53.551, 9.993);

	@RestService
	RestClient restClient;
	@Bean
	HttpBasicAuthenticatorInterceptor authInterceptor;

	private GoogleMap map;
	/**
	 * Maps each pin to the item it shows; update clears it together with the map so the two stay
	 * in step.
	 */
	private HashMap<Marker, Item> markers = new HashMap<Marker, Item>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    
	    map = getMap();

		map.setOnInfoWindowClickListener(this);

        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
        
        // Keeps the fragment instance, and so its markers table, across configuration changes.
        setRetainInstance(true);

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nearme_options_menu, menu);
	}

	@AfterViews
	void afterViews() {
		// The cast requires the host activity to be a HomeActivity.
		HomeActivity activity = (HomeActivity) getSherlockActivity();
		update(activity.filterItemsByCategory());
	}

		
	/**
	 * A null or empty list recentres on the user at zoom 10, or leaves the camera alone if no
	 * location is known yet. Any list replaces the pins with one for every item that has a
	 * location, and centres on the first such item.
	 */
	public void update(ArrayList<Item> aItems) {

		// Only a real list clears the pins; update(null) from the locate item keeps them and only
		// moves the camera.
		if (aItems != null) {
			map.clear();
			markers.clear();
		}

		if (aItems == null || aItems.size() == 0) {
			// Center on user position
			HomeActivity activity = (HomeActivity) getSherlockActivity();
			Location location = activity.getCurrentLocation();
			if (location != null) {
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
			}
			return;
		}

		// Add markers for each visible item 
		Iterator<Item> iterator = aItems.iterator();
		// Items without a location are skipped, so a list where no item has a location leaves an
		// empty map and an unmoved camera.
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.getLocation() == null) {
				continue;
			}
			LatLng latlng = new LatLng(item.getLat(), item.getLng());
			Marker m = map.addMarker(new MarkerOptions()
			.position(latlng)
			.title(item.getName())
			.snippet(item.getCategoryString(getActivity()))
			.icon(BitmapDescriptorFactory.fromResource(getDrawableForItem(item))));
			markers.put(m, item);
		}
		
		// Center on first item
		iterator = aItems.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.getLocation() == null) {
				continue;
			}
			LatLng latlng = new LatLng(item.getLat(), item.getLng());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
			break;
		}
	}

	/**
	 * Picks the pin icon from the item's category; categories not listed, such as
	 * ItemCategoryTattooStudio or ItemCategoryPiercing, get pin_studio.
	 */
	private int getDrawableForItem(Item item) {
		int drawable;
		switch (item.getCategoryValue()) {
		case ItemCategoryArtist: drawable = R.drawable.pin_artist; break;
	 	case ItemCategoryConvention: drawable = R.drawable.pin_convention; break;
	 	case ItemCategoryModelAgency: drawable = R.drawable.pin_model_agency; break;
	 	case ItemCategoryModel: drawable = R.drawable.pin_model; break;
	 	case ItemCategoryMagazine: drawable = R.drawable.pin_magazine; break;
	 	case ItemCategoryMuseum: drawable = R.drawable.pin_museum; break;
		default: drawable = R.drawable.pin_studio;break;
		}
		return drawable;
	}
	
	/**
	 * Looks the tapped pin up in the markers table and opens DetailsActivity_ with the item's id
	 * and category as extras.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Item item = markers.get(marker);
		Intent intent = new Intent(getSherlockActivity(), DetailsActivity_.class);
		intent.putExtra("itemId", item.getId());
		intent.putExtra("category", item.getCategory());
		startActivity(intent);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Recentres on the user without touching the pins; the item still reaches the base
		// handler, which supplies the return value.
		case R.id.locate: update(null); break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
