/*
 * Writes a Bitmap to a new file in the app's cache directory on a background thread and reports
 * the file's Uri to a SaveBitmapListenrer. onPreExecute builds a ProgressDialog on the UI thread.
 * doInBackground picks a file with getOutputMediaFile and compresses the bitmap into it.
 * onPostExecute dismisses the dialog and calls the listener only when a Uri came back. Because the
 * listener is read only in onPostExecute, setImageSavedListenrer must be called before the task
 * finishes.
 */
package com.renretia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renretia.android.callbacks.SaveBitmapListenrer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaveTask extends AsyncTask<Void,Void,Uri> {
    private final String TAG=getClass().getName();
    private Context context;
    private Bitmap bitmap;
    private SaveBitmapListenrer savedListenrer;
    private com.renretia.android.utils.ProgressDialog progressDilog;
    private String dialogMessage;
    private Uri uri;
    /**
     * Without a message, the dialog is still built in onPreExecute but is never shown.
     */
    public ImageSaveTask(Bitmap bitmap, Context context){
        this.context=context;
        this.bitmap=bitmap;
    }
    public ImageSaveTask(Bitmap bitmap, Context context,String dialogMessage){
        this.context=context;
        this.bitmap=bitmap;
        this.dialogMessage=dialogMessage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The fallback text goes only into the constructed dialog, because show() below runs only
        // when a message was given.
        progressDilog=new com.renretia.android.utils.ProgressDialog(context,(dialogMessage!=null)?dialogMessage:"Processing image...");
        progressDilog.setCancelable(false);
        try {
            if(dialogMessage!=null) {
                progressDilog.show();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected Uri doInBackground(Void... params) {
        // Returning null here, or after a write error below, makes onPostExecute skip the
        // listener.
        File mediaStorageDir = getOutputMediaFile(context);
        if (mediaStorageDir == null){
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return null;
        }
        uri = Uri.fromFile(mediaStorageDir);
        Log.e("Path is ",uri.toString());

        try {
            FileOutputStream fos = new FileOutputStream(mediaStorageDir);
            // Quality 100 is the highest setting, and the stream is closed before the Uri is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return uri;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        try {
            if(progressDilog!=null&&progressDilog.isShowing()) {
                progressDilog.dismiss();
                progressDilog=null;
            }
        }catch (Exception e) {
          e.printStackTrace();
        }
        if(savedListenrer!=null){
            if(uri!=null)
                savedListenrer.onBitmapSaved(uri);
        }
    }
    public void setImageSavedListenrer(SaveBitmapListenrer savedListenrer){
            this.savedListenrer=savedListenrer;
    }


    /**
     * Prefers the external cache directory and falls back to the internal cache when
     * getExternalCacheDir returns null, as it does when external storage is unavailable.
     */
    public static String getCachePath(Context context) {
        File file = context.getExternalCacheDir();
        if (file != null) {
            return context.getExternalCacheDir().toString();
        }
        return context.getCacheDir().toString();
    }
    public static File getOutputMediaFile(Context ctx) {
        String path = getCachePath(ctx) + "/Files";
        File dir = new File(path);
        // Create the storage directory if it does not exist
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        // Appending the millisecond clock keeps names distinct, since two saves in the same minute
        // share the formatted prefix but differ in this suffix.
        timeStamp += "-"+System.currentTimeMillis();
        return new File(dir.getPath() + File.separator + "MI_" + timeStamp + ".jpg");


    }
}
