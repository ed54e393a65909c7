/*
 * An empty SherlockFragment subclass with no views or behaviour of its own.
 */
package com.lanteno.app;

import com.actionbarsherlock.app.SherlockFragment;

public class SettingsFragment extends SherlockFragment {
	
}
