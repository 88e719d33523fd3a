/*
 * Drives a camera screen that previews, times, captures and post-processes photos, then feeds each
 * result into a before/after comparison flow or a single-shot flow. Camera work runs in
 * CamBackgroundTask on the CameraManager singleton, and most view changes are posted back to the
 * main thread. A captured frame goes from the PictureCallback, through a volatile flag, to the
 * task, then to a cached file, a saved copy and the editor opened by startAviaryActivity. The
 * editor's result returns in onActivityResult and opens CaptureDetailsActivity. Gallery picks take
 * a parallel path through ImageChooserManager, UCrop and the same editor, StylSharedPrefs holds
 * the comparison mode and the first shot's URI across screens, and the camera opens only once
 * permissions are held.
 */
package com.renretia.android.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.threads.MediaProcessorThread;
import com.renretia.android.R;
import com.renretia.android.activity.CaptureDetailsActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.callbacks.SaveBitmapListenrer;
import com.renretia.android.cropimage.CropImage;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.CameraManager;
import com.renretia.android.utils.CameraManager.FLASH_MODES;
import com.renretia.android.utils.CameraUtility;
import com.renretia.android.utils.ImageSaveTask;
import com.renretia.android.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The fragment is its own click listener, surface callback, image-chooser listener and permission
 * callback receiver, so each entry point below dispatches on the view, the request code or state
 * fields rather than on separate listener objects.
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback, ImageChooserListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final String TAG = CameraFragment.class.getName();
    public static final String KEY_IMAGE_URI = "image_uri";
    /**
     * Boolean argument read in initializeViews; when true, the left toolbar button pops the back
     * stack instead of only showing the navigation icon.
     */
    public static final String INTENT_KEY_IS_ADDEDD_TO_BACKSTACK = "is_added_to_backstack";

    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Request code shared by the permission request and the grant and deny callbacks, which ignore
     * results carrying any other code.
     */
    private static final int REQUEST_CODE_CAMERA_AND_GALLERY = 99;
    /**
     * Added to elapsedCameraTime on every tick of the countdown timer, which fires once per 1000
     * ms.
     */
    private static final int ONE_MILLISECOND = 1000;
    /**
     * Request code for the image editor; onActivityResult routes results carrying it into the solo
     * or comparison hand-off.
     */
    public static final int INTENT_CODE_AVAIRY_ACTIVITY = 1;

    private TextView txtFlashStatus, txtCameraTimer, solo_shot_text, comparision_shot_text, txtClickType;
    private ImageView imgGalleryImage;
    private Drawable flashAuto, flashOn, flashOff;
    private Switch comparisonSwitch;
    private ImageButton switchCam, imgBack;
    private RelativeLayout comparisonLayout;
    private LinearLayout timerView;
    private SurfaceView cameraView;
    private ImageView imgbtnCapture;
    private ProgressBar progressBar;

    /**
     * isOpenCamera gates every camera open and capture, and becomes true only after all three
     * permissions are held.
     */
    private boolean hasFlash, isOpenCamera = false;
    /**
     * 0 selects the back camera and 1 the front one, because OPEN_CAMERA passes currentCamType ==
     * 1 as the open-front flag; the SWITCH_CAMERA task flips it on the background thread.
     */
    private int currentCamType = 0;
    private Timer cameraTimer;
    private CameraManager camManager;
    /**
     * Applied to the hardware only while the back camera is active; see setFlash.
     */
    private FLASH_MODES flashCurrentState = FLASH_MODES.FLASH_MODE_OFF;
    private SurfaceHolder holder;
    /**
     * Static, so the path set in setViews is shared by every instance; CROPPED_IMAGE is built from
     * it.
     */
    private static String cachePATH;
    /**
     * Handed from the picture callback to the IMAGE_CAPTURE task, cleared when the processed frame
     * is invalid, and cleared again after onPostExecute reads it.
     */
    private byte[] imageData;
    /**
     * Handshake between the camera's callback thread and the IMAGE_CAPTURE worker: the callback
     * sets it, and the worker polls it and resets it to false so that the next capture waits
     * again. Being volatile makes the callback's write visible to the polling thread.
     */
    private volatile boolean isImageCallbackSuccess = false;
    private boolean isCamSwitchingEnabled = false;
    /**
     * Fixed file path, the cache directory plus the app name, which processCapturedImage writes
     * each shot to and setBitmap later decodes, so every capture overwrites the previous one.
     */
    private String CROPPED_IMAGE = null;
    /**
     * Countdown length in milliseconds chosen in the timer dialog; 0 means no delay.
     */
    private int TIMEOUT = 0;
    private int elapsedCameraTime = 0;
    private RadioButton radioBtnTimer;
    /**
     * Id of the radio button last confirmed in the timer dialog, or -1 when none is remembered; it
     * preselects that option when the dialog reopens.
     */
    private int selectedId = -1;
    /**
     * chooserType and filePath are kept so that reinitializeImageChooser can rebuild the chooser
     * when a result arrives after imageChooserManager was lost.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    private String filePath;
    /**
     * Rotation read at the moment the capture button is pressed, so a countdown does not change
     * the orientation passed to processCapturedImage.
     */
    private int mCurrentCamRotation = 0;

    /**
     * Prefers the external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null.
     */
    public static String getCachePath(Context mCtx) {
        return mCtx.getExternalCacheDir() != null ? mCtx.getExternalCacheDir().toString() : mCtx.getCacheDir().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_camera, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for local "gallery" broadcasts handled by receiver; onDestroy unregisters the
        // same instance, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("gallery"));
        // Views are bound before the permission check because both branches, and the later grant
        // callback, rely on them being set.
        initializeViews(Objects.requireNonNull(getView()));
        // All three permissions are required together. If any is missing, the rationale dialog is
        // shown and the camera stays closed until onPermissionsGranted runs.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isOpenCamera = true;
            setViews();
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_CAMERA_AND_GALLERY, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale(R.string.allow_setting_camera_and_gallery).setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.AlertDialogCustom).build());
            isOpenCamera = false;
        }
    }

    private void initializeViews(View view) {
        flashOn = getResources().getDrawable(R.drawable.ic_flash_on);
        flashOff = getResources().getDrawable(R.drawable.ic_flash_off);
        flashAuto = getResources().getDrawable(R.drawable.ic_flash_auto);
        txtClickType = view.findViewById(R.id.txt_ClickType);
        progressBar = view.findViewById(R.id.progressBar);
        // The comparison switch, the camera-switch button, the comparison layout, the back button
        // and the shot labels are looked up through the activity rather than this fragment's view,
        // which is why onResume reconfigures them on every return.
        comparisonSwitch = activity.findViewById(R.id.mSwitch);
        switchCam = activity.findViewById(R.id.imgbtnRight);
        comparisonLayout = getActivity().findViewById(R.id.comaprisonlayout);
        timerView = view.findViewById(R.id.timerView);
        imgGalleryImage = view.findViewById(R.id.imgGalleryImage);
        txtCameraTimer = view.findViewById(R.id.txt_timer);
        cameraView = view.findViewById(R.id.recSurface);
        imgBack = getActivity().findViewById(R.id.imgbtnLeft);
        imgbtnCapture = view.findViewById(R.id.imgbtn_capture);
        txtFlashStatus = view.findViewById(R.id.txt_flashStatus);
        solo_shot_text = getActivity().findViewById(R.id.solo_shot_text);
        comparision_shot_text = getActivity().findViewById(R.id.comparision_shot_text);
        // Sizes the placeholder view as a 3:4 box from the first screen dimension using integer
        // math. For 1080, 1080 / 3 * 4 gives 360 * 4 = 1440, and because the division truncates
        // first, 1081 also yields 1440.
        int height = CameraUtility.getScreenDimensions(activity)[0];
        view.findViewById(R.id.camera_dummy_view).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 3 * 4));
        comparisonLayout.setVisibility(View.VISIBLE);
        txtHeader.setVisibility(View.GONE);
        // Registering as the surface callback is what triggers camera opening in surfaceCreated
        // and camera release in surfaceDestroyed.
        holder = cameraView.getHolder();
        holder.addCallback(this);
        // Only a fragment opened with the back-stack flag gets a click handler on the left button;
        // otherwise the button just shows the navigation icon.
        if (getArguments() != null && getArguments().getBoolean(INTENT_KEY_IS_ADDEDD_TO_BACKSTACK)) {
            imgBack.setOnClickListener(this);
            imgBack.setImageResource(R.drawable.ic_back_white);
        } else {
            imgBack.setImageResource(R.drawable.ic_nav_ap_white);
        }
    }

    /**
     * Runs only once permissions are granted, from onActivityCreated or onPermissionsGranted. It
     * wires the camera controls, fixes the output path and decides which controls this device
     * offers.
     */
    private void setViews() {
        camManager = CameraManager.getInstance();
        timerView.setOnClickListener(this);
        txtFlashStatus.setOnClickListener(this);
        imgbtnCapture.setOnClickListener(this);
        imgGalleryImage.setOnClickListener(this);
        cachePATH = CameraFragment.getCachePath(activity);
        CROPPED_IMAGE = CameraFragment.cachePATH + File.separator + getString(R.string.app_name_actual);
        hasFlash = camManager.hasFlashLight(activity);
        // Devices without a flash lose the flash control entirely, so that control never triggers
        // changeFlash or setFlash.
        if (!hasFlash) {
            txtFlashStatus.setVisibility(View.GONE);
        } else {
            setFlash();
            txtFlashStatus.setOnClickListener(this);
        }
        // Switching needs both a front and a back camera; with only one of them, the switch button
        // is hidden.
        isCamSwitchingEnabled = camManager.hasFrontFacingCamera() && camManager.hasBackFacingCamera();
        if (isCamSwitchingEnabled) {
            switchCam.setOnClickListener(this);
        } else {
            switchCam.setVisibility(View.GONE);
        }
        setImageMode();
        // The thumbnail query reads the media store and decodes a bitmap, so it runs on its own
        // thread; setLastImageFromGallery posts its result back to the UI thread.
        if (isOpenCamera) {
            featchImageInBackground();
        }
    }

    private void featchImageInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setLastImageFromGallery();
            }
        }).start();
    }

    /**
     * Turning comparison on or off always clears the stored first-shot URI, so toggling
     * mid-sequence restarts the pair. With comparison on, the label shows the first-shot text.
     */
    private void setImageMode() {
        comparisonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (activity == null) return;
                    StylSharedPrefs.setComparisonShotEnabled(true);
                    StylSharedPrefs.setCameraShotFirstImageUri(null);
                    txtClickType.setVisibility(View.VISIBLE);
                    txtClickType.setText(getString(R.string.shot_a));
                } else {
                    StylSharedPrefs.setComparisonShotEnabled(false);
                    StylSharedPrefs.setCameraShotFirstImageUri(null);
                    txtClickType.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Updates the flash label and icon, then pushes the mode to the camera. Nothing happens while
     * the front camera is active (currentCamType 1), so the label and the hardware keep their last
     * back-camera state.
     */
    private void setFlash() {
        if (currentCamType == 0) {
            if (flashCurrentState == FLASH_MODES.FLASH_MODE_AUTO) {
                txtFlashStatus.setText(getString(R.string.auto));
                txtFlashStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, flashAuto, null);
            } else if (flashCurrentState == FLASH_MODES.FLASH_MODE_ON) {
                txtFlashStatus.setText(getString(R.string.on));
                txtFlashStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, flashOn, null);
            } else if (flashCurrentState == FLASH_MODES.FLASH_MODE_OFF) {
                txtFlashStatus.setText(getString(R.string.off));
                txtFlashStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, flashOff, null);
            }
            camManager.setFlashMode(flashCurrentState);
        }
    }

    /**
     * Dispatches every click source by identity comparison with the bound views.
     */
    @Override
    public void onClick(View view) {
        if (view == imgGalleryImage) {
            pickImageFromGallery();
        } else if (view == imgBack) {
            // The back button pops this fragment and restores the activity's navigation handler. A
            // host that is not a HomeActivity throws a ClassCastException, which is caught here.
            try {
                activity.getSupportFragmentManager().popBackStack();
                ((HomeActivity) activity).setNavigationListenrer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == txtFlashStatus) {
            changeFlash();
            setFlash();
        } else if (view == timerView) {
            // The timer control stays unclickable until the dialog's confirm or cancel button
            // restores it, which prevents a second dialog from opening.
            timerView.setClickable(false);
            showTimerDialog();
        } else if (view == imgbtnCapture) {
            if (Utility.checkIfSdCardPresent()) {
                mCurrentCamRotation = CameraManager.getInstance().getCurrentCamRotation();
                // A label starting with "OFF" means no countdown, so the shot is taken at once and
                // the method returns. Any other label, such as "5s", falls through to start the
                // countdown.
                if (txtCameraTimer.getText().toString().startsWith("OFF"))
                   {
                       imgbtnCapture.setAlpha((float) 1.0);
                       takePicture();
                       return;
                   }
            } else Utility.showToast(activity, "SD card not present.");
            // Reached for any label other than the "OFF" prefix, and also after the missing-card
            // toast; the countdown checks for the card again before shooting.
            setCameraTimerAndroid();
        } else if (view == switchCam || view == imgBttnRight) {

            try {
                // Leaving the front camera (1) restores the flash control to full opacity. Leaving
                // the back camera dims it and resets the mode to AUTO, and setFlash runs while
                // currentCamType is still 0, so AUTO is applied to the back camera before the
                // switch.
                if (currentCamType == 1) {
                    txtFlashStatus.setEnabled(true);
                    txtFlashStatus.setAlpha((float) 1);

                } else {
                    txtFlashStatus.setEnabled(true);
                    txtFlashStatus.setAlpha((float) 0.4);
                    flashCurrentState = FLASH_MODES.FLASH_MODE_AUTO;
                    setFlash();
                }
                // Re-enabled in the task's onPostExecute; the camera type itself is flipped inside
                // the task.
                switchCam.setClickable(false);
                new CamBackgroundTask(RequestType.SWITCH_CAMERA, getString(R.string.switch_camera)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires once the preview surface exists. The camera is opened here only if permissions were
     * already granted; otherwise onPermissionsGranted opens it later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (isOpenCamera)
                new CamBackgroundTask(RequestType.OPEN_CAMERA, getString(R.string.initializing_camera)).execute();
            // Runs even without permissions, so the shot labels and the switch are restored
            // whenever the surface is recreated.
            checkCameraState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when no first comparison shot is pending: both shot labels and the switch are
     * shown again, and the stored comparison flag is synced to the switch. The checked branch also
     * restores the clickability that disableSwitch may have removed.
     */
    private void checkCameraState() {
        try {
            if (StylSharedPrefs.getCameraShotFirstImageUri() == null) {
                if (comparisonSwitch.isChecked()) {
                    soloShotTextVisible();
                    comparisonShotTextVisible();
                    comparisonSwitch.setVisibility(View.VISIBLE);
                    comparisonSwitch.setClickable(true);
                    StylSharedPrefs.setComparisonShotEnabled(true);

                } else {
                    soloShotTextVisible();
                    comparisonShotTextVisible();
                    comparisonSwitch.setVisibility(View.VISIBLE);
                    StylSharedPrefs.setComparisonShotEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing the camera when the surface goes away frees it for the next OPEN_CAMERA task when
     * the surface comes back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camManager.releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

    }

    //Set appropriate camera properties
    private void setCameraProperties() {
        // Runs on the CamBackgroundTask worker after a successful open. The display's height is
        // passed as the preview width and its width as the preview height, so a 1080 x 1920
        // portrait screen requests 1920 x 1080. Quality, focus and format are then set before the
        // preview starts on the shared holder.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.heightPixels, height = mDisplayMetrics.widthPixels;
        camManager.setPreviewSize(width, height);
        camManager.setOptimalImageQuality();
        camManager.setFocusMode(false);
        camManager.setImageFormatAndQuality();
        camManager.startPreview(holder);
    }

    //Re-enable all views
    private void setEnabled() {
        // Called from the picture callback, so the controls return as soon as the frame arrives,
        // before it is processed. The flash control is re-enabled only for a back camera that has
        // a flash.
        imgbtnCapture.setEnabled(true);
        imgbtnCapture.setAlpha((float) 1.0);
        if (isCamSwitchingEnabled) {
            switchCam.setEnabled(true);
        }
        cameraView.setEnabled(true);
        if (hasFlash && currentCamType == 0) txtFlashStatus.setEnabled(true);
    }

    //change flash on each click.
    private void changeFlash() {
        // Cycles AUTO, ON, OFF and back to AUTO on each press, and ignores presses while the front
        // camera is active; setFlash must follow to show and apply the new state.
        if (currentCamType == 0) {
            if (flashCurrentState == FLASH_MODES.FLASH_MODE_AUTO) {
                flashCurrentState = FLASH_MODES.FLASH_MODE_ON;
            } else if (flashCurrentState == FLASH_MODES.FLASH_MODE_ON) {
                flashCurrentState = FLASH_MODES.FLASH_MODE_OFF;
            } else if (flashCurrentState == FLASH_MODES.FLASH_MODE_OFF) {
                flashCurrentState = FLASH_MODES.FLASH_MODE_AUTO;
            }

        }
    }

    //call next activity after image is taken
    void setBitmap(final String cachePath) {

        // Runs on a worker thread started by the IMAGE_CAPTURE task, and a null path does nothing.
        // The view work is posted because it must run on the UI thread.
        if (cachePath != null) {

            if (Uri.parse(cachePath) == null || activity == null) {
                Utility.showToast(activity, "Error in saving image.Please check memory card and other options availability");
                return;
            }


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // Clearing the remembered timer option means the next timer dialog opens with
                    // no option preselected, and onResume no longer copies its label.
                    selectedId = -1;
                    // The processed shot is decoded from the cache file, shown as the gallery
                    // thumbnail, then saved through ImageSaveTask; only a non-null saved URI opens
                    // the editor.
                    Bitmap selectedImage = BitmapFactory.decodeFile(cachePath);
                    imgGalleryImage.setImageBitmap(selectedImage);
                    final ImageSaveTask task = new ImageSaveTask(selectedImage, activity, "Saving image...");
                    task.setImageSavedListenrer(new SaveBitmapListenrer() {
                        @Override
                        public void onBitmapSaved(Uri uri) {
                            if (uri != null) {
                                startAviaryActivity(uri);
                            }
                        }
                    });
                    task.execute();
                }
            });

        }
    }

    /**
     * Overloads Fragment.startActivity(Intent), which it calls last, after syncing the comparison
     * preference to the switch. For CaptureDetailsActivity, the URI goes under the second-image
     * key only when comparison is on and a first shot is stored; otherwise it goes under the
     * first-image key. Any other target, such as CropImage, gets the path plus crop extras with
     * aspectY = height * 3 / width, so a 1080 x 1920 screen gives 1920 * 3 / 1080 ≈ 5.33 against
     * an aspectX of 3.0.
     */
    private void startActivity(Uri cachePath, Class<?> className) {

        if (activity == null) return;
        Log.i(TAG, "startActivity");
        if (comparisonSwitch.isChecked())
            StylSharedPrefs.setComparisonShotEnabled(true);
        else
            StylSharedPrefs.setComparisonShotEnabled(false);
        Intent intent = new Intent(activity, className);
        if (className.getSimpleName().equalsIgnoreCase(CaptureDetailsActivity.class.getSimpleName())) {
            if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                intent.putExtra("key_captured_image2_uri", cachePath.toString());
            } else {
                intent.putExtra("key_captured_image1_uri", cachePath.toString());
            }
        } else {
            intent.putExtra("image-path", cachePath.toString());
            intent.putExtra("scale", true);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double aspectRatio = displayMetrics.heightPixels * 3.00 / displayMetrics.widthPixels;
            intent.putExtra("aspectX", 3.0);
            intent.putExtra("aspectY", aspectRatio);
        }
        startActivity(intent);
    }

    /**
     * Handles the single-camera comparison sequence. If a first shot is already stored, both URIs
     * are sent and CaptureDetailsActivity starts. Otherwise this shot becomes the stored first one
     * and the user is asked about a second shot. Target classes other than CaptureDetailsActivity
     * are ignored.
     */
    private void startActivitySoloShot(Uri cachePath, Class<?> className) {

        if (activity == null) return;
        Log.i(TAG, "startActivity");

        Intent intent = new Intent(activity, className);
        if (className.getSimpleName().equalsIgnoreCase(CaptureDetailsActivity.class.getSimpleName())) {
            if (StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                intent.putExtra("key_captured_image2_uri", cachePath.toString());
                intent.putExtra("key_captured_image1_uri", StylSharedPrefs.getCameraShotFirstImageUri());
                startActivity(intent);
            } else {
                intent.putExtra("key_captured_image1_uri", cachePath.toString());
                StylSharedPrefs.setCameraShotFirstImageUri(cachePath.toString());
                promptUserToTakeSecondImageForSoloShot(cachePath, className);
            }
        }
    }


    /**
     * Full-screen, non-cancelable prompt. OK keeps the stored URI and leaves the user on the
     * camera, so the next capture arrives with a first shot present and completes the pair. Cancel
     * opens CaptureDetailsActivity with only this image, through the startActivity overload.
     */
    private void promptUserToTakeSecondImageForSoloShot(Uri mCapturedImageUri, Class<?> className) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_prompt_user_for_take_second_image, null);
        dialog.setView(view);
        view.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, className);
                intent.putExtra("key_captured_image1_uri", mCapturedImageUri.toString());
                StylSharedPrefs.setCameraShotFirstImageUri(mCapturedImageUri.toString());
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(mCapturedImageUri, className);
            }
        });
        dialog.show();
    }

    //show timer dialog
    private void showTimerDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        dialog.setView(view);
        // Reopening restores the last confirmed choice, which requires that id to exist in the
        // freshly inflated layout.
        if (selectedId != -1) {
            radioBtnTimer = view.findViewById(selectedId);
            radioBtnTimer.setChecked(true);
        }
        final RadioGroup radioGroupTimer = view.findViewById(R.id.radioGroup_Timer);
        TextView timePickButton = view.findViewById(R.id.timePick_button);
        TextView timePickCancelButton = view.findViewById(R.id.timePick_buttonCancel);
        timePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog != null) {
                    selectedId = radioGroupTimer.getCheckedRadioButtonId();
                    radioBtnTimer = dialog.findViewById(selectedId);
                    // A label containing "second" is parsed as a number of seconds: "5 second"
                    // becomes "5", TIMEOUT becomes 5000 and the label reads "5s". Any other option
                    // sets TIMEOUT to 0 and copies its own label, which the capture click then
                    // checks for the "OFF" prefix. elapsedCameraTime is reset in both cases, so a
                    // new countdown starts from zero.
                    String selectedText = radioBtnTimer.getText().toString();
                    if (selectedText.contains("second")) {
                        String set_value = selectedText.replace(" second", "");
                        TIMEOUT = Integer.parseInt(set_value) * 1000;
                        elapsedCameraTime = 0;
                        txtCameraTimer.setText(set_value + "s");
                        timerView.setVisibility(View.VISIBLE);
                    } else {
                        TIMEOUT = 0;
                        elapsedCameraTime = 0;
                        txtCameraTimer.setText(radioBtnTimer.getText().toString());
                    }
                    timerView.setClickable(true);
                    dialog.dismiss();
                }
            }
        });
        timePickCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    // Cancel only re-enables the timer control that onClick left unclickable.
                    timerView.setClickable(true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    //CAMERA TIMER (ANDROID)
    private void setCameraTimerAndroid() {
        // At most one countdown runs, because the null check skips presses while a Timer exists.
        // The task ticks every 1000 ms starting immediately and adds 1000 to elapsedCameraTime on
        // each tick. With TIMEOUT 3000, the first three ticks show 2s, 1s and 0s; the fourth finds
        // 4000 > 3000, restores the controls and takes the picture, about three seconds after the
        // press.
        if (activity == null) return;
        if (cameraTimer == null) {
            cameraTimer = new Timer();
            cameraTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The capture and timer controls stay locked for the whole countdown; the
                    // alpha change is posted because it has to run on the UI thread.
                    timerView.setClickable(false);
                    imgbtnCapture.setClickable(false);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgbtnCapture.setAlpha((float) 0.4);
                            }
                        });
                    }
                    elapsedCameraTime += ONE_MILLISECOND;
                    if (elapsedCameraTime <= TIMEOUT) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchCam.setClickable(false);
                                    txtFlashStatus.setClickable(false);
                                    switchCam.setAlpha((float) 0.4);
                                    txtFlashStatus.setAlpha((float) 0.4);
                                    txtCameraTimer.setText((TIMEOUT - elapsedCameraTime) / 1000 + "s");
                                    // At "0s" the timer control becomes clickable again one tick
                                    // before the shot. onResume also uses the "0" prefix to reset
                                    // an interrupted countdown to OFF.
                                    if (txtCameraTimer.getText().toString().startsWith("0")) {
                                        timerView.setClickable(true);
                                    }
                                }
                            });
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchCam.setClickable(true);
                                    txtFlashStatus.setClickable(true);
                                    imgbtnCapture.setClickable(true);
                                    timerView.setClickable(true);
                                    imgbtnCapture.setAlpha((float) 1.0);
                                    switchCam.setAlpha((float) 1.0);
                                    txtFlashStatus.setAlpha((float) 1.0);
                                    // Clearing the field lets the next capture press start a fresh
                                    // Timer.
                                    if (cameraTimer != null) {
                                        cameraTimer.cancel();
                                        cameraTimer = null;
                                    }
                                    checkCardAndTakePicture();
                                }
                            });
                        }
                        // Cancels this task so that no further ticks run, even before the posted
                        // runnable cancels the Timer itself.
                        cancel();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Used at the end of a countdown, so a card removed during the wait is still caught before
     * shooting.
     */
    private void checkCardAndTakePicture() {
        if (Utility.checkIfSdCardPresent()) takePicture();
        else Utility.showToast(activity, "SD card not present.");
    }

    //take picture
    void takePicture() {
        Log.d(TAG, "onClick() : Image capture button is clicked for capturing the image");
        // With the back camera, a flash present and the mode not OFF, a focus pass runs first. The
        // IMAGE_CAPTURE task starts before camManager.takePicture, so it is already waiting on
        // isImageCallbackSuccess when the callback fires. Nothing is captured while isOpenCamera
        // is false.
        if (hasFlash && currentCamType == 0 && flashCurrentState != FLASH_MODES.FLASH_MODE_OFF) {
            camManager.dummyAutoFocusForAWhile();
        }
        if (isOpenCamera) {
            new CamBackgroundTask(RequestType.IMAGE_CAPTURE, getString(R.string.processing_image)).execute();
            camManager.takePicture(mPicture);
        }
    }

    //called by the camera once the captured picture data is available
    private PictureCallback mPicture = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Null data (a failed shot) also ends the IMAGE_CAPTURE task's wait, which then
                // reports that no image was captured.
                imageData = data;
                // Setting the flag after imageData matters: a volatile write makes the earlier
                // write visible to the worker, which reads imageData right after it sees the flag.
                isImageCallbackSuccess = true;

                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The controls come back on the UI thread, and the capture button's alpha
                        // is reset there too.
                        setEnabled();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Pausing mid-countdown stops the timer and unlocks the controls but leaves the label as it
     * was; onResume resets it to OFF when it reads as "0…".
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraTimer != null) {
            cameraTimer.cancel();
            cameraTimer = null;
            enableViews(true);
            imgbtnCapture.setAlpha((float) 1.0);
        }
    }

    /**
     * Hides the feed refresh icon and binds the right toolbar button to this fragment, which
     * onClick treats like the camera-switch button. The toolbar adjustment is posted to a Handler
     * on the calling thread's looper and is skipped if the activity is gone. Its top padding is
     * half the status bar height, for example 24 px for a 48 px bar.
     */
    @Override
    public void onRefresh() {
        try {
            if (getActivity().findViewById(R.id.imgRefreshFeed) != null)
                getActivity().findViewById(R.id.imgRefreshFeed).setVisibility(View.GONE);
            if (getActivity() != null) {
                imgBttnRight.setVisibility(View.VISIBLE);
                imgBttnRight.setOnClickListener(this);
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isDestroyed()) {
                        ((HomeActivity) activity).setStatusBarColorNoOverLap();
                        ((HomeActivity) activity).toolbar.setPadding(0, getStatusBarHeight() / 2, 0, 0);
                        ((HomeActivity) activity).toolbar.requestLayout();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name, and returns 0 when the lookup
     * gives no resource id.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Toggles clickability only; enabled state and alpha are left unchanged.
     */
    private void enableViews(boolean enabled) {
        switchCam.setClickable(enabled);
        txtFlashStatus.setClickable(enabled);
        imgbtnCapture.setClickable(enabled);
    }

    /**
     * Used while the second comparison shot is pending. Clicks are turned off and move events are
     * consumed by returning true, so the switch cannot be dragged over; other events pass through.
     * onResume clears this listener when comparison is off, and checkCameraState restores
     * clicking.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void disableSwitch() {
        comparisonSwitch.setClickable(false);
        comparisonSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        });

    }

    /**
     * The four label helpers catch any exception, so callers keep going when the activity's layout
     * has no such labels.
     */
    private void soloShotTextHide() {
        try {
            solo_shot_text.setVisibility(View.INVISIBLE);

        } catch (Exception e) {

        }
    }

    private void soloShotTextVisible() {
        try {
            solo_shot_text.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
    }


    private void comparisonShotTextHide() {
        try {
            comparision_shot_text.setVisibility(View.INVISIBLE);

        } catch (Exception e) {

        }
    }

    private void comparisonShotTextVisible() {
        try {
            comparision_shot_text.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
    }

    /**
     * Re-asserts the toolbar state this screen needs every time it returns, since those widgets
     * are shared with other fragments, and registers this fragment as the current base fragment in
     * GlobalSingleton.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        txtHeader.setVisibility(View.GONE);
        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }
        GlobalSingleton.getInstance().baseFragment = this;
        if (activity instanceof HomeActivity)
            ((HomeActivity) activity).setOverLayTheme(true);
        if (activity.findViewById(R.id.imgRefreshFeed) != null)
            activity.findViewById(R.id.imgRefreshFeed).setVisibility(View.GONE);
        // Three states: comparison with a stored first shot shows the second-shot label and locks
        // the switch; comparison without one shows the first-shot label; no comparison hides the
        // label and removes any drag-blocking listener.
        if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() != null) {
            txtClickType.setText(getString(R.string.shot_b));
            disableSwitch();
        } else if (StylSharedPrefs.isComparisonShotEnabled()) {
            txtClickType.setText(getString(R.string.shot_a));
        } else {
            txtClickType.setVisibility(View.GONE);
            comparisonSwitch.setOnTouchListener(null);
        }
        if (txtHeader != null) {
            txtHeader.setVisibility(View.GONE);
        }
        if (stack_icon != null) {
            stack_icon.setVisibility(View.GONE);
        }
        if (stack_icon_parent_layout != null) {
            stack_icon_parent_layout.setVisibility(View.GONE);
        }
        comparisonLayout.setVisibility(View.VISIBLE);
        comparisonLayout.requestLayout();
        switchCam.setVisibility(View.VISIBLE);
        switchCam.setImageResource(R.drawable.ic_camera_switch);
        switchCam.setOnClickListener(this);
        switchCam.requestLayout();
        // A countdown interrupted at "0s" is reset to OFF, and the early return skips the rest of
        // this method, including the toolbar padding and progress-bar hiding below. Otherwise the
        // remembered timer option's label replaces whatever countdown value was left.
        if (txtCameraTimer.getText().toString().startsWith("0")) {
            elapsedCameraTime = 0;
            txtCameraTimer.setText("OFF");
            TIMEOUT = 0;
            return;
        } else {
            if (selectedId != -1) {
                txtCameraTimer.setText(radioBtnTimer.getText().toString());
            }
        }
        if (imgBttnRight != null) {
            imgBttnRight.setVisibility(View.VISIBLE);
            imgBttnRight.requestLayout();
        }
        // Same posted toolbar adjustment as in onRefresh, skipped when the activity is gone.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isDestroyed()) {
                    ((HomeActivity) activity).setStatusBarColorNoOverLap();
                    ((HomeActivity) activity).toolbar.setPadding(0, getStatusBarHeight() / 2, 0, 0);
                    ((HomeActivity) activity).toolbar.requestLayout();
                }
            }
        });
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

    }


    /**
     * Hides any progress dialog, so none is left over the stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * Selects the branch that each CamBackgroundTask runs in doInBackground and onPostExecute.
     */
    private enum RequestType {
        OPEN_CAMERA, IMAGE_CAPTURE, SWITCH_CAMERA
    }

    /**
     * Shows the spinner and launches the picker through ImageChooserManager, keeping the returned
     * filePath for reinitializeImageChooser. The spinner is hidden by onImageChosen, by onError or
     * by a non-OK result in onActivityResult.
     */
    void pickImageFromGallery() {
        progressBar.setVisibility(View.VISIBLE);
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE,
                getString(R.string.app_name_actual), true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the UI thread and queries external images newest first by DATE_TAKEN, reading
     * column 1 of the projection (DATA, the file path) from the first row. A null or empty result
     * shows the default drawable. A path that rotateCapturedImage turns to null, or a missing
     * file, leaves the thumbnail unchanged, while a file that fails to decode shows the default
     * drawable.
     */
    void setLastImageFromGallery() {
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE};
        final Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgGalleryImage.setImageResource(R.drawable.default_style_brand);
                }
            });
            return;
        }
        if (cursor.moveToFirst()) {
            String mSC = cursor.getString(1);
            cursor.close();
            mSC = Utility.rotateCapturedImage(mSC);
            if (mSC != null) {
                File file = new File(mSC);
                if (file.exists()) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(mSC);
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null)
                                imgGalleryImage.setImageBitmap(bitmap);
                            else
                                imgGalleryImage.setImageResource(R.drawable.default_style_brand);
                        }
                    });
                }
            }
        } else {
            cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INTENT_CODE_AVAIRY_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri mImageUri = intent.getData();
                if (mImageUri != null) {
                    mImageUri = Uri.parse("file://" + Utility.getRealPathFromURI(mImageUri, activity));
                    Log.i("ImageUri", Utility.getRealPathFromURI(mImageUri, activity));
                    if (!comparisonSwitch.isChecked()) {
                        startActivitySoloShot(mImageUri, CaptureDetailsActivity.class);
                        if (StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                            comparisonShotTextHide();
                            soloShotTextVisible();
                            comparisonSwitch.setVisibility(View.INVISIBLE);
                        } else {
                            comparisonSwitch.setVisibility(View.VISIBLE);
                            soloShotTextVisible();
                            comparisonShotTextVisible();
                        }
                    } else {
                        startActivity(mImageUri, CaptureDetailsActivity.class);
                        if (StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                            soloShotTextHide();
                            comparisonShotTextVisible();
                            comparisonSwitch.setVisibility(View.INVISIBLE);
                        } else {
                            comparisonSwitch.setVisibility(View.VISIBLE);
                            soloShotTextVisible();
                            comparisonShotTextVisible();
                        }
                    }
                }
            }
        }
        // Evaluated independently of the editor branch above. A picked image goes to the cropper,
        // and the chooser is rebuilt first if it was lost. A finished crop goes to
        // handleCropResult, and every other combination hides the spinner.
        if (resultCode == Activity.RESULT_OK && requestCode == ChooserType.REQUEST_PICK_PICTURE) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            startCrop(intent.getData());
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(intent);
        } else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * The extension after the last dot picks the route: ".png" output is rotated and saved by
     * saveImage, and anything else goes straight to the editor. startCrop always names its output
     * with ".png", so crops started there take the saveImage route.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        String url = resultUri.toString();
        String ext = url.substring(url.lastIndexOf("."));
        if (ext.equals(".png")) {
            progressBar.setVisibility(View.VISIBLE);
            saveImage(resultUri);
        } else {
            ToolLoaderFactory.Tools[] tools = Utility.getAvairyFilters();
            startActivityForResult(new AdobeImageIntent.Builder(getContext())
                    .setData(resultUri)
                    .withOutput(Uri.fromFile(ImageSaveTask.getOutputMediaFile(getContext())))
                    .withToolList(tools)
                    .build(), INTENT_CODE_AVAIRY_ACTIVITY);
        }
    }

    /**
     * Landscape bitmaps (width > height) are rotated 90 degrees, so 1920 x 1080 becomes 1080 x
     * 1920, and the source bitmap is recycled; portrait ones are used as they are. The result is
     * shown as the thumbnail and inserted into the media store, and the returned URI opens the
     * editor.
     */
    private void saveImage(Uri resultUri) {
        Bitmap bmpp = BitmapFactory.decodeFile(MediaProcessorThread.getPath(getContext(), resultUri));
        Bitmap bMapRotate = null;
        if (bmpp.getWidth() > bmpp.getHeight()) {
            Matrix matrix = new Matrix();
            // rotate the Bitmap
            matrix.postRotate(90);
            // recreate the new Bitmap and set it back to ImageView
            bMapRotate = Bitmap.createBitmap(bmpp, 0, 0, bmpp.getWidth(), bmpp.getHeight(),
                    matrix, true);
            bmpp.recycle();
            imgGalleryImage.setImageBitmap(bMapRotate);
        } else {
            bMapRotate = bmpp;
            imgGalleryImage.setImageBitmap(bmpp);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bMapRotate.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bMapRotate, "Title", null);
        startAviaryActivity(Uri.parse(path));
    }

    /**
     * Crops into a fixed "SampleCropImage.png" in the internal cache, so each crop overwrites the
     * last. The crop is started on the host activity with UCrop.REQUEST_CROP, the code that
     * onActivityResult checks.
     */
    private void startCrop(@NonNull Uri sourceUri) {
        Bitmap cameraBitmap = null;
        String imagePath = MediaProcessorThread.getPath(getContext(), sourceUri);
        cameraBitmap = BitmapFactory.decodeFile(imagePath);
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        destinationFileName += ".png";

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));
        uCrop = advancedConfig(uCrop);

        uCrop.start(getActivity(), UCrop.REQUEST_CROP);
    }


    /**
     * Locks the crop frame to the screen's aspect ratio, with free-style cropping and the bottom
     * controls turned off; a 1080 x 1920 display gives 1080:1920.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarColor(getActivity().getResources().getColor(R.color.white));
        options.setToolbarWidgetColor(getActivity().getResources().getColor(R.color.black));
        options.setStatusBarColor(getActivity().getResources().getColor(R.color.adobe_light_grey));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        options.withAspectRatio(width, height);
        return uCrop.withOptions(options);
    }

    /**
     * Chooser callback whose work is posted to the UI thread. The rotated file is shown as the
     * thumbnail, and the original path opens CropImage through the startActivity overload, which
     * adds the screen-ratio crop extras.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    File file = new File(Utility.rotateCapturedImage(image.getFilePathOriginal()));
                    String imagePath = Uri.parse(file.toString()).toString();
                    imgGalleryImage.setImageURI(Uri.parse(imagePath));
                    progressBar.setVisibility(View.GONE);
                    if (image.getFilePathOriginal() != null) {
                        startActivity(Uri.fromFile(new File(image.getFilePathOriginal())), CropImage.class);
                    } else {
                        Utility.showToast(activity, "Please choose another image!");
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts to the UI thread so the spinner is hidden and the reason shown there.
     */
    @Override
    public void onError(final String reason) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Utility.showToast(activity, reason);
            }
        });

    }

    /**
     * Rebuilds the chooser with the saved type and path, so a result can still be processed after
     * the manager instance was lost.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType,
                getString(R.string.app_name_actual), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);

    }

    /**
     * Runs one camera request off the UI thread: capture and switch controls are locked in
     * onPreExecute and unlocked in onPostExecute.
     */
    class CamBackgroundTask extends AsyncTask<Void, Void, Void> {
        private RequestType reqType;
        private String message;

        CamBackgroundTask(RequestType reqType, String message) {
            this.reqType = reqType;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            imgbtnCapture.setClickable(false);
            switchCam.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            switch (reqType) {
                case OPEN_CAMERA:
                    try {
                        // Opens whichever camera currentCamType selects, and sets properties only
                        // when a camera object comes back.
                        boolean isOpenFront = currentCamType == 1;
                        Camera mCamera = camManager.open(isOpenFront, activity);
                        if (mCamera != null) {
                            setCameraProperties();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SWITCH_CAMERA:
                    try {
                        Camera mCamera;
                        // Toggles between the cameras and records the new type. UI code that
                        // checks currentCamType sees the new value only once this write has run.
                        if (currentCamType == 1) {
                            mCamera = camManager.open(false, activity);
                            currentCamType = 0;
                        } else {
                            mCamera = camManager.open(true, activity);
                            currentCamType = 1;
                        }
                        if (mCamera != null) {
                            setCameraProperties();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case IMAGE_CAPTURE:
                    // Polls every 100 ms until the picture callback sets the flag; the loop ends
                    // only when that happens.
                    while (!isImageCallbackSuccess) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    isImageCallbackSuccess = false;

                    // Processes the frame with the camera type and the press-time rotation, and
                    // writes it to CROPPED_IMAGE. A false result clears imageData so that
                    // onPostExecute reports that no image was captured.
                    boolean isValidData = CameraUtility.processCapturedImage(activity, imageData, currentCamType, CROPPED_IMAGE, mCurrentCamRotation);
                    if (!isValidData) imageData = null;
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (activity == null) return;

            hideProgressDialog();
            // Unlocks the camera-switch control for every request type. Capture is unlocked only
            // after an open or a switch, because after a capture the picture callback's setEnabled
            // has already done it.
            switchCam.setClickable(true);
            switch (reqType) {
                case OPEN_CAMERA:
                case SWITCH_CAMERA:
                    imgbtnCapture.setClickable(true);
                    switchCam.setClickable(true);
                    setFlash();
                    break;

                // A valid frame hands CROPPED_IMAGE to setBitmap on a new thread; imageData is
                // cleared afterwards so the next capture starts clean.
                case IMAGE_CAPTURE:
                    if (imageData != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                setBitmap(CROPPED_IMAGE);
                            }
                        }).start();
                    } else {
                        Utility.showToast(activity, "Image not captured");
                    }
                    imageData = null;
                    break;
            }
        }
    }

    /**
     * Clearing the first-shot URI ends any half-finished comparison pair, and the receiver
     * registered in onActivityCreated is removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        txtHeader.setVisibility(View.GONE);
        StylSharedPrefs.setCameraShotFirstImageUri(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Opens the editor on the given image, with an output file from
     * ImageSaveTask.getOutputMediaFile and the tool list from Utility; the result returns under
     * INTENT_CODE_AVAIRY_ACTIVITY.
     */
    private void startAviaryActivity(Uri uri) {
        if (getActivity() == null) return;
        startActivityForResult(new AdobeImageIntent.Builder(getActivity())
                .setData(uri)
                .withOutput(Uri.fromFile(ImageSaveTask.getOutputMediaFile(activity)))
                .withToolList(Utility.getAvairyFilters())
                .build(), INTENT_CODE_AVAIRY_ACTIVITY);
    }

    /**
     * Handles a "gallery" broadcast carrying an "imguri" string by running the single-camera
     * sequence for that image whatever the switch shows. It then updates the labels and the switch
     * as onActivityResult does, and any failure is caught and logged.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("gallery")) {
                try {
                    String imgURI = intent.getStringExtra("imguri");
                    startActivitySoloShot(Uri.parse(imgURI), CaptureDetailsActivity.class);
                    if (StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                        comparisonShotTextHide();
                        soloShotTextVisible();
                        comparisonSwitch.setVisibility(View.INVISIBLE);
                    } else {
                        comparisonSwitch.setVisibility(View.VISIBLE);
                        soloShotTextVisible();
                        comparisonShotTextVisible();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // All three permissions are checked again because this callback can fire when only some
        // were granted. surfaceCreated skipped opening while isOpenCamera was false, so the camera
        // is opened here directly.
        if (requestCode == REQUEST_CODE_CAMERA_AND_GALLERY && EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.isOpenCamera = true;
            setViews();
            new CamBackgroundTask(RequestType.OPEN_CAMERA, getString(R.string.initializing_camera)).execute();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_CAMERA_AND_GALLERY) {
            // Only a permanent denial leads to the settings dialog; any other denial leaves the
            // camera closed.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(getActivity()).setRationale(R.string.allow_setting_camera_and_gallery)
                        .setPositiveButton(R.string.open_settings).setThemeResId(R.style.AlertDialogCustom).build().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The rationale callbacks take no action; the grant and deny callbacks handle the outcome.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }
}
