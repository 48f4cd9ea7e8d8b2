/*
 * Lets the user get one picture, either from a camera app or from the gallery, through a bottom
 * panel built in code. onCreate reads the target file name, shows the panel, and each source
 * button starts a request with its own code. onActivityResult then writes the returned picture
 * into the cache folder under that name and hands back its file URI. The fileName field carries
 * the name between those two steps. readPictureDegree is a static helper that stands apart from
 * this flow.
 */
package com.miverex.mood.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miverex.camerapicker.PickPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen shown as a panel at the bottom with "take photo", "choose from album" and "cancel".
 * The picture is written to the app's cache folder under the name given in extra "FILE_NAME",
 * and the screen finishes with result code 5 and that file's URI as the result data.
 * Cancel, a tap outside the panel, or a failed pick finishes without a result.
 */
public class SelectPicPopupWindow extends Activity {

    /**
     * Success is reported with this custom code rather than RESULT_OK, so callers must check for
     * 5.
     */
    private static final int RESULT_PICTURE = 5;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Set once in onCreate and read again in onActivityResult to build the output file.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = getIntent().getStringExtra("FILE_NAME");
        if (fileName == null) {
            // Without the extra, every picture lands in the same cache file, so two callers that
            // pass no name overwrite each other's picture.
            fileName = "photo.png";
        }

        FrameLayout root = new FrameLayout(this);
        // Half-transparent black backdrop; a tap on it, outside the panel, finishes the screen
        // with no result.
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel consumes taps on its own blank area, so they don't reach the root's
        // listener and close the screen.
        panel.setClickable(true);
        panel.addView(button("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_OUTPUT is given, so the camera returns only a small bitmap inside the
                // result's extras, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        }));
        panel.addView(button("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        }));
        panel.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        // Full width, wrapped height, pinned to the bottom edge of the full-screen root.
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /**
     * Builds one full-width button with the given label and click handler.
     */
    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty result ends the screen without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // Both sources write to the same path, and an existing file of that name is overwritten.
        File file = new File(getCacheDir(), fileName);
        // Becomes true only once bytes have been written; an exception or missing data leaves it
        // false, and the screen then closes with no result.
        boolean saved = false;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI the camera hands back its picture in extra "data".
                Bundle extras = data.getExtras();
                Object photo = extras == null ? null : extras.get("data");
                if (photo instanceof Bitmap) {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        ((Bitmap) photo).compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        // Closed in finally so the file stream is released even if writing fails.
                        out.close();
                    }
                    saved = true;
                }
            } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
                // The gallery returns a content URI, which is opened through the resolver;
                // PickPicActivity.copy writes that stream into the cache file.
                InputStream in = getContentResolver().openInputStream(data.getData());
                if (in != null) {
                    PickPicActivity.copy(in, file);
                    saved = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (saved) {
            Intent result = new Intent();
            result.setData(Uri.fromFile(file));
            setResult(RESULT_PICTURE, result);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Rotation recorded in the picture's EXIF data: 0, 90, 180 or 270 degrees (0 when the file
     * has none or can't be read).
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; flipped or transposed orientations fall
            // through to 0, like ORIENTATION_NORMAL.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
