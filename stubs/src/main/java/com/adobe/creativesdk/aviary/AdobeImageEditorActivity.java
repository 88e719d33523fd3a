// Stand-in for the Adobe image editor, a host program: it hands the picture back unedited, copied to the output Uri, as its RESULT_OK data (needs its <activity> entry in the manifest).
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class AdobeImageEditorActivity extends Activity {

    /** Without an output, or when the copy fails, the result is the picture's own Uri. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri picture = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(AdobeImageIntent.EXTRA_OUTPUT);
        Uri result = picture;
        if (picture != null && output != null) {
            try (InputStream in = getContentResolver().openInputStream(picture);
                 OutputStream out = getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
                result = output;
            } catch (Exception e) {
                Log.w("AdobeImageEditor", "picture not copied to " + output, e);
            }
        }
        setResult(result != null ? RESULT_OK : RESULT_CANCELED, new Intent().setData(result));
        finish();
    }
}
