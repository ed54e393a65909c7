/*
 * Holds the name string of the app's map-receive permission as a constant.
 */
package com.lanteno.app;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.lanteno.app.permission.MAPS_RECEIVE";
  }
}
