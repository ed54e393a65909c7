/*
 * Calls an empty init_ hook, then LanteNoApp's startup session load.
 */
package com.lanteno.app;

public final class LanteNoApp_
    extends LanteNoApp
{

    private void init_() {
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

}
