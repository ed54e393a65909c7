// Stand-in for the Facebook SDK's Session (Facebook sign-in cannot be reached here). No login
// screen is shown: the session opens with the access token that the system property
// "facebookToken" gives, and fails to open when it is not set.
package com.facebook;

import android.app.Activity;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state;
    private String accessToken;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        session.accessToken = System.getProperty("facebookToken");
        Exception exception = null;
        if (session.accessToken != null && session.accessToken.length() > 0) {
            session.state = SessionState.OPENED;
            activeSession = session;
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new IllegalStateException("no Facebook access token set (system property facebookToken)");
        }
        callback.call(session, session.state, exception);
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        if (activeSession == this) {
            activeSession = null;
        }
    }
}
