/*
 * Lets the user give each cell of a square pattern grid its own picture. Tapping a cell records
 * its index, opens an image picker (code 10), then sends the image to CropActivity (code 11).
 * CropActivity names its output cache file cropped_temp plus the index, and the cell then shows
 * that file. OK moves every existing temp file into files/pattern as cropped plus the index.
 * Cancel deletes all temp files.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.widget.SetPatternView;
import com.talrono.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class SetPatternImageActivity extends Activity {

    SetPatternView patternView;
    /**
     * The cell index carried across the picker and crop results; -1 means no cell is waiting, and
     * every result path resets it.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_pattern);
        patternView = (SetPatternView) findViewById(R.id.pattern);
        patternView.setOnPatternListener(new SetPatternView.SetPatternListener() {
            @Override
            public void onCellClicked(int x, int y) {
                // Indices are numbered row by row in x: with a grid length of 3, x=1 and y=2 give
                // 3*1+2=5. This covers 0 to n*n-1, which matches the loops below.
                selectedIndex = patternView.getGridLength() * x + y;
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                try {
                    startActivityForResult(photoPickerIntent, 10);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SetPatternImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries every possible index, so temp files from cells never chosen are simply
                // skipped.
                for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                    File out = new File(getCacheDir(), "cropped_temp" + i);
                    if (out.exists())
                        out.delete();
                }
                finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cells that have a temp file are copied; other cells keep whatever file
                // files/pattern already holds.
                for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {

                    File source = new File(getCacheDir(), "cropped_temp" + i);
                    File out = new File(getFilesDir() + "/pattern/", "cropped" + i);
                    File outPathTmp = new File(getFilesDir() + "/pattern/");
                    if (!outPathTmp.exists()) {
                        outPathTmp.mkdir();
                    }

                    if (source.exists()) {
                        try {
                            FileUtils.copyFile(source, out);
                            // The temp file is deleted only after a successful copy; after a
                            // failure the cell keeps its old picture and the temp file stays.
                            source.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        patternView.recycleBitmaps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                startCropActivity(data.getData());
            } else {
                selectedIndex = -1;
            }
        } else if (requestCode == 11) {
            handleCropResult(resultCode, data);
        }
    }

    private void startCropActivity(Uri originalUri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("KEY_SOURCE", originalUri);
        // handleCropResult reads getCacheDir()/cropped_temp plus the index, so this name is what
        // links the crop output to the cell.
        intent.putExtra("KEY_OUTPUT_NAME", "cropped_temp" + selectedIndex);
        startActivityForResult(intent, 11);
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // selectedIndex must still hold the tapped cell here, which is why it is reset only
            // after this call.
            patternView.setCellImage(getCacheDir() + "/cropped_temp" + selectedIndex, selectedIndex);
            selectedIndex = -1;
        } else {
            selectedIndex = -1;
        }
    }
}
