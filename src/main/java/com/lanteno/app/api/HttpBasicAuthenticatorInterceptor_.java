/*
 * Keeps one shared instance of this HttpBasicAuthenticatorInterceptor subclass, built by
 * getInstance_ around the application context, and offers view lookup by casting the stored
 * context to an Activity. The constructor runs init_, which, like afterSetContentView_ and rebind,
 * changes no state.
 */
package com.lanteno.app.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class HttpBasicAuthenticatorInterceptor_
    extends HttpBasicAuthenticatorInterceptor
{

    private Context context;
    private static HttpBasicAuthenticatorInterceptor_ instance;

    private HttpBasicAuthenticatorInterceptor_(Context context) {
        this.context = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context instanceof Activity)) {
            return;
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context);
        return activity.findViewById(id);
    }

    private void init_() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    /**
     * The instance is created on the first call only; later calls return that instance and never
     * read their context argument.
     */
    public static HttpBasicAuthenticatorInterceptor_ getInstance_(Context context) {
        if (instance == null) {
            instance = new HttpBasicAuthenticatorInterceptor_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
    }

}
