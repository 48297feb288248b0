package app.assets;

import android.content.Context;

import e.b.a.u.c_2;
import e.b.a.u.h;
import e.b.a.u.i;

import java.io.IOException;
import java.io.InputStream;

final class AssetLoadTask extends h {
    private final Context context;
    private final String assetName;

    AssetLoadTask(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    protected void b() {
        // Closed in finally even if c_2's constructor throws, and close errors are swallowed, so
        // the stream is already closed when provider reaches i.e.
        InputStream inputStream = null;
        c_2 provider;
        try {
            inputStream = this.context.getAssets().open(this.assetName);
            provider = new c_2(inputStream);
        } catch (IOException e) {
            // A missing asset aborts the task here, so i.e is reached only with a built provider.
            throw new IllegalStateException(this.assetName + " missing from assets", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        i.e(provider);
    }
}
