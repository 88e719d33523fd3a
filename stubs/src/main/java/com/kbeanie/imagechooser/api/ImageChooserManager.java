// Stand-in for kbeanie ImageChooser's ImageChooserManager: opens the gallery through an Android intent and copies the picked image into the app's folder.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageChooserManager {
    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this(activity, null, type, folderName);
    }

    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        this(null, fragment, type, folderName);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type, String folderName) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the gallery; its answer comes back to the given activity or fragment's
     * onActivityResult under the chooser type. A pick has no file yet, so the path is null.
     */
    public String choose() {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener cannot be null");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return null;
    }

    /** A gallery pick keeps no state across recreation, so there is nothing to restore. */
    public void reinitialize(String path) {
    }

    /** Copies the picked image into files/<folder name> and tells the listener, before returning. */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            return;
        }
        if (data == null || data.getData() == null) {
            listener.onError("No image was chosen");
            return;
        }
        Context context = fragment != null ? fragment.getActivity() : activity;
        File folder = new File(context.getFilesDir(), folderName);
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            folder.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            listener.onError(e.toString());
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
    }
}
