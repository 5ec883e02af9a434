// Stands in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper): holds the crop view and returns the picked image's uri as it is (no crop frame).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CropImageActivity extends AppCompatActivity {
    /** The request code of the image picker (chooser, camera, gallery). */
    static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens no picker here, unlike the library, which starts one when it is given no image
        // uri.
        CropImageView cropImageView = new CropImageView(this);
        cropImageView.setId(R.id.cropImageView);
        setContentView(cropImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_CHOOSER_REQUEST_CODE) return;
        Uri uri = data != null ? data.getData() : null;
        if (resultCode == Activity.RESULT_OK && uri != null) {
            setResult(Activity.RESULT_OK, new Intent().setData(uri));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
