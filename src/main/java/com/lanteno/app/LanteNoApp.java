package com.lanteno.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.annotations.EApplication;

@EApplication
public class LanteNoApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Restores the session when the process starts, before any activity runs. Missing keys
		// give nulls, which means signed out.
		loadSessionFromStorage();
	}

	private void loadSessionFromStorage() {
		SharedPreferences settings = getSharedPreferences("LanteNoApp", MODE_PRIVATE);
			String userId = settings.getString("userId", null);
			String userName = settings.getString("userName", null);
		SessionManager.getInstance().setUserInfo(userId, userName);
	}
	
	/**
	 * Saves whatever SessionManager holds at the moment of the call. Call this after setUserInfo.
	 */
	public void storeSessionInStorage() {
		SharedPreferences settings = getSharedPreferences("LanteNoApp", MODE_PRIVATE);

		// Store data for the session in persistent storage (preferences)
		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = settings.edit();
			editor.putString("userId", SessionManager.getInstance().getUserId());
			editor.putString("userName", SessionManager.getInstance().getUserName());

		// Commit the edits!
		editor.commit();
		
	}

	/**
	 * Removes only the stored keys. The in-memory SessionManager is left unchanged, so
	 * clearSession must be called as well.
	 */
	public void clearSessionInStorage() {
		SharedPreferences settings = getSharedPreferences("LanteNoApp", MODE_PRIVATE);

		// Remove data for the session from persistent storage (preferences)
		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("userId");
		editor.remove("userName");

		// Commit the edits!
		editor.commit();
		
	}
	
}
