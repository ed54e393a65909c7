/*
 * Declares no preference keys; SharedPrefs_ is the helper for it.
 */
package com.lanteno.app;

import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SharedPrefs {
}
