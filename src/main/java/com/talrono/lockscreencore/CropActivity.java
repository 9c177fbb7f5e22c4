/*
 * Does all of its work inside onCreate and finishes there, so the caller only ever receives a
 * result and never a screen.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture in "KEY_SOURCE" to its centred square and writes it to getCacheDir() under
 * "KEY_OUTPUT_NAME"; a source that can't be read gives RESULT_CANCELED.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra("KEY_SOURCE");
        File out = new File(getCacheDir(), getIntent().getStringExtra("KEY_OUTPUT_NAME"));
        // The result is set to cancelled first, so an exception or an undecodable image leaves
        // that result.
        setResult(RESULT_CANCELED);
        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // Example: a 400x300 picture gives a side of 300 and offsets (50, 0).
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                FileOutputStream os = new FileOutputStream(out);
                square.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
                // The result becomes OK only after the file has been written and closed.
                setResult(RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
