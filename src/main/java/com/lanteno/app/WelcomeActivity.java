/*
 * Start screen with category buttons, each of which primes the action-bar search field with a
 * category hint and remembers the category. A further button opens HomeActivity_ in near-me mode.
 * When this activity later starts a search intent, the overridden startActivity attaches the
 * remembered category. When the search field loses focus, it collapses and the category is
 * forgotten. onCreateOptionsMenu creates the searchMenu and searchView that the buttons use, and
 * onStart and onStop report the screen to EasyTracker.
 */
package com.lanteno.app;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.lanteno.app.api.Item;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends SherlockFragmentActivity implements View.OnFocusChangeListener {

	@ViewById TextView buttonTattoo;
	@ViewById TextView buttonPiercing;
	@ViewById TextView buttonBodyModifications;
	@ViewById TextView buttonLaserRemoval;
	@ViewById TextView buttonPermanentMakeup;
	@ViewById TextView buttonArtist;
	@ViewById TextView buttonConvention;
	@ViewById TextView buttonModel;
	@ViewById TextView buttonModelAgency;
	@ViewById TextView buttonMuseum;
	@ViewById TextView buttonMagazine;
	@ViewById TextView buttonLocation;

	/**
	 * Both are set only in onCreateOptionsMenu, and the category click handlers depend on them
	 * being set.
	 */
	MenuItem searchMenu;
	SearchView searchView;

	/**
	 * Null means no category; a category button's choice is kept until the search field loses
	 * focus.
	 */
	Item.ItemCategory category;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Every category handler follows the same steps: set the hint, expand the search item, and
	 * record the category for startActivity to attach.
	 */
	@Click
	void buttonTattoo() {
		searchView.setQueryHint(getString(R.string.find_tattoo_studios));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryTattooStudio;
	}
	@Click
	void buttonPiercing() {
		searchView.setQueryHint(getString(R.string.find_piercing_studios));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryPiercing;
	}
	@Click
	void buttonBodyModifications() {
		searchView.setQueryHint(getString(R.string.find_body_modifications_studios));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryBodyModification;
	}
	@Click
	void buttonLaserRemoval() {
		searchView.setQueryHint(getString(R.string.find_laser_removal_studios));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryLaserRemoval;
	}
	@Click
	void buttonPermanentMakeup() {
		searchView.setQueryHint(getString(R.string.find_permanent_makeup_studios));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryPermanentMakeup;
	}
	@Click
	void buttonArtist() {
		searchView.setQueryHint(getString(R.string.find_artists));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryArtist;
	}
	@Click
	void buttonConvention() {
		searchView.setQueryHint(getString(R.string.find_conventions));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryConvention;
	}
	@Click
	void buttonModel() {
		searchView.setQueryHint(getString(R.string.find_models));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryModel;
	}
	@Click
	void buttonModelAgency() {
		searchView.setQueryHint(getString(R.string.find_model_agencies));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryModelAgency;
	}
	@Click
	void buttonMuseum() {
		searchView.setQueryHint(getString(R.string.find_museums));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryMuseum;
	}
	@Click
	void buttonMagazine() {
		searchView.setQueryHint(getString(R.string.find_magazines));
		searchMenu.expandActionView();
		category = Item.ItemCategory.ItemCategoryMagazine;
	}
	/**
	 * This intent has no search action, so startActivity below adds no category to it.
	 */
	@Click
	void buttonLocation() {
		Intent intent = new Intent(this, HomeActivity_.class);
		intent.putExtra("nearme", true);
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		// Only ACTION_SEARCH intents get the category: after buttonMuseum, a submitted query's
		// intent carries ItemCategoryMuseum under the category extra, while settings and near-me
		// intents pass through unchanged.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()) && category != null) {
			intent.putExtra("category", category);
		}
		super.startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.welcome_options_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchMenu = menu.findItem(R.id.search);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Links the field to this activity's searchable configuration, so a submitted query starts
		// an ACTION_SEARCH intent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		// This activity's onFocusChange then sees the field lose focus.
		searchView.setOnQueryTextFocusChangeListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity_.class);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		// Returns false without calling the base handler, leaving locate unhandled here.
		case R.id.locate: return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reacts only to the search field losing focus: the field collapses, gets the generic hint
		// back and drops the category, so a later plain search carries none.
		if (v.equals(searchView) && !hasFocus) {
			searchMenu.collapseActionView();
			searchView.setQueryHint(getString(R.string.find_places));
			category = null;
		}
	}
	
}
