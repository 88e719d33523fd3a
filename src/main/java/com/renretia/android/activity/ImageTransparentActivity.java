/*
 * Opens the Adobe image editor on an image URI passed in the intent extras and routes the edited
 * result into a two-shot flow. The first edited image is stored in StylSharedPrefs and the user
 * sees a prompt dialog. An edit made while a first image is already stored is sent with that
 * stored image to CaptureDetailsActivity. A cancelled edit or an empty result closes the activity,
 * so it only acts as a backdrop behind the editor.
 */
package com.renretia.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.renretia.android.R;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageSaveTask;
import com.renretia.android.utils.Utility;

public class ImageTransparentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor_transparent_activity);

        // The string stays empty only when the intent has no extras. If the extras exist but lack
        // "image_uri", getString returns null instead.
        String imageUri = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            imageUri = getIntent().getExtras().getString("image_uri");
        }
        // The editor writes its result to a new file from ImageSaveTask.getOutputMediaFile, and
        // its tools are limited to the list from Utility.getAvairyFilters.
        Intent imageEditor = new AdobeImageIntent.Builder(this)
                .setData(Uri.parse(imageUri))
                .withOutput(Uri.fromFile(ImageSaveTask.getOutputMediaFile(this)))
                .withToolList(Utility.getAvairyFilters())
                .build();
        // onActivityResult matches this request code 1.
        startActivityForResult(imageEditor, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    imageUri = Uri.parse("file://" + Utility.getRealPathFromURI(imageUri, this));
                    startActivitySoloShot(imageUri, CaptureDetailsActivity.class);
                    return;
                }
            }
            // Cancelled, or no edited image: nothing goes on, so the backdrop closes.
            finish();
        }
    }

    /**
     * Acts only when cls has the simple name of CaptureDetailsActivity, compared without regard to
     * case. The stored first-shot URI decides which step this is. If it is set, this image becomes
     * image 2. If it is not set, this image becomes image 1 and is remembered.
     */
    private void startActivitySoloShot(Uri uri, Class<?> cls) {
        if (this == null) {
            return;
        }
        Log.i("", "startActivity");
        Intent intent = new Intent(this, cls);
        String className = cls.getSimpleName();
        if (className.equalsIgnoreCase(CaptureDetailsActivity.class.getSimpleName())) {
            if (StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                intent.putExtra("key_captured_image2_uri", uri.toString());
                // Both URIs go to the details screen, and this backdrop finishes so Back does not
                // return to it.
                intent.putExtra("key_captured_image1_uri", StylSharedPrefs.getCameraShotFirstImageUri());
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("key_captured_image1_uri", uri.toString());
                // Storing the URI here is what makes the next edited image take the image-2 branch
                // above.
                StylSharedPrefs.setCameraShotFirstImageUri(uri.toString());
                promptUserToTakeSecondImageForSoloShot(uri, cls);
            }
        }
    }

    private void promptUserToTakeSecondImageForSoloShot(Uri uri, Class<?> cls) {
        // The dialog has no title, is full-screen and has a transparent window background, so the
        // inflated layout supplies all of its visible frame.
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog).create();

        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Non-cancelable, so Back or an outside touch cannot dismiss it; only the two buttons
        // close it.
        dialogBuilder.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.dialog_prompt_user_for_take_second_image, null);

        dialogBuilder.setView(view);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txtOk:
                        dialogBuilder.dismiss();
                        break;
                    case R.id.txtCancel:
                        dialogBuilder.dismiss();
                        break;
                }
                // Either answer closes the backdrop.
                finish();
            }
        };
        view.findViewById(R.id.txtOk).setOnClickListener(clickListener);
        view.findViewById(R.id.txtCancel).setOnClickListener(clickListener);
        dialogBuilder.show();
    }
}
