// Stand-in for Android-Image-Cropper, which no registry serves: crops the centred square of the
// image at the intent's uri into a PNG in the cache and returns that file's uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // Crops the centred square unasked; the library lets the user frame it.
            int w = image.getWidth(), h = image.getHeight(), size = Math.min(w, h);
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(image, (w - size) / 2, (h - size) / 2, size, size)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, result.setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra("error", e));
        }
        finish();
    }
}
