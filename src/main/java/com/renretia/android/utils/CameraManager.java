package com.renretia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Holds the one open device camera of the camera screen: opens the back or front camera turned to
 * the display, sets its preview, picture, focus and flash, previews and takes pictures.
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    public enum FLASH_MODES {
        FLASH_MODE_AUTO, FLASH_MODE_ON, FLASH_MODE_OFF
    }

    private static final CameraManager instance = new CameraManager();

    private Camera camera;

    /**
     * Degrees the current camera's pictures must be turned to stand upright on the display.
     */
    private int currentCamRotation;

    public static CameraManager getInstance() {
        return instance;
    }

    private CameraManager() {
    }

    public boolean hasFlashLight(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean hasFrontFacingCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean hasBackFacingCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Releases the open camera and opens the front or back one, its preview turned to the
     * activity's display. Returns null when there is no such camera or it cannot be opened.
     */
    public synchronized Camera open(boolean front, Activity activity) {
        releaseCamera();
        int id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id == -1) {
            return null;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + id + " cannot be opened", e);
            return null;
        }
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        if (front) {
            currentCamRotation = (info.orientation + degrees) % 360;
            // The front preview is mirrored, so it turns the other way.
            camera.setDisplayOrientation((360 - currentCamRotation) % 360);
        } else {
            currentCamRotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(currentCamRotation);
        }
        return camera;
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public int getCurrentCamRotation() {
        return currentCamRotation;
    }

    /**
     * Picks the supported preview size closest in shape to width x height (camera orientation,
     * longer side first), the largest of equal shape.
     */
    public void setPreviewSize(int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closest(parameters.getSupportedPreviewSizes(), (double) width / height);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            apply(parameters);
        }
    }

    /**
     * Picks the largest supported picture size of the preview's shape.
     */
    public void setOptimalImageQuality() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = parameters.getPreviewSize();
        Camera.Size size = closest(parameters.getSupportedPictureSizes(), (double) preview.width / preview.height);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
            apply(parameters);
        }
    }

    private static Camera.Size closest(List<Camera.Size> sizes, double ratio) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            double difference = Math.abs((double) size.width / size.height - ratio);
            double bestDifference = Math.abs((double) best.width / best.height - ratio);
            if (difference < bestDifference - 0.01
                    || (Math.abs(difference - bestDifference) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Single auto focus when autoFocus is true, else continuous focus for pictures, where the
     * camera supports it.
     */
    public void setFocusMode(boolean autoFocus) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = autoFocus ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFocusMode(mode);
            apply(parameters);
        }
    }

    /**
     * JPEG pictures at full quality.
     */
    public void setImageFormatAndQuality() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);
        apply(parameters);
    }

    public void setFlashMode(FLASH_MODES flashMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = flashMode == FLASH_MODES.FLASH_MODE_AUTO ? Camera.Parameters.FLASH_MODE_AUTO
                : flashMode == FLASH_MODES.FLASH_MODE_ON ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            apply(parameters);
        }
    }

    public void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Preview cannot start", e);
        }
    }

    /**
     * Runs one focus pass before a flash picture so that the flash meters the scene; its result is
     * not waited for.
     */
    public void dummyAutoFocusForAWhile() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "Auto focus failed", e);
        }
    }

    /**
     * The callback gets the JPEG data, or null data when there is no open camera or the shot fails.
     */
    public void takePicture(PictureCallback callback) {
        try {
            camera.takePicture(null, null, callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "Picture not taken", e);
            callback.onPictureTaken(null, camera);
        }
    }

    private void apply(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera parameters refused", e);
        }
    }
}
