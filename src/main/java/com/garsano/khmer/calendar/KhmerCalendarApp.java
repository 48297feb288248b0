/*
 * Installs the asset-backed time-zone rules once, when the process starts, before any activity
 * runs.
 */
package com.garsano.khmer.calendar;

import android.app.Application;

import app.assets.ZoneRulesSetup;

public class KhmerCalendarApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ZoneRulesSetup.install(this);
    }
}
