package com.renretia.android.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Lets the user crop the picture at "image-path" (a file path or a URI) to the aspect
 * "aspectX" : "aspectY", handing the cropping to uCrop. The cropped picture is saved in the cache
 * and its URI handed back: as the "image_uri" result extra when the caller picks an image
 * ("image-pick" is "true"), else as the "imguri" extra of a local "gallery" broadcast, which the
 * camera screen listens for.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String path = getIntent().getStringExtra("image-path");
        Uri source = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Uri output = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        UCrop.of(source, output)
                .withAspectRatio((float) getIntent().getDoubleExtra("aspectX", 1), (float) getIntent().getDoubleExtra("aspectY", 1))
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            String imageUri = UCrop.getOutput(data).toString();
            if ("true".equals(getIntent().getStringExtra("image-pick"))) {
                setResult(RESULT_OK, new Intent().putExtra("image_uri", imageUri));
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("gallery").putExtra("imguri", imageUri));
            }
        }
        finish();
    }
}
