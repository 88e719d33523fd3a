/*
 * Lets a newly signed-up user optionally add a profile picture, a background picture and a bio,
 * then sends them in one multipart PUT before moving on to the gesture screen. An image comes from
 * the camera or from an image chooser, and both routes pass through the CropImage screen. The crop
 * result stores a file path in imgforeground or imgbackground, and getFileBundle reads those paths
 * at upload time. BTN_CLICK_TAG and whichImageToLoad record which slot a pick is for, because the
 * chooser and permission callbacks arrive later without that context. A profile image URI passed
 * in the intent is downloaded, shown and saved to a file, so it is uploaded like a picked image.
 */
package com.renretia.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.mikelau.croperino.InternalStorageContentProvider;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.SaveBitmapListenrer;
import com.renretia.android.cropimage.CropImage;
import com.renretia.android.pojo.SignUp;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageFilePath;
import com.renretia.android.utils.ImageSaveTask;
import com.renretia.android.utils.MultiPartRequest;
import com.renretia.android.utils.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class SaveSignUpDetailActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private ImageView backgoundImageView;
    private ImageView bgForegroundImage;
    /**
     * Slot for the next chooser result. 1 sends the chosen file to the background crop; any other
     * value sends it to the profile crop. It is read in onImageChosen.
     */
    private int BTN_CLICK_TAG;
    private TextView setBgImageText;
    private TextView countTextView;
    private ProgressBar progressBar;
    private Button saveBtn;
    /**
     * Used only to compute the remaining-characters counter in txwatcher.
     */
    private static int EDIT_TEXT_LENGTH = 160;
    private ImageChooserManager imageChooserManager;
    /**
     * Local file paths of the cropped images, null while a slot is empty. The upload,
     * getFileBundle and the delete option in showImageOptions all branch on null.
     */
    private String imgbackground = null;
    private String imgforeground = null;
    /**
     * Value returned by ImageChooserManager.choose(), passed to reinitialize when the manager must
     * be rebuilt before a result can be submitted.
     */
    private String chooserPath = null;
    private static final String TAG = SaveSignUpDetailActivity.class.getName();
    /**
     * Crop request codes, one per slot, so that onActivityResult can tell the two crop results
     * apart.
     */
    private static final int REQUEST_CODE_CROP_IMAGE_BACKGROUND = 6789;
    private static final int REQUEST_CODE_CROP_IMAGE_FOREGROUND = 6788;
    /**
     * Permission request codes that onPermissionsGranted switches on to resume the camera or the
     * chooser.
     */
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_GALLERY = 4;
    /**
     * Static, so the value outlives this instance. 1 means background, 2 means profile and -1
     * means no tap yet. After a camera permission grant it becomes the capture request code.
     */
    private static int whichImageToLoad = -1;
    /**
     * These slot numbers are also the request argument of showImageOptions and the camera capture
     * request codes, so onActivityResult routes a finished capture by them.
     */
    private static final int RESULT_LOAD_BACKGROUND_IMAGE = 1;
    private static final int RESULT_LOAD_FOREGROUND_IMAGE = 2;
    private ImageView editProfilePick, editBackGround;
    private EditText edtBio;
    private TextView userNameTxt;
    private SignUp signup;
    /**
     * Output Uri handed to the camera app, set in startCameraForImageCapture.
     */
    private Uri fileUri;
    private DialogPrompt dialogPrompt;
    private TextView textviewSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_set_picture);
        setStatusBarColorNoOverLap();
        saveBtn = (Button) findViewById(R.id.btnSave);
        setBgImageText = (TextView) findViewById(R.id.set_bg);
        countTextView = (TextView) findViewById(R.id.text_counter);
        backgoundImageView = (ImageView) findViewById(R.id.background_img);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        bgForegroundImage = (ImageView) findViewById(R.id.icon_img);
        editProfilePick = (ImageView) findViewById(R.id.edit_profile);
        editBackGround = (ImageView) findViewById(R.id.edit_bg);
        textviewSkip = findViewById(R.id.txt_skip);
        // The skip prompt's onOkButtonClick leaves for the gesture screen without uploading
        // anything; the cancel button does nothing.
        dialogPrompt = new DialogPrompt(null, getString(R.string.sign_up_skip_msg), this, false, "NO", "YES");
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                goToGestureActivity();
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        textviewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPrompt.showDialog();
            }
        });
        edtBio = findViewById(R.id.edt_bio);
        userNameTxt = (TextView) findViewById(R.id.add_pickText);
        setBgImageText.setOnClickListener(this);
        bgForegroundImage.setOnClickListener(this);
        backgoundImageView.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        edtBio.addTextChangedListener(txwatcher);
        editProfilePick.setOnClickListener(this);
        editBackGround.setOnClickListener(this);
        // Sets up the Volley queue that setForeGroundImage and uploadSignUpData add requests to.
        ServiceLocator.ensureInitialized(this);
        // The caller must pass a SignUp under this key. A missing extras Bundle, extra or user
        // ends in a NullPointerException on these lines.
        signup = (SignUp) getIntent().getExtras().getSerializable("signup_intent");
        edtBio.setText(signup.getUser().getBio());
        userNameTxt.setText(signup.getUser().getName());
        // Runs after signup has been read, and loads an image only when the intent carries
        // key_signup_image_uri.
        setForeGroundImage();
        edtBio.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtBio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Accepts both a hardware Enter key and the Done action set just above, and either
                // one submits the form the same way the save button does.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    Utility.hideSoftInputKeyboard(SaveSignUpDetailActivity.this, edtBio);
                    if (isNetworkAvailable()) {
                        uploadSignUpData();
                    } else showNetworkErrorToast();
                    // Returning true marks the editor action as handled.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Routes each result by request code and result. Chooser results go to the manager, crop
     * results set a slot path and preview, and camera captures (codes 1 and 2) go on to the
     * matching crop. Any exception, such as a crop result that arrives with null data, ends in the
     * toast that asks for another image.
     */
    @Override
    protected void onActivityResult(int requestCodes, int resultCode, Intent data) {
        super.onActivityResult(requestCodes, resultCode, data);
        try {
            // 291 is the request code the image chooser is created with
            if (resultCode == RESULT_OK && requestCodes == 291) {
                // The manager can be null here if the activity was recreated while the chooser was
                // open. It is then rebuilt from chooserPath before the result is submitted.
                if (imageChooserManager == null)
                    reinitializeImageChooser();
                imageChooserManager.submit(requestCodes, data);
            } else if (requestCodes == 291 && resultCode == RESULT_CANCELED) {
                // A cancelled chooser undoes the progress dialog and the disabled save button that
                // chooseImage set.
                hideProgressDialog();
                saveBtn.setClickable(true);
            } else if (requestCodes == REQUEST_CODE_CROP_IMAGE_BACKGROUND && resultCode == RESULT_OK) {
                // The crop screen returns its output as a string Uri extra. The resolved file path
                // is kept for the upload, and the bitmap is decoded for the preview.
                imgbackground = Utility.getRealPathFromURI(Uri.parse(data.getStringExtra("image_uri")), this);
                try {
                    backgoundImageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(data.getStringExtra("image_uri"))));
                    setBgImageText.setVisibility(View.INVISIBLE);
                    editBackGround.setVisibility(View.VISIBLE);
                    // Once a background is set, tapping the image or the hint text no longer opens
                    // a picker; the edit icon shown above takes over. setDefaultBackGround
                    // reverses this.
                    setBgImageText.setClickable(false);
                    backgoundImageView.setClickable(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCodes == REQUEST_CODE_CROP_IMAGE_FOREGROUND && resultCode == RESULT_OK) {
                imgforeground = Utility.getRealPathFromURI(Uri.parse(data.getStringExtra("image_uri")), this);
                Log.i(TAG, imgforeground.toString());
                try {
                    bgForegroundImage.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(data.getStringExtra("image_uri"))));
                    editProfilePick.setVisibility(View.VISIBLE);
                    bgForegroundImage.setClickable(false);
                    bgForegroundImage.setSelected(false);
                    backgoundImageView.setClickable(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCodes == RESULT_LOAD_BACKGROUND_IMAGE && resultCode == RESULT_OK) {
                // A camera capture comes back under its slot code (for example 1 for background)
                // and is sent to that slot's crop, starting from Croperino's temporary file.
                getCroppedImage(REQUEST_CODE_CROP_IMAGE_BACKGROUND, CroperinoFileUtil.getmFileTemp().getAbsolutePath());
            } else if (requestCodes == RESULT_LOAD_FOREGROUND_IMAGE && resultCode == RESULT_OK) {
                getCroppedImage(REQUEST_CODE_CROP_IMAGE_FOREGROUND, CroperinoFileUtil.getmFileTemp().getAbsolutePath());
            } else {
                // Any other case, including a cancelled camera or crop screen, only hides the
                // progress bar and re-enables save.
                progressBar.setVisibility(View.GONE);
                saveBtn.setClickable(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utility.showToast(this, "Please choose another image!");
        }
    }


    @Override
    public void onClick(View v) {
        // Each picker tap stores its slot in whichImageToLoad, so a later camera permission grant
        // resumes with the right slot.
        if (v == setBgImageText) {
            BTN_CLICK_TAG = 1;
            showImageOptions(RESULT_LOAD_BACKGROUND_IMAGE);
            whichImageToLoad = 1;
        } else if (v == backgoundImageView) {
            BTN_CLICK_TAG = 1;
            chooseImage();
            whichImageToLoad = 1;
        } else if (v == editProfilePick) {
            // BTN_CLICK_TAG is not set here. The dialog's gallery option sets it through
            // profileImageSelect or backGroundImageSelect before the chooser opens.
            showImageOptions(RESULT_LOAD_FOREGROUND_IMAGE);
            whichImageToLoad = 2;
        } else if (v == editBackGround) {
            showImageOptions(RESULT_LOAD_BACKGROUND_IMAGE);
            whichImageToLoad = 1;
        } else if (v == bgForegroundImage) {
            BTN_CLICK_TAG = 2;
            showImageOptions(RESULT_LOAD_FOREGROUND_IMAGE);
            whichImageToLoad = 2;
        } else if (v == saveBtn) {
            if (isNetworkAvailable())
                uploadSignUpData();
            else showNetworkErrorToast();
        }
    }

    /**
     * With no image and an empty bio there is nothing to send, so it goes straight to the gesture
     * screen. Otherwise it sends a PUT with the image paths as file parts and the bio as a field.
     * Success stores the returned URLs and the bio in StylSharedPrefs and moves on; failure hides
     * the dialog and stays here.
     */
    private void uploadSignUpData() {
        if (imgforeground == null && imgbackground == null && TextUtils.isEmpty(edtBio.getText())) {
            goToGestureActivity();
            return;
        }
        showProgressDialog();
        // getFileBundle and getParamBundle run when the request is built, so a pick made after
        // this call does not change the request.
        MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.PUT, "https://www.photoapp.example/api/v2/registrations/update_user_image", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.d(TAG, "uploadUserImage() : response = " + response);
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A URL is read only for an image that was sent. A missing key throws
                        // JSONException, which is logged and leaves the user on this screen.
                        if (imgforeground != null)
                            StylSharedPrefs.setUserProfileImageUrl(jObj.getString("profile_image"));
                        if (imgbackground != null)
                            StylSharedPrefs.setUserProfileBGImgUrl(jObj.getString("background_image"));
                        // An empty bio is not saved locally, although it is still sent as
                        // user[bio].
                        if (!TextUtils.isEmpty(edtBio.getText().toString()))
                            StylSharedPrefs.setUserProfileBio(edtBio.getText().toString());
                        goToGestureActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                if (error instanceof NoConnectionError)
                    Utility.showNetworkErrorToast(SaveSignUpDetailActivity.this);
                else {
                    Utility.checkErrorResponse(error, SaveSignUpDetailActivity.this);
                    error.printStackTrace();
                }
            }
        }, getFileBundle(), getParamBundle()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default headers with the set from Utility.getHeaders.
                return Utility.getHeaders();
            }
        };
        multiPartRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        multiPartRequest.setHeader("Content-Type", "multipart/form-data");
        ServiceLocator.VolleyRequestQueue.add(multiPartRequest);
        Log.d(TAG, " SAVE REQUEST- " + multiPartRequest.getUrl());
    }

    /**
     * Finishing this screen keeps it off the back stack. The zero transition values make the
     * switch instant.
     */
    private void goToGestureActivity() {
        startActivity(new Intent(this, SignUpGestureActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The bio is always included, even when it is empty.
     */
    private Bundle getParamBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("user[bio]", edtBio.getText().toString());
        return bundle;
    }

    /**
     * Adds a file part only for a slot that has a path, so a request carries zero, one or two
     * images.
     */
    private Bundle getFileBundle() {
        Bundle fileBundle = new Bundle();
        if (imgforeground != null) {
            fileBundle.putString("profile_image[image]", imgforeground);
        }
        if (imgbackground != null) {
            fileBundle.putString("background_image[image]", imgbackground);
        }
        return fileBundle;
    }

    /**
     * Downloads the image at key_signup_image_uri, shows it as the profile picture and saves it to
     * a file on a background task. imgforeground is set only when that save reports its Uri; until
     * then it keeps its previous value. Width and height 0 ask Volley for an unscaled bitmap, and
     * the null error listener means a failed download changes nothing.
     */
    private void setForeGroundImage() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("key_signup_image_uri") != null
                && getIntent().hasExtra("key_signup_image_uri")) {
            ImageRequest imgRequest = new ImageRequest(getIntent().getExtras().getString("key_signup_image_uri"), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap response) {
                    bgForegroundImage.setImageBitmap(response);
                    editProfilePick.setVisibility(View.VISIBLE);
                    bgForegroundImage.setClickable(false);
                    ImageSaveTask task = new ImageSaveTask(response, SaveSignUpDetailActivity.this);
                    task.setImageSavedListenrer(new SaveBitmapListenrer() {
                        @Override
                        public void onBitmapSaved(Uri uri) {
                            imgforeground = ImageFilePath.getSmartFilePath(SaveSignUpDetailActivity.this, uri);
                        }
                    });
                    task.execute();
                }
            }, 0, 0, null, null);
            ServiceLocator.VolleyRequestQueue.add(imgRequest);
        }
    }

    /**
     * The chooser may call back off the main thread, so all UI work is posted to it. BTN_CLICK_TAG
     * 1 sends the original file to the background crop; any other value sends it to the profile
     * crop. A null image only restores the dialog and the button.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                    saveBtn.setClickable(true);
                    if (image != null) {
                        if (BTN_CLICK_TAG == 1) {
                            getCroppedImage(REQUEST_CODE_CROP_IMAGE_BACKGROUND, image.getFilePathOriginal());
                        } else {
                            getCroppedImage(REQUEST_CODE_CROP_IMAGE_FOREGROUND, image.getFilePathOriginal());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            hideProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * A chooser failure clears both progress indicators, re-enables save and asks for another
     * image.
     */
    @Override
    public void onError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                progressBar.setVisibility(View.GONE);
                saveBtn.setClickable(true);
                Utility.showToast(SaveSignUpDetailActivity.this, "Please choose another image!");
            }
        });
    }

    /**
     * Needs the camera and both storage permissions. Without them it asks, and
     * onPermissionsGranted calls back in under REQUEST_CODE_GALLERY. While the chooser is open the
     * save button is disabled and a progress dialog shows; onActivityResult, onImageChosen or
     * onError undo that. A new manager is built for each pick.
     */
    private void chooseImage() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imageChooserManager = new ImageChooserManager(this, 291, getString(R.string.app_name_actual), true);
            imageChooserManager.setImageChooserListener(this);
            try {
                showProgressDialog();
                saveBtn.setClickable(false);
                // the returned path is kept so the chooser can be reinitialized later
                chooserPath = imageChooserManager.choose();

            } catch (IllegalArgumentException iag) {
                iag.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_GALLERY, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale(R.string.allow_setting_gallery)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.AlertDialogCustom)
                    .build());
        }
    }

    /**
     * Uses the same arguments as chooseImage, so the rebuilt manager handles the pending result
     * the same way.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, 291, getString(R.string.app_name_actual), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(chooserPath);
    }


    /**
     * Shows a full-screen, title-less dialog with take photo, gallery and, when the slot already
     * holds an image, delete. request is 1 for the background or 2 for the profile, and is also
     * passed on as the camera request code.
     */
    private void showImageOptions(final int request) {
        final AlertDialog imageDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        imageDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_picture, null);
        imageDialog.setView(layout);
        View txtTakePhoto = layout.findViewById(R.id.txtTakePhoto);
        txtTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imageDialog.dismiss();
                startCameraForImageCapture(request);
            }
        });
        // For an empty slot the delete option and infView are hidden. For example, request 2 with
        // imgforeground null shows only the camera and gallery options.
        if ((request == 1 && imgbackground == null) || (request == 2 && imgforeground == null)) {
            layout.findViewById(R.id.txtDeletePic).setVisibility(View.GONE);
            layout.findViewById(R.id.infView).setVisibility(View.GONE);

        } else {
            layout.findViewById(R.id.txtDeletePic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageDialog.dismiss();
                    // Clearing the path removes the image from the next upload as well as
                    // resetting the preview.
                    if (request == 1 && imgbackground != null) {
                        imgbackground = null;
                        setDefaultBackGround();
                    } else if (request == 2 && imgforeground != null) {
                        imgforeground = null;
                        setDefaultForeground();
                    }
                }
            });
        }
        View txtChooseFromGallery = layout.findViewById(R.id.txtChooseFromGallery);
        txtChooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                if (request == 1)
                    backGroundImageSelect();
                else if (request == 2)
                    profileImageSelect();
            }
        });
        imageDialog.show();

    }

    /**
     * Reverses what a profile crop result sets, so the empty image is tappable again.
     */
    private void setDefaultForeground() {
        bgForegroundImage.setImageDrawable(null);
        editProfilePick.setVisibility(View.GONE);
        bgForegroundImage.setClickable(true);
    }

    /**
     * Reverses what a background crop result sets, so the hint text and the image open a picker
     * again.
     */
    private void setDefaultBackGround() {
        backgoundImageView.setImageDrawable(null);
        editBackGround.setVisibility(View.GONE);
        setBgImageText.setVisibility(View.VISIBLE);
        setBgImageText.setClickable(true);
        backgoundImageView.setClickable(true);
    }

    private void profileImageSelect() {
        BTN_CLICK_TAG = 2;
        chooseImage();
    }

    private void backGroundImageSelect() {
        BTN_CLICK_TAG = 1;
        chooseImage();
    }

    /**
     * Opens CropImage on the given file. The request code sets the aspect ratio: background gives
     * aspectX 3.0 over aspectY 2.0 (3:2), and profile gives 2.0 over 2.0 (square). The same code
     * later tells onActivityResult which slot the crop is for.
     */
    private void getCroppedImage(int REQUEST_CODE_CROP_IMAGE, String imageUrl) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", imageUrl);
        intent.putExtra("scale", true);
        double aspectRatioX = REQUEST_CODE_CROP_IMAGE == REQUEST_CODE_CROP_IMAGE_BACKGROUND ? 3.0d : 2.0d;
        intent.putExtra("image-pick", "true");
        intent.putExtra("aspectX", aspectRatioX);
        intent.putExtra("aspectY", 2.0d);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * REQUEST_CODE is the slot number, so the capture result returns under 1 or 2. The output Uri
     * comes from the FileProvider with authority package name plus ".provider" on Android M and
     * above, or from a file Uri below that. When external storage is not mounted,
     * InternalStorageContentProvider supplies it. An IOException leaves fileUri unchanged.
     */
    private void startCameraForImageCapture(int REQUEST_CODE) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intentImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Points Croperino at the app cache directory before its file helpers are used below.
            new CroperinoConfig("imagePicked", "", getCacheDir().getAbsolutePath() + "/");
            CroperinoFileUtil.setupDirectory(this);
            try {
                if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    if (Uri.fromFile(CroperinoFileUtil.newCameraFile()) != null)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", CroperinoFileUtil.newCameraFile());
                        } else {
                            fileUri = Uri.fromFile(CroperinoFileUtil.newCameraFile());
                        }
                    else
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", CroperinoFileUtil.newCameraFile());

                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            intentImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intentImageCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intentImageCapture, REQUEST_CODE);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_CAMERA, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale(R.string.allow_setting_camera)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.AlertDialogCustom)
                    .build());
        }
    }

    /**
     * Resumes the action that asked for permission: the camera with the slot saved in
     * whichImageToLoad, or the chooser.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                startCameraForImageCapture(whichImageToLoad);
                break;

            case REQUEST_CODE_GALLERY:
                chooseImage();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the system result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanently denied camera request offers the app settings screen. A gallery
        // denial, or a camera denial that is not permanent, does nothing.
        if (requestCode == REQUEST_CODE_CAMERA && EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            new AppSettingsDialog.Builder(this).setRationale(R.string.allow_setting_camera)
                    .setPositiveButton(R.string.open_settings).setThemeResId(R.style.AlertDialogCustom).build().show();
    }

    /**
     * Updates the counter on every edit. For example, 25 characters show 160 - 25 = 135 followed
     * by the left_character string.
     */
    final TextWatcher txwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            countTextView.setText((EDIT_TEXT_LENGTH - s.length()) + " " + getString(R.string.left_character));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Choices in the rationale dialog need no handling here.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * The empty body makes back do nothing, so the user leaves only by saving, Done, or confirming
     * skip.
     */
    @Override
    public void onBackPressed() {
    }
}
