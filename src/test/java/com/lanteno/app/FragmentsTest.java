/*
 * Hosts fragments in a bare SherlockFragmentActivity subclass. Each test adds one through show(),
 * then waits for its list or reads its view and menu. A stub API server runs for each test, and
 * manifest permissions are granted before the host is built, so fragments that load places or read
 * the location can do so.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.lanteno.app.api.Item;

import apistub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fragments that no screen of the app hosts yet, built by their builders and hosted by
 * a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /** A plain host that keeps its options menu, so the fragments' items can be read. */
    public static class Host extends SherlockFragmentActivity {
        /**
         * Set by onCreateOptionsMenu, so it stays null until the options menu is first built.
         */
        Menu menu;

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            this.menu = menu;
            // Returning true lets the menu be shown.
            return true;
        }
    }

    private ApiServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantManifestPermissions();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Executing pending transactions at once means the fragment's view exists when show
        // returns, instead of on a later looper pass.
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private static List<String> listed(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        // The adapter is null until the fragment's data arrives, so before then this returns an
        // empty list rather than failing, which waitUntil can keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Item) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theWelcomeFragmentListsThePlacesOfEachUrl() throws Exception {
        WelcomeFragment fragment = WelcomeFragment_.builder().build();
        show(fragment);

        // Both URLs end in an empty query; the three expected names do not follow the order of the
        // URLs, since the artist comes before the museum.
        fragment.fetchPlaces(new String[] { server.getRootUrl() + "/museum/search?q=", server.getRootUrl() + "/artist/search?q=" });

        TestSupport.waitUntil(() -> listed(fragment).size() == 3);
        assertEquals(List.of("Inka Sommer", "Museum of Skin Art", "Marco Ruiz"), listed(fragment));
    }

    @Test
    public void theNearMeFragmentListsWhatIsNearTheLastKnownLocation() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(53.5511);
        location.setLongitude(9.9937);
        // The location is simulated on the network provider; the same Hamburg point yields nine
        // results in HomeActivityTest's near-me search too.
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        NearMeFragment fragment = NearMeFragment_.builder().build();

        show(fragment);

        TestSupport.waitUntil(() -> listed(fragment).size() == 9);
    }

    @Test
    public void theCategoriesFragmentShowsItsLayoutAndMenu() throws Exception {
        CategoriesFragment fragment = CategoriesFragment_.builder().build();

        show(fragment);
        // Invalidating the menu and idling the main looper rebuilds it with the fragment's items,
        // so host.menu then holds menu_settings.
        host.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(fragment.getView());
        assertNotNull(host.menu.findItem(R.id.menu_settings));
    }

}
