package app.assets;

import android.content.Context;

import org.threeten.bp.zone.ZoneRulesInitializer;

public final class ZoneRulesSetup {
    /**
     * Static, so the flag outlives each Application instance created in the same process.
     */
    private static boolean installed;

    /**
     * The initializer can be set only once per process, and Robolectric creates the Application
     * for every test in the same process, so later calls do nothing.
     */
    public static void install(Context context) {
        if (!installed) {
            // The application context is kept because the initializer lives for the whole process.
            ZoneRulesInitializer.setInitializer(new AssetsZoneRulesInitializer(context.getApplicationContext(), "org/threeten/bp/TZDB.dat"));
            installed = true;
        }
    }
}
