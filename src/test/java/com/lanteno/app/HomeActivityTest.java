/*
 * Drives the results screen against a stub API server, started through a search intent, a near-me
 * intent or a plain one. start() waits until the list fragment has an adapter, after which
 * listed() reads item names straight from it, and row views are built from the adapter to check
 * texts and drawable resources. Later steps use the sort, filter and locate menu items, the action
 * bar tabs, where the second tab is the map, and simulated locations. The main looper is idled
 * wherever a click posts its work.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.Item.ItemCategory;

import apistub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The results screen, as the dashboard and the search start it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantManifestPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeActivity_ start(Intent intent) throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
        // The adapter is set when results arrive, so a non-null adapter marks the end of the first
        // load; even an empty result gets one, as the nothing-found case shows.
        TestSupport.waitUntil(() -> activity.getListFragment().getListAdapter() != null);
        return activity;
    }

    private static HomeActivity_ search(String query, ItemCategory category) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        if (category != null) {
            // The category extra carries the ItemCategory enum itself, not a string.
            intent.putExtra("category", category);
        }
        return start(intent);
    }

    /** Where the device is: central Hamburg. */
    private static void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix goes through the GPS provider with an accuracy of 10 metres.
        location.setAccuracy(10);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the work that follows a checkbox click
        // or a tab selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> listed(HomeActivity activity) {
        ListAdapter adapter = activity.getListFragment().getListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Names come raw from the items, so HTML entities such as &amp; appear as stored.
            names.add(((Item) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static int resourceOf(View row, int imageId) {
        // Reads the resource id Robolectric recorded for the image's drawable.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSearchListsTheItemsFoundHighestRatingFirst() throws Exception {
        HomeActivity_ activity = search("ink", null);

        // The default order is highest rating first; list names keep &amp;, while the row title
        // below shows the decoded ampersand.
        assertEquals(List.of("Berlin Black Ink", "Inka Sommer", "Ink &amp; Iron Tattoo", "Inked Pages Magazine", "Hafen Ink", "Ink Expo Munich"), listed(activity));
        ListView list = activity.getListFragment().getListView();
        // getView with a null convert view builds a fresh row for position 2, Ink & Iron.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Ink & Iron Tattoo", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The subtitle joins the item's category names with ", ".
        assertEquals("Tattoo studio, Piercing", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("12 ratings", ((TextView) row.findViewById(R.id.ratingsLabel)).getText().toString());
        assertEquals(R.drawable.ic_piercing, resourceOf(row, R.id.list_image));
        assertEquals(R.drawable.crown_on, resourceOf(row, R.id.crown4));
        assertEquals(R.drawable.crown_half, resourceOf(row, R.id.crown5));
        // Row 1, Inka Sommer, is an artist and gets the artist icon.
        assertEquals(R.drawable.ic_artist, resourceOf(list.getAdapter().getView(1, null, list), R.id.list_image));
    }

    @Test
    public void aCategorySearchKeepsToThatCategoryAndNothingFoundSaysSo() throws Exception {
        // An empty query with the piercing category returns only the two piercing studios.
        assertEquals(List.of("Ink &amp; Iron Tattoo", "Nordic Piercing Lounge"), listed(search("", ItemCategory.ItemCategoryPiercing)));

        HomeActivity_ activity = search("zzz", null);
        assertEquals(0, activity.getListFragment().getListAdapter().getCount());
        TextView empty = (TextView) activity.getListFragment().getListView().getEmptyView();
        // With no matches, the list's empty view carries the no_matches_found text.
        assertEquals(activity.getString(R.string.no_matches_found), empty.getText().toString());
    }

    @Test
    public void nearMeSearchesAroundTheBestLastKnownLocation() throws Exception {
        locateAt(53.5511, 9.9937);
        // The "nearme" extra starts a location search instead of a text one; from this point it
        // returns nine items, including the museum but not Berlin Black Ink.
        HomeActivity_ activity = start(new Intent().putExtra("nearme", true));

        List<String> names = listed(activity);
        assertEquals(9, names.size());
        assertTrue(names.contains("Museum of Skin Art"));
        assertFalse(names.contains("Berlin Black Ink"));
        // No category was given, so all eleven are enabled.
        for (View check : new View[] { activity.checkArtists, activity.checkAgencies, activity.checkConventions, activity.checkMagazines,
                activity.checkModels, activity.checkMuseums, activity.checkTattoo, activity.checkPiercing, activity.checkBodyModifications,
                activity.checkLaserRemoval, activity.checkPermanentMakeup }) {
            assertTrue(((android.widget.Checkable) check).isChecked());
        }
    }

    @Test
    public void nearMeWithoutALocationShowsTheToastAndFetchesNothing() throws Exception {
        // No location was simulated in this test.
        HomeActivity_ activity = start(new Intent().putExtra("nearme", true));

        assertEquals("Current location unavailable", ShadowToast.getTextOfLatestToast());
        // getItems stays null because no request was made, while the adapter exists with no rows.
        assertNull(activity.getItems());
        assertEquals(0, activity.getListFragment().getListAdapter().getCount());
    }

    @Test
    public void theFilterCheckboxesRefilterWithoutANewRequest() throws Exception {
        HomeActivity_ activity = search("ink", null);
        // Stopping the server first shows the filter works on the items already loaded, since any
        // new request would fail.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.filter);

        // Each click toggles one category; the list is refiltered from the loaded items once the
        // looper is idled.
        activity.checkTattoo.performClick();
        idle();
        assertFalse(activity.checkTattoo.isChecked());
        // Hafen Ink is only a tattoo studio; the others have another enabled category.
        assertEquals(List.of("Berlin Black Ink", "Inka Sommer", "Ink &amp; Iron Tattoo", "Inked Pages Magazine", "Ink Expo Munich"), listed(activity));

        // Unchecking these nine leaves magazines as the only enabled category of the eleven.
        for (View check : new View[] { activity.checkArtists, activity.checkAgencies, activity.checkConventions, activity.checkModels,
                activity.checkMuseums, activity.checkPiercing, activity.checkBodyModifications, activity.checkLaserRemoval, activity.checkPermanentMakeup }) {
            check.performClick();
        }
        idle();
        assertEquals(List.of("Inked Pages Magazine"), listed(activity));
        // Magazines have no place on a map.
        assertEquals(1, activity.getSupportActionBar().getTabCount());

        // Enabling museums again brings back the second tab, the map.
        activity.checkMuseums.performClick();
        idle();
        assertEquals(2, activity.getSupportActionBar().getTabCount());
    }

    @Test
    public void aPlainStartAsFromTheSplashTakesAFilterTap() throws Exception {
        // Built directly instead of through start(), since a plain intent, as the splash sends,
        // need not load a list to wait for.
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class, new Intent()).setup().get();

        activity.checkTattoo.performClick();
        idle();
        // The tap must stick: the box ends checked.
        assertTrue(activity.checkTattoo.isChecked());
    }

    @Test
    public void theSortItemsReorderTheList() throws Exception {
        HomeActivity_ activity = search("ink", null);

        shadowOf(activity).clickMenuItem(R.id.sort_az);
        // Alphabetical order follows the raw names: "Ink &amp;" comes before "Ink Expo" because
        // '&' sorts before 'E', and both come before "Inka" because a space sorts before letters.
        assertEquals(List.of("Berlin Black Ink", "Hafen Ink", "Ink &amp; Iron Tattoo", "Ink Expo Munich", "Inka Sommer", "Inked Pages Magazine"), listed(activity));
        shadowOf(activity).clickMenuItem(R.id.sort_za);
        // Z to A is the exact reverse of A to Z.
        assertEquals(List.of("Inked Pages Magazine", "Inka Sommer", "Ink Expo Munich", "Ink &amp; Iron Tattoo", "Hafen Ink", "Berlin Black Ink"), listed(activity));
        shadowOf(activity).clickMenuItem(R.id.sort_rating_count);
        // Sorting by rating count puts Berlin Black Ink first and Ink & Iron, with its 12 ratings,
        // second.
        assertEquals(List.of("Berlin Black Ink", "Ink &amp; Iron Tattoo", "Inka Sommer", "Inked Pages Magazine", "Hafen Ink", "Ink Expo Munich"), listed(activity));
        shadowOf(activity).clickMenuItem(R.id.sort_rating);
        // Sorting by rating gives back the default search order; only its two ends are checked
        // here.
        assertEquals("Berlin Black Ink", listed(activity).get(0));
        assertEquals("Ink Expo Munich", listed(activity).get(5));
    }

    @Test
    public void theMapTabPinsEachLocatedItemAndOpensItsDetails() throws Exception {
        locateAt(53.5511, 9.9937);
        // Locating first gives the locate item a position to move the camera to.
        HomeActivity_ activity = search("ink", null);

        // Tab index 1 is the map; selecting it and idling places the markers.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        idle();
        GoogleMap map = activity.getMapFragment().getMap();

        // The magazine has no location, so five of the six get a pin.
        assertEquals(5, map.getMarkers().size());
        Marker marker = null;
        // Markers carry the item's name as their title, which is how the artist's pin is found.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals("Inka Sommer")) {
                marker = m;
            }
        }
        assertNotNull(marker);
        // The pin icon and the snippet follow the item's category, artist here.
        assertEquals(R.drawable.pin_artist, marker.getIconResource());
        assertEquals(activity.getString(R.string.artist), marker.getSnippet());
        assertEquals(53.4605, marker.getPosition().latitude, 0.00001);

        // Tapping the info window opens details with the same id and category extras that the
        // details tests use.
        map.clickInfoWindow(marker);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("5153637fff5e99f41f000461", intent.getStringExtra("itemId"));
        assertEquals("artist", intent.getStringExtra("category"));

        // The locate item centres the camera on the simulated point at zoom 10.
        shadowOf(activity).clickMenuItem(R.id.locate);
        assertEquals(53.5511, map.getCameraPosition().target.latitude, 0.00001);
        assertEquals(9.9937, map.getCameraPosition().target.longitude, 0.00001);
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void aListRowOpensTheDetailsOfItsItem() throws Exception {
        HomeActivity_ activity = search("hafen", null);
        ListView list = activity.getListFragment().getListView();

        // Clicking the only row of the "hafen" search opens that studio's details.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("51535f14ff5e99f41f0003f2", intent.getStringExtra("itemId"));
        assertEquals("studio", intent.getStringExtra("category"));
    }

    @Test
    public void filteringKeepsAnItemOnceAndAddsItsMainCategoryOnce() throws Exception {
        HomeActivity_ activity = search("ink", null);

        // Filtering twice must give the same result: a second pass neither duplicates items nor
        // repeats a category.
        activity.filterItemsByCategory();
        List<Item> filtered = activity.filterItemsByCategory();

        // Ink & Iron is a tattoo and a piercing studio, both enabled: it is kept once.
        assertEquals(6, filtered.size());
        for (Item item : filtered) {
            if (item.getName().equals("Inka Sommer")) {
                // Inka Sommer ends with exactly one category, the artist one.
                assertEquals(List.of(ItemCategory.ItemCategoryArtist), item.getCategories());
            }
        }
    }

}
