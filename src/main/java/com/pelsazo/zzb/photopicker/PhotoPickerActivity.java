/*
 * Loads every image path from MediaStore once, shows their file names in a grid and returns the
 * chosen paths through finishWith, the single exit that sets RESULT_OK. In mode 0 the first tap
 * returns one path; otherwise taps toggle entries in selected and the done view returns them. The
 * camera view, when shown, captures into a new file in the external cache directory and returns
 * that path if the capture succeeds.
 */
package com.pelsazo.zzb.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the device's images (newest first), or takes one with the camera when
 * extra "is_show_camera" is true. extra "select_mode" 0 returns the first tap; 1 collects taps
 * until 完成. The paths come back as RESULT_OK with ArrayList extra "picker_result".
 */
public class PhotoPickerActivity extends AppCompatActivity {
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String KEY_RESULT = "picker_result";
    private static final int REQUEST_CAMERA = 1;

    /**
     * Index-aligned with the grid rows, because the adapter's names are built from it in the same
     * order.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Keeps tap order, and a path appears at most once because a second tap removes it.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Set just before the capture starts and checked in onActivityResult; it stays null if the
     * camera was never opened.
     */
    private File cameraFile;
    private int mode;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Any mode other than 0 behaves as multi-select, since only 0 is tested.
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0);
        boolean showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);

        View camera = findViewById(R.id.picker_camera);
        camera.setVisibility(showCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The millisecond timestamp gives each capture its own file name.
                cameraFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(i, REQUEST_CAMERA);
            }
        });
        done = (TextView) findViewById(R.id.picker_done);
        // Hidden in single mode because a tap already finishes there.
        done.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected this still returns RESULT_OK with an empty list.
                finishWith(selected);
            }
        });

        loadImages();
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        ArrayList<String> names = new ArrayList<>();
        for (String p : paths) {
            names.add(new File(p).getName());
        }
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String p = paths.get(position);
                if (mode == 0) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(p);
                    finishWith(one);
                } else {
                    // remove returns false when p was not selected, so this one call toggles: the
                    // first tap selects, the second deselects.
                    if (!selected.remove(p)) {
                        selected.add(p);
                    }
                    done.setText("完成(" + selected.size() + ")");
                }
            }
        });
    }

    private void loadImages() {
        // DATA is the file path column, and DATE_ADDED DESC puts the newest images first.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves paths empty, and the grid shows no rows.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing file leaves the picker open with nothing returned;
        // exists() catches a RESULT_OK where no file was written.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ArrayList<String> one = new ArrayList<>();
            one.add(cameraFile.getAbsolutePath());
            finishWith(one);
        }
    }
}
