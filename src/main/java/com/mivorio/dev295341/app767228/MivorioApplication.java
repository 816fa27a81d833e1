/*
 * Keeps the running Application in a static field set during onCreate, so getInstance returns null
 * before then.
 */
package com.mivorio.dev295341.app767228;

import android.app.Application;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
