/*
 * Shows search or nearby results on a tabbed screen, with a list tab, a map tab and a right-side
 * drawer of category check boxes that filter both. afterViews reads the launching intent and
 * starts either a category or text search, or a search around the current location, on a
 * background thread. Both searches store the response in the shared items field and then call
 * showResults on the UI thread. showResults filters items by enabledCategories and hands the
 * result to the fragment of the selected tab. locationManager and bestProvider are set in
 * afterViews, and onResume, getCurrentLocation and showResults all rely on them.
 */
package com.lanteno.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.rest.RestService;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.Item.ItemCategory;
import com.lanteno.app.api.RestClient;
import com.lanteno.app.api.SearchResponse;
import com.lanteno.app.utils.ItemListAdapter.SortType;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

@EActivity(R.layout.activity_main)
public class HomeActivity extends SherlockFragmentActivity implements ActionBar.TabListener, OnClickListener, LocationListener {

	protected NearMeMapFragment mapFragment;

	protected static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Injected REST client and auth interceptor; initAuth puts the interceptor on the client's
	 * RestTemplate.
	 */
	@RestService RestClient restClient;
	@Bean HttpBasicAuthenticatorInterceptor authInterceptor;

	/**
	 * Both set in afterViews from the system location service.
	 */
	private LocationManager locationManager;

	private String bestProvider;

	private MenuDrawer menuDrawer;
	private String[] tabTitles;

	/**
	 * Items from the last successful search, written by the background fetch methods and read on
	 * the UI thread by filterItemsByCategory; null until a search succeeds.
	 */
	private ArrayList<Item> items;
	/**
	 * Categories whose check boxes are on. An item is shown if any of its categories is in this
	 * list. setupFilters replaces the list and onClick toggles single entries.
	 */
	private ArrayList<ItemCategory> enabledCategories = new ArrayList<ItemCategory>();

	/**
	 * Drawer check boxes; attachDrawer tags each with the ItemCategory it toggles.
	 */
	CheckedTextView checkArtists;
	CheckedTextView checkAgencies;
	CheckedTextView checkConventions;
	CheckedTextView checkMagazines;
	CheckedTextView checkModels;
	CheckedTextView checkMuseums;
	CheckedTextView checkTattoo;
	CheckedTextView checkPiercing;
	CheckedTextView checkBodyModifications;
	CheckedTextView checkLaserRemoval;
	CheckedTextView checkPermanentMakeup;


