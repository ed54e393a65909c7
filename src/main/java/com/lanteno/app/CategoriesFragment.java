/*
 * Shows the categories layout with its own options menu and routes the REST client's requests
 * through the basic-auth interceptor. Injection runs `initAuth` first. The views then switch the
 * menu on and start a background-to-UI-thread hop. Two `AsyncTask` classes call the client off the
 * UI thread and hand the result to `showResult` or `showResult2` on the UI thread. A failed call
 * is logged and passes null, which the log helpers report as "no item" or 0 items.
 */
package com.lanteno.app;

import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@EFragment(R.layout.fragment_categories)
public class CategoriesFragment extends SherlockFragment {

    static final String TAG = CategoriesFragment.class.getSimpleName();

    @Bean
    HttpBasicAuthenticatorInterceptor authInterceptor;

    @RestService
    RestClient restClient;
    
    /**
     * Runs once both injected fields are set, since it reads `restClient` and `authInterceptor`.
     * The template gets a new list holding only `authInterceptor`, so any interceptors set on it
     * before are replaced.
     */
    @AfterInject
    void initAuth() {
        RestTemplate rt = restClient.getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

        interceptors.add(authInterceptor);
        rt.setInterceptors(interceptors);
    }  
    
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.categories_options_menu, menu);
	}
	
	@AfterViews
	void afterViews() {
		// Without this call the framework never calls `onCreateOptionsMenu`, and the categories
		// menu would not appear.
		setHasOptionsMenu(true);
		doSomethingInBackground();
	}
    
    @Background
	void doSomethingInBackground() {
    	doSomethingElseOnUiThread();
	}
	
	@UiThread
	void doSomethingElseOnUiThread() {
		int i = 0;
		int next = i + 1;
	}

    /**
     * Called from `onPostExecute`, so it runs on the UI thread; a null item comes from a failed
     * fetch.
     */
    void showResult(Item aItem) {
        Log.i(TAG, aItem == null ? "no item" : aItem.getName());
    }

    void showResult2(ArrayList aItems) {
        Log.i(TAG, (aItems == null ? 0 : aItems.size()) + " items");
    }

    private class FetchItemTask extends AsyncTask<Void, Void, Item> {

        private MultiValueMap<String, Object> formData;

        @Override
        protected void onPreExecute() {}

        @Override
        protected Item doInBackground(Void... aParams) {
            Item item = null;
			try {
				item = restClient.fetch("studio", "51535f14ff5e99f41f0003e7").getItem();
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage(), exc);
			}
            return item;
        }

        @Override
        protected void onPostExecute(Item aResult) {
            showResult(aResult);
        }

    }

    private class SearchItemsTask extends AsyncTask<Void, Void, ArrayList> {

        private MultiValueMap<String, Object> formData;

        @Override
        protected void onPreExecute() {}

        @Override
        protected ArrayList doInBackground(Void... aParams) {
        	ArrayList items = null;
			try {
				items = restClient.search("", "", "").getItems();
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage(), exc);
			}
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList aResult) {
            showResult2(aResult);
        }

    }    
}
