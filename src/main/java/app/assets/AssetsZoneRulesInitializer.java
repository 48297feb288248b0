package app.assets;

import android.content.Context;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the zone rules from a TZDB asset and registers them with ZoneRulesProvider as the only
 * provider this initializer adds.
 */
final class AssetsZoneRulesInitializer extends ZoneRulesInitializer {
    private final Context context;
    private final String assetName;

    AssetsZoneRulesInitializer(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    protected void initializeProviders() {
        // Closed in finally even if TzdbZoneRulesProvider's constructor throws, and close errors
        // are swallowed, so the stream is already closed when provider reaches
        // ZoneRulesProvider.registerProvider.
        InputStream inputStream = null;
        TzdbZoneRulesProvider provider;
        try {
            // The name is a path inside the assets root, as ZoneRulesSetup passes
            // "org/threeten/bp/TZDB.dat".
            inputStream = this.context.getAssets().open(this.assetName);
            provider = new TzdbZoneRulesProvider(inputStream);
        } catch (IOException e) {
            // A missing asset aborts the task here, so ZoneRulesProvider.registerProvider is
            // reached only with a built provider.
            throw new IllegalStateException(this.assetName + " missing from assets", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
