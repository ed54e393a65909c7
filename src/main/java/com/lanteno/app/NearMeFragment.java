/*
 * Finds places near the device and shows them in a list. initAuth puts the shared authenticator on
 * the client's RestTemplate after injection. Once the view is inflated, afterViews starts getItems
 * on a worker thread, which picks a location, queries the search endpoint and hands the list to
 * showResult on the UI thread. The found, not-found and failed-search cases all end in showResult.
 */
package com.lanteno.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.rest.RestService;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.RestClient;
import com.lanteno.app.utils.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Lists the places within 15 km of the best last-known location, fetched once the view exists.
 */
@EFragment
public class NearMeFragment extends SherlockFragment {

    protected static final String TAG = NearMeFragment.class.getSimpleName();

    @Bean
    HttpBasicAuthenticatorInterceptor authInterceptor;

    @RestService
    RestClient restClient;

    @AfterInject
    void initAuth() {
        RestTemplate rt = restClient.getRestTemplate();
        // setInterceptors replaces whatever list the template had, so the authenticator becomes
        // its only interceptor.
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

        interceptors.add(authInterceptor);
        rt.setInterceptors(interceptors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False, because the fragment manager attaches the returned view to container itself.
        return inflater.inflate(R.layout.fragment_nearme, container, false);
    }

    @AfterViews
    void afterViews() {
        getItems();
    }

    /**
     * The most accurate last-known fix of the enabled providers is searched around. Without one,
     * or when the search fails, the list is empty.
     */
    @Background
    void getItems() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // true limits the loop to enabled providers; with none enabled, location stays null.
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            // A smaller accuracy value means a tighter radius, so for example a 10 m GPS fix
            // replaces a 40 m network fix.
            if (l != null && (location == null || l.getAccuracy() < location.getAccuracy())) {
                location = l;
            }
        }

        // Starts empty so that no fix, or a failed search, still reaches showResult with a list.
        ArrayList<Item> items = new ArrayList<Item>();
        if (location != null) {
            try {
                // Coordinates go as decimal strings from Double.toString, so 48.2 gives "48.2";
                // 15000 is the radius the class comment gives as 15 km.
                items = restClient.search(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), "15000").getItems();
            } catch (Exception exc) {
                Log.e(TAG, exc.getMessage(), exc);
            }
        }
        // Called whether or not a search ran, so the list is rebuilt either way.
        showResult(items);
    }

    @UiThread
    void showResult(ArrayList<Item> aItems) {
        // Needs the fragment's view; fragment_nearme must hold android.R.id.list and
        // android.R.id.empty.
        View view = getView();
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(new ItemListAdapter(getActivity(), aItems));
    }

}
