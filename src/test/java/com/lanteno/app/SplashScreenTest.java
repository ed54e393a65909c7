/*
 * Checks three ways the splash screen can end: a touch cuts the wait short, an untouched splash
 * opens the home screen after five seconds, and backing out opens nothing. The splash waits on a
 * background thread kept in its mSplashThread field, which the tests read by reflection. Each case
 * is told apart by that thread's state, by whether an activity was started, and by wall-clock time
 * since setup.
 */
package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash plays its frames, then opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Shared ending of the first two tests: waits for any started activity, then checks that it is
     * the home screen and that the splash is finishing itself.
     */
    private static void waitForHome(SplashScreen splash) throws Exception {
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void playsAllFramesAndOpensHomeOnTheFirstTouch() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        AnimationDrawable animation = (AnimationDrawable) splash.findViewById(R.id.SplashImageView).getBackground();
        // The frame animation has 115 frames and is already running when setup returns.
        assertEquals(115, animation.getNumberOfFrames());
        assertTrue(animation.isRunning());

        // A user touches the splash while it is showing, once it waits.
        Thread wait = ReflectionHelpers.getField(splash, "mSplashThread");
        // TIMED_WAITING means the thread has reached its timed wait; a touch sent earlier could
        // arrive before the wait begins.
        TestSupport.waitUntil(() -> wait.getState() == Thread.State.TIMED_WAITING);
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with no meta state is the touch that ends the wait.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitForHome(splash);
        // Under 5000 ms shows that the touch, not the timeout, opened home.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void opensHomeAfterFiveSeconds() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        waitForHome(splash);
        // At least 5000 ms shows that home did not open before the full wait had passed.
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    @Test
    public void leavingTheSplashOpensNothing() throws Exception {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        Thread wait = ReflectionHelpers.getField(splash, "mSplashThread");

        splash.onBackPressed();
        controller.pause().stop().destroy();

        // Waits up to ten seconds for the thread to end; TERMINATED together with no started
        // intent shows that back press and teardown stop the wait without opening home.
        wait.join(10000);
        assertEquals(Thread.State.TERMINATED, wait.getState());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

}
