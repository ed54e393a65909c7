/*
 * Preferences helper tied to one private preferences file per context class. Its editor type adds
 * nothing to EditorHelper, because the interface declares no keys.
 */
package com.lanteno.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SharedPrefs_
    extends SharedPreferencesHelper
{


    public SharedPrefs_(Context context) {
        // The file name is the short class name plus "_SharedPrefs", in private mode. Each context
        // class therefore gets its own file. With package com.lanteno.app, the class
        // com.lanteno.app.HomeActivity_ gives HomeActivity__SharedPrefs.
        super(context.getSharedPreferences((getLocalClassName(context)+"_SharedPrefs"), Context.MODE_PRIVATE));
    }

    /**
     * Strips the package prefix only when a dot follows it: with package com.lanteno.app,
     * com.lanteno.app.SplashScreen gives SplashScreen, while com.lanteno.application.X is returned
     * whole. The length check keeps charAt in range when the class name equals the package name.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageNameLength = packageName.length();
        if (((className.startsWith(packageName))&&(className.length()> packageNameLength ))&&(className.charAt(packageNameLength)=='.')) {
            return className.substring((packageNameLength + 1));
        }
        return className;
    }

    public SharedPrefs_ .SharedPrefsEditor_ edit() {
        return new SharedPrefs_ .SharedPrefsEditor_(getSharedPreferences());
    }

    public final static class SharedPrefsEditor_
        extends EditorHelper<SharedPrefs_ .SharedPrefsEditor_>
    {


        SharedPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

    }

}
