/*
 * Lets the user sign in through Facebook and out again, and shows the current state. A tap on
 * authButton either signs out at once or opens a Facebook session with this activity as the
 * callback. When call sees an open session, signIn trades its token with the server on a worker
 * thread. SessionManager is the shared state: signIn and signOut write it, and updateView and the
 * authenticator read it. Both paths end in updateView, which runs on the UI thread.
 */
package com.lanteno.app;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;
import com.lanteno.app.api.HttpBasicAuthenticatorInterceptor;
import com.lanteno.app.api.RestClient;
import com.lanteno.app.api.SignInResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Signs the user in with Facebook and out again. The Facebook token is exchanged with our server
 * for the user's id and name, which are kept in SessionManager and in storage.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends SherlockFragmentActivity implements Session.StatusCallback {

    protected static final String TAG = SettingsActivity.class.getSimpleName();

    @RestService
    RestClient restClient;

    /**
     * Injected shared instance; it reads SessionManager on each request, so the client sends the
     * user id once signIn has stored it.
     */
    @Bean HttpBasicAuthenticatorInterceptor authInterceptor;

    @ViewById Button authButton;

    @ViewById TextView signedInInfo;

    @AfterInject
    void initAuth() {
        RestTemplate rt = restClient.getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

        interceptors.add(authInterceptor);
        // Replaces the template's interceptor list, so the authenticator is its only interceptor.
        rt.setInterceptors(interceptors);
    }

    @AfterViews
    void afterViews() {
        updateView();
    }

    @Click
    void authButton() {
        if (SessionManager.getInstance().isSignedIn()) {
            signOut();
        } else {
            // true lets Facebook show its login UI; the result arrives in call.
            Session.openActiveSession(this, true, this);
        }
    }

    @Click
    void privacyButton() {
        startActivity(DetailsActivity.getOpenUrlIntent(this, getString(R.string.policy_url)));
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Each callback while the session is open sends the current token to signIn again.
        if (session.isOpened()) {
            signIn(session.getAccessToken());
        } else if (exception != null) {
            // A session that closes without an error is ignored.
            Log.i(TAG, exception.getMessage());
        }
    }

    /**
     * A token the server refuses leaves the user signed out and closes the Facebook session.
     */
    @Background
    void signIn(String aToken) {
        try {
            SignInResponse response = restClient.loginWithFacebookToken(aToken);
            // Set only if the server answered, and before the storage write; a failure leaves
            // SessionManager unchanged.
            SessionManager.getInstance().setUserInfo(response.getUserId(), response.getUserName());
            ((LanteNoApp) getApplication()).storeSessionInStorage();
        } catch (Exception exc) {
            Log.i(TAG, exc.getMessage());
            // Closing also clears the cached Facebook token, so the next tap starts a fresh login.
            closeFacebookSession();
        }
        updateView();
    }

    void signOut() {
        SessionManager.getInstance().clearSession();
        ((LanteNoApp) getApplication()).clearSessionInStorage();
        closeFacebookSession();
        updateView();
    }

    private void closeFacebookSession() {
        Session session = Session.getActiveSession();
        // Null when no session was ever made active.
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    @UiThread
    void updateView() {
        SessionManager session = SessionManager.getInstance();
        if (session.isSignedIn()) {
            signedInInfo.setText(getString(R.string.signed_in_as, session.getUserName()));
            signedInInfo.setVisibility(View.VISIBLE);
            authButton.setText(R.string.sign_out);
        } else {
            signedInInfo.setVisibility(View.GONE);
            authButton.setText(R.string.sign_in);
        }
    }

}