	@Override
	public void onStart()
	{
		super.onStart();

		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume()
	{
		// Asks for updates only when no enabled provider has a last known fix, at most every 20000
		// ms and 1 m of movement. Both onLocationChanged and getCurrentLocation cancel the request
		// once a fix exists.
		if (getCurrentLocation() == null)
		{
			locationManager.requestLocationUpdates(bestProvider, 20000, 1, this);
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stops updates so the listener is not called while the screen is paused.
		locationManager.removeUpdates(this);
	}

	/**
	 * Replaces the RestTemplate's interceptor list with one holding only authInterceptor, so every
	 * request made through restClient passes through it.
	 */
	@AfterInject
	void initAuth()
	{
		RestTemplate r = restClient.getRestTemplate();
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(authInterceptor);
		r.setInterceptors(interceptors);
	}


	@AfterViews
	void afterViews()
	{
		// Titles must be loaded before configureActionBar, which creates one tab per title.
		tabTitles = getResources().getStringArray(R.array.locations);

		configureActionBar();
		attachDrawer();

		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the location provider -> use default
		Criteria criteria = new Criteria();

		// With empty Criteria and enabledOnly false, a provider can be picked even if it is
		// currently disabled.
		bestProvider = locationManager.getBestProvider(criteria, false);

		// Check Intent for search query
		Intent intent = getIntent();
		// A search intent carries the query and an optional serialized ItemCategory. The filter is
		// narrowed to that category, or opened to all categories when it is null.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			ItemCategory category = (ItemCategory) intent.getSerializableExtra("category");

			fetchItems(Item.getCategoryString(category), query);
			setupFilters(category);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri geoUri = intent.getData();
		} else if (intent.getBooleanExtra("nearme", false)) {
			setupFilters(null);
			fetchItemsNearMe("");
		}
	}

	/**
	 * Puts right_menu in a drawer behind the content on the right edge, which can be dragged from
	 * anywhere in the window. Each check box is tagged with its ItemCategory, and onClick reads
	 * that tag to toggle the category. All boxes share this activity as their click listener.
	 */
	void attachDrawer()
	{
		menuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.RIGHT, MenuDrawer.MENU_DRAG_WINDOW);
		menuDrawer.setMenuView(R.layout.right_menu);

		checkArtists = (CheckedTextView) menuDrawer.findViewById(R.id.checkArtists);
		checkAgencies = (CheckedTextView) menuDrawer.findViewById(R.id.checkAgencies);
		checkConventions = (CheckedTextView) menuDrawer.findViewById(R.id.checkConventions);
		checkMagazines = (CheckedTextView) menuDrawer.findViewById(R.id.checkMagazines);
		checkModels = (CheckedTextView) menuDrawer.findViewById(R.id.checkModels);
		checkMuseums = (CheckedTextView) menuDrawer.findViewById(R.id.checkMuseums);
		checkTattoo = (CheckedTextView) menuDrawer.findViewById(R.id.checkTattoo);
		checkPiercing = (CheckedTextView) menuDrawer.findViewById(R.id.checkPiercing);
		checkBodyModifications = (CheckedTextView) menuDrawer.findViewById(R.id.checkBodyModifications);
		checkLaserRemoval = (CheckedTextView) menuDrawer.findViewById(R.id.checkLaserRemoval);
		checkPermanentMakeup = (CheckedTextView) menuDrawer.findViewById(R.id.checkPermanentMakeup);

		checkArtists.setTag(ItemCategory.ItemCategoryArtist);
		checkAgencies.setTag(ItemCategory.ItemCategoryModelAgency);
		checkConventions.setTag(ItemCategory.ItemCategoryConvention);
		checkMagazines.setTag(ItemCategory.ItemCategoryMagazine);
		checkModels.setTag(ItemCategory.ItemCategoryModel);
		checkMuseums.setTag(ItemCategory.ItemCategoryMuseum);
		checkTattoo.setTag(ItemCategory.ItemCategoryTattooStudio);
		checkPiercing.setTag(ItemCategory.ItemCategoryPiercing);
		checkBodyModifications.setTag(ItemCategory.ItemCategoryBodyModification);
		checkLaserRemoval.setTag(ItemCategory.ItemCategoryLaserRemoval);
		checkPermanentMakeup.setTag(ItemCategory.ItemCategoryPermanentMakeup);

		checkArtists.setOnClickListener(this);
		checkAgencies.setOnClickListener(this);
		checkConventions.setOnClickListener(this);
		checkMagazines.setOnClickListener(this);
		checkModels.setOnClickListener(this);
		checkMuseums.setOnClickListener(this);
		checkTattoo.setOnClickListener(this);
		checkPiercing.setOnClickListener(this);
		checkBodyModifications.setOnClickListener(this);
		checkLaserRemoval.setOnClickListener(this);
		checkPermanentMakeup.setOnClickListener(this);
	}

	/**
	 * Syncs each box with enabledCategories by looking up its tag; attachDrawer must have run
	 * first.
	 */
	void updateFilterCheckboxes()
	{
		checkArtists.setChecked(enabledCategories.contains(checkArtists.getTag()));
		checkAgencies.setChecked(enabledCategories.contains(checkAgencies.getTag()));
		checkConventions.setChecked(enabledCategories.contains(checkConventions.getTag()));
		checkMagazines.setChecked(enabledCategories.contains(checkMagazines.getTag()));
		checkModels.setChecked(enabledCategories.contains(checkModels.getTag()));
		checkMuseums.setChecked(enabledCategories.contains(checkMuseums.getTag()));
		checkTattoo.setChecked(enabledCategories.contains(checkTattoo.getTag()));
		checkPiercing.setChecked(enabledCategories.contains(checkPiercing.getTag()));
		checkBodyModifications.setChecked(enabledCategories.contains(checkBodyModifications.getTag()));
		checkLaserRemoval.setChecked(enabledCategories.contains(checkLaserRemoval.getTag()));
		checkPermanentMakeup.setChecked(enabledCategories.contains(checkPermanentMakeup.getTag()));
	}

	/**
	 * When Magazine is the only enabled category, the tab at position 1 (the map in onTabSelected)
	 * is removed. Otherwise, if fewer than two tabs exist, all tabs are rebuilt. Example: leaving
	 * only Magazines checked gives one tab; checking Artists then gives size 2 and tab count 1, so
	 * the tabs are rebuilt.
	 */
	void updateTabs()
	{
		if ((enabledCategories.size() == 1) && enabledCategories.contains(ItemCategory.ItemCategoryMagazine))
		{
			getSupportActionBar().removeTabAt(1);
		} else if (getSupportActionBar().getTabCount() < 2) {
			configureActionBar();
		}
	}

