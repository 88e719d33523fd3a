// Stand-in for croperino's CroperinoFileUtil: the one file the camera writes its photo to.
package com.mikelau.croperino;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class CroperinoFileUtil {
    private static File mFileTemp;

    /** The file is <image name>.jpg in CroperinoConfig's raw directory (the files directory if none). */
    public static void setupDirectory(Context context) {
        File dir = TextUtils.isEmpty(CroperinoConfig.rawDirectory) ? context.getFilesDir() : new File(CroperinoConfig.rawDirectory);
        mFileTemp = new File(dir, CroperinoConfig.imageName + ".jpg");
    }

    /** Creates the camera file (and its directory) when missing; every call gives the same file. */
    public static File newCameraFile() throws IOException {
        mFileTemp.getParentFile().mkdirs();
        mFileTemp.createNewFile();
        return mFileTemp;
    }

    public static File getmFileTemp() {
        return mFileTemp;
    }
}
