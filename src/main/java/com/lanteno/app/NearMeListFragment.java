/*
 * List tab: update shows the given items through an ItemListAdapter, a tap opens DetailsActivity_
 * for that item, and sort re-orders the current adapter.
 */
package com.lanteno.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.googlecode.androidannotations.annotations.EFragment;
import com.lanteno.app.api.Item;
import com.lanteno.app.utils.ItemListAdapter;
import com.lanteno.app.utils.ItemListAdapter.SortType;

import java.util.ArrayList;

@EFragment
public class NearMeListFragment extends SherlockListFragment {

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	    // Keeps this instance across configuration changes.
	    setRetainInstance(true);
	    
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Passes the tapped item's id and category as extras to the details screen.
		Item item = (Item) l.getAdapter().getItem(position);
		Intent intent = new Intent(getSherlockActivity(), DetailsActivity_.class);
		intent.putExtra("itemId", item.getId());
		intent.putExtra("category", item.getCategory());
		startActivity(intent);
	}
	
	/**
	 * Each call replaces the adapter with a new one built from aItems, and sets the text shown
	 * when the list is empty.
	 */
	public void update(ArrayList<Item> aItems)
	{
		ItemListAdapter adapter = new ItemListAdapter(getActivity(), aItems);
		setListAdapter(adapter);
		
		setEmptyText(getString(R.string.no_matches_found));
	}
	
	/**
	 * Relies on update having set an ItemListAdapter first.
	 */
	public void sort(SortType aSortType, boolean aDescending)
	{
		ItemListAdapter adapter = (ItemListAdapter)getListAdapter();
		adapter.sort(aSortType, aDescending);
	}
	
}