	/**
	 * Replaces enabledCategories with just aCategory, or with all eleven categories when it is
	 * null, then syncs the check boxes and tabs.
	 */
	private void setupFilters(ItemCategory aCategory)
	{
		enabledCategories = new ArrayList<ItemCategory>();
		if (aCategory != null)
		{
			enabledCategories.add(aCategory);
		} else {
			enabledCategories.add(ItemCategory.ItemCategoryArtist);
			enabledCategories.add(ItemCategory.ItemCategoryConvention);
			enabledCategories.add(ItemCategory.ItemCategoryMagazine);
			enabledCategories.add(ItemCategory.ItemCategoryModel);
			enabledCategories.add(ItemCategory.ItemCategoryModelAgency);
			enabledCategories.add(ItemCategory.ItemCategoryMuseum);
			enabledCategories.add(ItemCategory.ItemCategoryTattooStudio);
			enabledCategories.add(ItemCategory.ItemCategoryPiercing);
			enabledCategories.add(ItemCategory.ItemCategoryBodyModification);
			enabledCategories.add(ItemCategory.ItemCategoryLaserRemoval);
			enabledCategories.add(ItemCategory.ItemCategoryPermanentMakeup);
		}

		updateFilterCheckboxes();

		updateTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private void configureActionBar() {
		// Set up the action bar to show tabs.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Clearing first stops repeated calls from updateTabs from duplicating tabs.
		getSupportActionBar().removeAllTabs();

		for (String tabTitle : tabTitles) {
			Tab tab = getSupportActionBar().newTab();
			tab.setText(tabTitle);
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}
	}

	/**
	 * Sort items check themselves and re-sort the list adapter. Rating and RatingCount sort
	 * descending, A-Z sorts by name ascending and Z-A by name descending. Filter toggles the
	 * drawer and settings opens SettingsActivity_; both then fall through to super. Locate returns
	 * false, so it is not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case R.id.sort_rating:
			aItem.setChecked(true);
			getListFragment().sort(SortType.Rating, true);
			return true;
		case R.id.sort_rating_count:
			aItem.setChecked(true);
			getListFragment().sort(SortType.RatingCount, true);
			return true;
		case R.id.sort_az:
			aItem.setChecked(true);
			getListFragment().sort(SortType.Name, false);
			return true;
		case R.id.sort_za:
			aItem.setChecked(true);
			getListFragment().sort(SortType.Name, true);
			return true;
		case R.id.filter:
			menuDrawer.toggleMenu();
			break;
		case R.id.locate:
			return false;
		case R.id.menu_settings:
			Intent settings = new Intent(this, SettingsActivity_.class);
			startActivity(settings);
			break;
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(aItem);
	}

	/**
	 * Looks up the fragment by the tag onTabSelected added it under; the result is null until its
	 * tab has first been shown.
	 */
	public NearMeListFragment_ getListFragment() {
		return (NearMeListFragment_) getSupportFragmentManager().findFragmentByTag("listFragment");
	}

	public NearMeMapFragment_ getMapFragment() {
		return (NearMeMapFragment_) getSupportFragmentManager().findFragmentByTag("mapFragment");
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	/**
	 * Uses the category search when a category string is given, otherwise the query-only search.
	 * On any exception items keeps its previous value and the error is logged. showResults runs in
	 * both cases.
	 */
	@Background
	void fetchItems(String aCategory, String aQuery)
	{
		try {
			SearchResponse response;

			if (aCategory != null)
			{
				response = restClient.search(aCategory, aQuery);
			} else {
				response = restClient.search(aQuery);
			}

			items = response.getItems();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		showResults(false);
	}

	/**
	 * Among the last known fixes of the enabled providers, picks the one with the smallest
	 * accuracy radius; a 30 m fix beats a 500 m fix. Finding any fix cancels pending updates.
	 * Returns null when no provider has a fix.
	 */
	public Location getCurrentLocation()
	{
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}

		if (bestLocation != null)
		{
			locationManager.removeUpdates(this);
		}

		return bestLocation;
	}

	/**
	 * With no fix, shows a toast and redisplays the old items. Otherwise sends latitude and
	 * longitude as decimal strings with the fixed value "15000" to the search.
	 */
	@Background
	void fetchItemsNearMe(String aQuery)
	{
		Location location = getCurrentLocation();

		if (location == null)
		{
			showError();
		} else {
			Double longitude = 	location.getLongitude();
			Double latitude = 	location.getLatitude();

			try {
				SearchResponse response;

				response = restClient.search(latitude.toString(), longitude.toString(), "15000");

				items =  response.getItems();

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		showResults(false);
	}

	@UiThread
	void showError()
	{
		Toast.makeText(this, "Current location unavailable", Toast.LENGTH_LONG).show();
	}

	/**
	 * Acts only when aLoading is false, which every caller here passes. Cancels location updates,
	 * filters items, and updates the fragment at position 0 (list) or 1 (map). A fragment that was
	 * never created is skipped.
	 */
	@UiThread
	void showResults(boolean aLoading)
	{
		if (aLoading == false)
		{
			locationManager.removeUpdates(this);

			ArrayList<Item> filteredItems = filterItemsByCategory();

			// get current tab
			int tabIndex = getSupportActionBar().getSelectedTab().getPosition();

			switch (tabIndex)
			{
			case 0:
				if (getListFragment() != null)
				{
					getListFragment().update(filteredItems);
				}
				break;
			case 1:
				if (getMapFragment() != null)
				{
					getMapFragment().update(filteredItems);
				}
				break;
			}
		}
	}

	/**
	 * Keeps an item if its main category or any listed category is enabled. Example: main
	 * TattooStudio, list [Piercing], enabled [Piercing] keeps it. Returns an empty list when items
	 * is null.
	 */
	public ArrayList<Item> filterItemsByCategory()
	{
		ArrayList<Item> filteredItems = new ArrayList<Item>();

		if (items != null)
		{
			for (Item item : items)
			{
				// check item categories
				ArrayList<ItemCategory> itemCategories = item.getCategories();

				// make sure the item's main category is part of its category list
				if (!itemCategories.contains(item.getCategoryValue()))
				{
					// Inserts the main category at the front of the list getCategories returned,
					// so the loop below also checks it.
					itemCategories.add(0, item.getCategoryValue());
				}

				for (ItemCategory cat : itemCategories)
				{
					if (enabledCategories.contains(cat))
					{
						filteredItems.add(item);
						// Stops at the first match so an item is added at most once.
						break;
					}
				}
			}
		}

		return filteredItems;
	}

	/**
	 * Within the supplied transaction, attaches the existing fragment for the tab, or adds a new
	 * one to R.id.container under the tag the getters search for. It then detaches the other
	 * fragment so only one is shown; detaching keeps it for the next switch.
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, show the tab contents in the container

		switch (tab.getPosition())
		{
		case 0:
			// List View
			Fragment listFragment;
			if (getListFragment() != null)
			{
				listFragment = getListFragment();
				ft.attach(listFragment);
			} else {
				listFragment = new NearMeListFragment_();
				ft.add(R.id.container, listFragment, "listFragment");
			}

			if (getMapFragment() != null)
			{
				ft.detach(getMapFragment());
			}
			break;

		case 1:
			// Map View
			Fragment mapFragment;
			if (getMapFragment() != null)
			{
				mapFragment = getMapFragment();
				ft.attach(mapFragment);
			} else {
				mapFragment = new NearMeMapFragment_();
				ft.add(R.id.container, mapFragment, "mapFragment");
			}

			if (getListFragment() != null)
			{
				ft.detach(getListFragment());
			}
			break;
		}
	}

	/**
	 * Nothing to do here, since onTabSelected detaches the other fragment.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Reselecting a tab refreshes its fragment with the current filtered items.
	 */
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		showResults(false);
	}

	/**
	 * Toggles the box and its category in enabledCategories. Clicks from other views skip the
	 * toggle but still refresh the tabs and results.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof CheckedTextView)
		{
			CheckedTextView check = (CheckedTextView) v;
			ItemCategory tag = (ItemCategory) v.getTag();
			check.toggle();

			if (enabledCategories.contains(tag))
			{
				enabledCategories.remove(tag);
			} else {
				enabledCategories.add(tag);
			}
		}

		updateTabs();

		showResults(false);
	}

	/**
	 * Only the first fix matters: it is logged and updates are removed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.e(TAG, location != null ? location.toString() : "no location!");

		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e(TAG, "Provider Disabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.e(TAG, "Provider Enabled: " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.e(TAG,  "Provider Status Changed: " + provider + ", Status=" + status + ", Extras=" + extras);
	}
}
