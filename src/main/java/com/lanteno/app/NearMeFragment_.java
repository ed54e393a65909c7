/*
 * Subclass of NearMeFragment that sets up its dependencies and moves its work onto the right
 * threads. onCreate sets restClient and authInterceptor and calls initAuth before the base
 * onCreate runs. onCreateView keeps the inflated view and then runs afterViews. getItems runs on a
 * background executor and showResult is posted to a Handler bound to the thread that created the
 * fragment. Runtime exceptions in either are logged, not rethrown.
 */
package com.lanteno.app;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor_;
import com.lanteno.app.api.Item;
import com.lanteno.app.api.RestClient_;

import java.util.ArrayList;

public final class NearMeFragment_ extends NearMeFragment {

	private View contentView_;

	private Handler handler_ = new Handler();
	
	private void init_(Bundle savedInstanceState) {
		restClient = new RestClient_();
		authInterceptor = HttpBasicAuthenticatorInterceptor_.getInstance_(getActivity());
		initAuth();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	private void afterSetContentView_() {
		((HttpBasicAuthenticatorInterceptor_) authInterceptor).afterSetContentView_();
		afterViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		afterSetContentView_();
		return contentView_;
	}

	/**
	 * Searches only inside the view kept from onCreateView; returns null before onCreateView has
	 * run.
	 */
	public View findViewById(int id) {
		return ((contentView_ == null)?null:contentView_.findViewById(id));
	}
	
	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}
	
	/**
	 * Builds a NearMeFragment_ carrying an empty arguments Bundle.
	 */
	public static class FragmentBuilder_ {

		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		public NearMeFragment build() {
			NearMeFragment_ fragment_ = new NearMeFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}

	}
	
	@Override
	public void showResult(final ArrayList<Item> aItems) 
	{
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					NearMeFragment_.super.showResult(aItems);
				} catch (RuntimeException e) {
					Log.e("NearMeFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});

	}
	
	@Override
	public void getItems() 
	{
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NearMeFragment_.super.getItems();
				} catch (RuntimeException e) {
					Log.e("NearMeFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}
}
