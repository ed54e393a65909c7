/*
 * A singleton interceptor, shared by every component that injects it. It consults SessionManager
 * at request time instead of caching anything, so sign-in and sign-out take effect from the next
 * request on.
 */
package com.lanteno.app.api;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.lanteno.app.SessionManager;

import java.io.IOException;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends the signed-in user's id as HTTP Basic credentials with every request. Signed out, requests
 * go without credentials.
 */
@EBean(scope = Scope.Singleton)
public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        SessionManager session = SessionManager.getInstance();
        if (session.isSignedIn()) {
            // The id is the user name with an empty password, so the encoded pair is the id
            // followed by a colon.
            request.getHeaders().setAuthorization(new HttpBasicAuthentication(session.getUserId(), ""));
        }
        // The body passes through unchanged either way.
        return execution.execute(request, body);
    }

}
