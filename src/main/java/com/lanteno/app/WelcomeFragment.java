package com.lanteno.app;

import android.util.Log;
import android.view.View;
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
import com.lanteno.app.api.SearchResponse;
import com.lanteno.app.utils.ItemListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Lists the places found at the URLs given to fetchPlaces. Each URL answers in the form of a search.
 */
@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends SherlockFragment {

    protected static final String TAG = WelcomeFragment.class.getSimpleName();

    @Bean
    HttpBasicAuthenticatorInterceptor authInterceptor;

    @RestService
    RestClient restClient;

    /**
     * The places of every URL fetched so far.
     */
    private ArrayList<Item> places = new ArrayList<Item>();

    @AfterInject
    void initAuth() {
        RestTemplate rt = restClient.getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

        interceptors.add(authInterceptor);
        rt.setInterceptors(interceptors);
    }

    @AfterViews
    void afterViews() {
        // Keeps the places fetched so far when the activity is recreated.
        setRetainInstance(true);
    }

    /**
     * A URL that fails is logged and skipped.
     */
    @Background
    void fetchPlaces(String[] placesURL) {
        for (String url : placesURL) {
            try {
                // The client reads JSON through Jackson only, so the answer comes as a tree.
                processPlaces(restClient.getRestTemplate().getForObject(url, JsonNode.class).toString());
            } catch (Exception exc) {
                Log.e(TAG, exc.getMessage(), exc);
            }
        }
    }

    @UiThread
    void processPlaces(String aPlacesJSON) {
        try {
            SearchResponse response = new ObjectMapper().readValue(aPlacesJSON, SearchResponse.class);
            places.addAll(response.getItems());
        } catch (IOException exc) {
            Log.e(TAG, exc.getMessage(), exc);
            return;
        }
        View view = getView();
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(new ItemListAdapter(getActivity(), places));
    }

}
