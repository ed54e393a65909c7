/*
 * Replaces SearchManager.getSearchableInfo in tests that enable this shadow. It reads the
 * component's meta-data through the package manager. When the component carries no
 * "android.app.searchable" entry, it reads the application's "android.app.default_searchable"
 * value and loads that activity's meta-data instead. The chosen ActivityInfo is then parsed by
 * SearchableInfo's non-public getActivityMetaData, reached by reflection.
 */
package com.lanteno.app;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the device's search manager, which Robolectric leaves out: an activity without searchable
 * meta-data of its own searches through the application's default_searchable activity, whose
 * searchable XML describes the search.
 */
@Implements(SearchManager.class)
public class DeviceSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        if (info.metaData == null || !info.metaData.containsKey("android.app.searchable")) {
            String searchable = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
            // The value is appended to the package name, so it must be a relative name starting
            // with a dot: ".Find" under package "p" resolves to "p.Find". A lookup that finds no
            // activity throws, and the exception leaves the method.
            info = pm.getActivityInfo(new ComponentName(context.getPackageName(), context.getPackageName() + searchable), PackageManager.GET_META_DATA);
        }
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, info), ClassParameter.from(int.class, 0));
    }

}
