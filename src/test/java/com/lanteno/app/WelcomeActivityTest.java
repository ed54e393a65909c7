/*
 * Exercises the dashboard: category buttons that expand the search field with their own hint and
 * remember a category, the search intent sent to the home screen, the location button and settings
 * item, and the suggestion provider named by the searchable configuration. Runs with the
 * DeviceSearchManager shadow in place of the platform search manager. The activity's searchView,
 * searchMenu and category fields are read directly, so the state a click leaves behind is checked
 * alongside the intents it starts.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.lanteno.app.api.Item.ItemCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dashboard and its search field with suggestions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSearchManager.class)
public class WelcomeActivityTest {

    private WelcomeActivity_ activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
    }

    /**
     * The text box inside the ActionBarSherlock search view, found by that library's own id;
     * focus, the adapter and the click listener are all read from it rather than from the search
     * view.
     */
    private AutoCompleteTextView searchField() {
        return (AutoCompleteTextView) activity.searchView.findViewById(com.actionbarsherlock.R.id.abs__search_src_text);
    }

    @Test
    public void eachCategoryButtonSetsItsHintAndTheSearchCarriesItsCategory() {
        // Each row pairs a button id with the hint its click must show; the categories array below
        // runs parallel, so row i's button must set categories[i].
        int[][] buttons = {
            { R.id.buttonTattoo, R.string.find_tattoo_studios }, { R.id.buttonPiercing, R.string.find_piercing_studios },
            { R.id.buttonBodyModifications, R.string.find_body_modifications_studios }, { R.id.buttonLaserRemoval, R.string.find_laser_removal_studios },
            { R.id.buttonPermanentMakeup, R.string.find_permanent_makeup_studios }, { R.id.buttonArtist, R.string.find_artists },
            { R.id.buttonConvention, R.string.find_conventions }, { R.id.buttonModel, R.string.find_models },
            { R.id.buttonModelAgency, R.string.find_model_agencies }, { R.id.buttonMuseum, R.string.find_museums },
            { R.id.buttonMagazine, R.string.find_magazines } };
        ItemCategory[] categories = { ItemCategory.ItemCategoryTattooStudio, ItemCategory.ItemCategoryPiercing,
            ItemCategory.ItemCategoryBodyModification, ItemCategory.ItemCategoryLaserRemoval, ItemCategory.ItemCategoryPermanentMakeup,
            ItemCategory.ItemCategoryArtist, ItemCategory.ItemCategoryConvention, ItemCategory.ItemCategoryModel,
            ItemCategory.ItemCategoryModelAgency, ItemCategory.ItemCategoryMuseum, ItemCategory.ItemCategoryMagazine };
        // The clicks run one after another on the same activity, so each click must replace the
        // previous hint and category and leave the search expanded.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i][0]).performClick();
            assertEquals(activity.getString(buttons[i][1]), activity.searchView.getQueryHint().toString());
            assertTrue(activity.searchMenu.isActionViewExpanded());
            assertEquals(categories[i], activity.category);
        }

        // Passing true submits the query; the category carried is the one left by the last click,
        // the magazine button.
        activity.searchView.setQuery("ink", true);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals("ink", intent.getStringExtra(SearchManager.QUERY));
        assertEquals(ItemCategory.ItemCategoryMagazine, intent.getSerializableExtra("category"));
    }

    @Test
    public void leavingTheSearchFieldDropsTheCategory() {
        // The museum click moves focus into the search text box, and losing that focus must undo
        // everything the click set.
        activity.findViewById(R.id.buttonMuseum).performClick();
        assertTrue(searchField().hasFocus());

        searchField().clearFocus();

        // Category back to null, the search collapsed and the general find-places hint restored.
        assertNull(activity.category);
        assertFalse(activity.searchMenu.isActionViewExpanded());
        assertEquals(activity.getString(R.string.find_places), activity.searchView.getQueryHint().toString());
        activity.searchMenu.expandActionView();
        activity.searchView.setQuery("ink", true);
        // A search after the reset carries no category extra at all, not one set to null.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("category"));
    }

    @Test
    public void theLocationButtonAndTheSettingsItemOpenTheirScreens() {
        activity.findViewById(R.id.buttonLocation).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), intent.getComponent().getClassName());
        // With no category chosen, the location intent has nearme set to true and no category
        // extra.
        assertTrue(intent.getBooleanExtra("nearme", false));
        assertFalse(intent.hasExtra("category"));

        // clickMenuItem runs the options-menu handler for the settings item.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProviderAnswersTheSearchablesSuggestionQuery() {
        // The authority and selection come from the activity's searchable configuration, so the
        // query below reaches whichever provider that configuration names.
        SearchableInfo searchable = ((SearchManager) activity.getSystemService(android.content.Context.SEARCH_SERVICE)).getSearchableInfo(activity.getComponentName());
        // A content URI with the standard suggestion-query path, the form in which the platform
        // asks a provider for suggestions.
        Uri uri = new Uri.Builder().scheme("content").authority(searchable.getSuggestAuthority()).appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();

        // The typed text goes in as the only selection argument; the provider echoes it in the
        // first text column and marks the row to send ACTION_SEARCH.
        Cursor cursor = activity.getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[] { "ink" }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ink", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(Intent.ACTION_SEARCH, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));

        // An empty query gets a null cursor, not an empty one.
        assertNull(activity.getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[] { "" }, null));
    }

    @Test
    public void pickingASuggestionSearchesForTheTypedText() throws Exception {
        // The device shows the window, which Robolectric does not: suggestions are only asked for
        // while the search field's window is visible.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the queued visibility change before the search view expands.
        shadowOf(Looper.getMainLooper()).idle();
        activity.searchMenu.expandActionView();

        activity.searchView.setQuery("ink", false);
        // waitUntil keeps running the main looper until the field's adapter holds at least one
        // suggestion row.
        TestSupport.waitUntil(() -> searchField().getAdapter().getCount() > 0);
        // Calls the field's click listener directly for row 0, with null views and id 0, as a tap
        // on the first suggestion would.
        searchField().getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        // Picking the suggestion searches for the typed text, ink.
        assertEquals("ink", intent.getStringExtra(SearchManager.QUERY));
    }

}
