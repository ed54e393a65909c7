/*
 * Runs the real start path under Robolectric. It writes a session into the application's
 * preferences and reruns the application's onCreate to restore it. It then resolves and builds
 * whatever activity the package manager names as launcher, and checks that its location button is
 * visible and clickable.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android creates the application named in the manifest, which restores the stored session,
 * then opens the manifest's launcher activity. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRestoresTheStoredSessionAndOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LanteNoApp_);
        // What an earlier run stored; the process starts again.
        app.getSharedPreferences("LanteNoApp", 0).edit().putString("userId", "u-anna").putString("userName", "Anna Berg").commit();
        // Robolectric ran onCreate before the preferences held anything, so it runs again here to
        // read the session just written.
        app.onCreate();
        assertEquals("u-anna", SessionManager.getInstance().getUserId());
        assertEquals("Anna Berg", SessionManager.getInstance().getUserName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the name the launch intent resolves to, so the test follows
        // whichever activity the manifest marks as launcher, and the next assertion pins that to
        // WelcomeActivity_.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity instanceof WelcomeActivity_);
        View location = activity.findViewById(R.id.buttonLocation);
        assertEquals(View.VISIBLE, location.getVisibility());
        assertTrue(location.hasOnClickListeners());
        System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
    }

}
