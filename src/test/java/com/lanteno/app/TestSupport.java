package com.lanteno.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import apistub.ApiServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the API stand-in, and waiting for the app's background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the API stand-in with the sample data on a free port and points RestClient_ at it.
     */
    public static ApiServer startServer() throws IOException {
        ApiServer server = ApiServer.start("stubs/data/sample.json", 0);
        System.setProperty("rootUrl", server.getRootUrl());
        return server;
    }

    /**
     * Grants what the manifest asks for, as installing the app (targetSdk 17) does on a device.
     */
    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Runs what the main looper has queued until the condition holds, while background threads
     * work and post to it.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

}
