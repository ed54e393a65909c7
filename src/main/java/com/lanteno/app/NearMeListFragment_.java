package com.lanteno.app;

/**
 * NearMeListFragment has nothing injected and no annotated methods, so this adds nothing.
 */
public final class NearMeListFragment_ extends NearMeListFragment {

}
