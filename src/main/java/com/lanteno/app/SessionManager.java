/*
 * Holds the signed-in user's id and name in one lazily created process-wide instance, which
 * LanteNoApp fills from preferences at startup. A user counts as signed in exactly when the id is
 * non-null, whatever the name.
 */
package com.lanteno.app;

public class SessionManager {

	static private SessionManager _instance = null;
	private String userId = null;
	private String userName = null;
	
	static public SessionManager getInstance() {
		if (_instance == null) {
			_instance = new SessionManager();
		}
		return _instance;
	}
	
	public void setUserInfo(String aUserId, String aUserName) {
		userId = aUserId;
		userName = aUserName;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void clearSession() {
		userId = null;
		userName = null;
	}
	
	public boolean isSignedIn() {
		return userId != null;
	}
	
	
}
