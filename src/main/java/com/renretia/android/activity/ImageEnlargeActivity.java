/*
 * Displays an image full screen in one of three modes, chosen from the intent extras in this
 * order. A single image URI is shown on its own. A non-null array of image URLs becomes a
 * swipeable pager, and an optional post adds style-info and comment buttons. A captured image file
 * is rotated and previewed with cancel and send buttons. onCreate reads the extras and wires the
 * views. The toolbar switches between a transparent overlay and a white header depending on
 * whether the fragment back stack is empty, through onCommentVisible, onCommentInvisible and the
 * runnable posted by setOverLayTheme. The post and its catalog ids, filled in onCreate, are shared
 * by the style dialog and the no-product fallback screens.
 */
package com.renretia.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renretia.android.R;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.fragment.BaseFragment;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.io.File;
import java.util.Objects;

public class ImageEnlargeActivity extends BaseActivity {

    /**
     * Extra holding a String array of image URLs, one pager page per entry; ignored when
     * KEY_IMAGE_INTENT is present.
     */
    public static final String KEY_IMAGE_ARRAY = "key_image_array";
    /**
     * Parcelable Post extra, read only in image-array mode, where its presence shows the style and
     * comments bar.
     */
    public static final String KEY_POST_BEAN = "key_post_bean";

    /**
     * Extra holding a captured image path. It is checked only when there is neither a single URI
     * nor a non-null image array.
     */
    public static final String KEY_IMAGE_PREVIEW = "key_image_preview";
    /**
     * Result extra that carries the rotated image path back to the caller when Send is tapped.
     */
    public static final String KEY_ROTEATED_IMAGE_PREVIEW = "key_rotaed_image_preview";
    /**
     * Extra holding a single image URI; it takes precedence over every other mode.
     */
    public static final String KEY_IMAGE_INTENT = "key_image_intent";
    /**
     * Request code for the comment screen. Any result with this code finishes this activity.
     */
    public static final int POST_DELETE_REQUEST = 1102;

    /**
     * True while the rotated preview loads, which makes onBackPressed ignore back. It is cleared
     * by the loader's failure and completion callbacks and when rotation yields an empty path.
     */
    private boolean isImageLoading;
    private static final String TAG = ImageEnlargeActivity.class.getSimpleName();
    /**
     * URLs backing the pager. It is set only in image-array mode, and the adapter reads its length
     * and entries.
     */
    private String[] imageArray;
    private ImageView imgEnlargeImage;
    /**
     * Post from KEY_POST_BEAN. While it is null, taps on the comment and style buttons do nothing.
     */
    private Post post;
    /**
     * Path produced by the rotation step, returned as the preview result.
     */
    private String imageRotated;
    private TextView headerText;
    private TextView bttnStylInfo;
    private TextView bttnComments;
    private LinearLayout style_info_comment_layout;
    /**
     * Catalog ids of the post's items. For post type 0, A comes from item 0. Otherwise B comes
     * from whichever of items 0 and 1 is chosen by item 1's type, and A from the other.
     */
    private String productCatlogA, productCatlogB;
    /**
     * Selector values for the two-argument startNoProductDetailScreen: 1 picks item 0 and 2 picks
     * item 1.
     */
    private int A_COMPARISON = 1;
    private int B_COMPARISON = 2;

    private Toolbar toolbar;
    protected ActionBar mActionBar;
    private TextView header_image_count;
    /**
     * Hidden in overlay mode. In header mode mDummyHeader becomes INVISIBLE, so it still takes
     * space, and mInfView becomes visible.
     */
    private View mDummyHeader;
    private View mInfView;
    protected ImageButton imgBttnLeft;
    private RelativeLayout headerBackground;
    private FrameLayout content_fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_enlarge);
        setStatusBarColor();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before setUpActionBar, which
        // reads getSupportActionBar and sets its custom view.
        setSupportActionBar(toolbar);

        // Also assigns headerBackground and header_image_count, which the posted overlay runnable
        // and the image-array branch below depend on.
        setUpActionBar();
        // Starts in transparent overlay mode. The change is queued and runs after onCreate
        // returns.
        setOverLayTheme(true);

        imgEnlargeImage = (ImageView) findViewById(R.id.img_enlarge_image);
        bttnStylInfo = (TextView) findViewById(R.id.bttnStylInfo);
        bttnComments = (TextView) findViewById(R.id.bttnComments);

        bttnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without a post the tap is ignored.
                if (post != null) {
                    opeCommentScreen(post);
                }
            }
        });

        content_fragment = findViewById(R.id.content_fragment);

        bttnStylInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (post != null) {
                    openStyleInfoDetail(post);
                }
            }
        });
        // setNavigationListenrer later reuses this reference to reset the icon and rebind the
        // click to onBackPressed.
        imgBttnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);
        imgBttnLeft.setImageResource(R.drawable.ic_close);
        style_info_comment_layout = (LinearLayout) findViewById(R.id.style_info_comment_layout);
        // The style/comment bar stays hidden unless a post arrives together with an image array.
        style_info_comment_layout.setVisibility(View.GONE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        headerText = (TextView) findViewById(R.id.txt_header);
        // The title is shown only while a fragment is on the back stack (see onCommentVisible).
        headerText.setVisibility(View.GONE);

        mDummyHeader = findViewById(R.id.mHeader);
        mInfView = findViewById(R.id.mInfView);
        // When the stack is non-empty, this takes the name of the top entry and uses it as a
        // fragment tag. The fragment found is stored as the global current BaseFragment and asked
        // to refresh. An empty stack does nothing here; onBackPressed restores the overlay header
        // itself.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        int backStackCount = getSupportFragmentManager()
                                .getBackStackEntryCount();
                        if (backStackCount == 0) {

                        } else {
                            String name = getSupportFragmentManager()
                                    .getBackStackEntryAt(backStackCount - 1)
                                    .getName();
                            try {
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                                if (fragment != null) {
                                    try {
                                        // A fragment that is not a BaseFragment throws
                                        // ClassCastException here, which is caught and printed.
                                        GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
                                        GlobalSingleton.getInstance().baseFragment.onRefresh();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

        // getExtras is required to be non-null, so launching without extras throws
        // NullPointerException here. The single-URI mode is checked first.
        if (Objects.requireNonNull(getIntent().getExtras()).containsKey(KEY_IMAGE_INTENT)) {
            // Loads the URI with Universal Image Loader, using a no-scale-type option with a
            // placeholder drawable. The scale animation plays only once the bitmap has loaded.
            ImageLoader.getInstance().displayImage(getIntent().getExtras().getString(KEY_IMAGE_INTENT), imgEnlargeImage, ImageLoaderUtil.getNoScaleTypeDisplayOption(ImageEnlargeActivity.this, R.drawable.comarision_post_custom_drawable), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setAnimation(imgEnlargeImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Image-array mode needs both the key and a non-null array; otherwise the preview mode
            // is tried.
            if (getIntent().getExtras().containsKey(KEY_IMAGE_ARRAY) &&
                    getIntent().getExtras().getStringArray(KEY_IMAGE_ARRAY) != null) {

                imageArray = getIntent().getExtras().getStringArray(KEY_IMAGE_ARRAY);
                // The counter starts on page one; for example, 3 URLs show "1/3".
                header_image_count.setText("1/" + imageArray.length);
                findViewById(R.id.feed_image_layout).setVisibility(View.VISIBLE);

                // The adapter reads imageArray, so the array must be assigned before this line.
                viewPager.setAdapter(new ImageViewPagerAdapter());

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Converts the zero-based index, so selecting index 2 of 3 shows "3/3".
                        header_image_count.setText((i + 1) + "/" + imageArray.length);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
                if (getIntent().getExtras().containsKey(KEY_POST_BEAN) && getIntent().getExtras()
                        .getParcelable(KEY_POST_BEAN) != null) {
                    post = getIntent().getExtras()
                            .getParcelable(KEY_POST_BEAN);

                    if (style_info_comment_layout != null) {
                        style_info_comment_layout.setVisibility(View.VISIBLE);

                        // For post type 0 only item 0 is read, giving catalog A. Any other type
                        // reads both item 0 and item 1.
                        if (post.getPostType() == 0) {
                            productCatlogA = post.getItems().get(0).getCatalogId();
                        } else {

                            // If item 1's type is "B", B comes from item 1 and A from item 0;
                            // otherwise the roles swap. Exceptions while reading the ids are
                            // caught and printed.
                            if (post.getItems().get(1).getItem_type().equals("B")) {
                                try {
                                    productCatlogB = post.getItems().get(1).getCatalogId();
                                    productCatlogA = post.getItems().get(0).getCatalogId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    productCatlogB = post.getItems().get(0).getCatalogId();
                                    productCatlogA = post.getItems().get(1).getCatalogId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    if (style_info_comment_layout != null) {
                        style_info_comment_layout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (getIntent().getExtras().containsKey(KEY_IMAGE_PREVIEW)) {
                    try {
                        // Set before loading starts, so back is blocked from this point on.
                        isImageLoading = true;
                        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        // An empty or null rotated path ends onCreate here. The cancel/send bar
                        // below then stays hidden and back is allowed again.
                        imageRotated = Utility.rotateCapturedImage(getIntent().getExtras().getString(KEY_IMAGE_PREVIEW));
                        if (TextUtils.isEmpty(imageRotated)) {
                            Log.e(TAG, "imageRotated is got null");
                            isImageLoading = false;
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        File imgFile = new File(imageRotated);
                        ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(imgFile).toString()), imgEnlargeImage, ImageLoaderUtil.getNoScaleTypeDisplayOption(ImageEnlargeActivity.this, R.drawable.comarision_post_custom_drawable), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                progressBar.setVisibility(View.GONE);
                                isImageLoading = false;

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progressBar.setVisibility(View.GONE);
                                setAnimation(imgEnlargeImage);
                                isImageLoading = false;


                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The cancel/send bar appears even if the block above threw, because the catch
                    // falls through to here.
                    findViewById(R.id.img_confirmation_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishes without setting a result, so the caller receives
                            // RESULT_CANCELED.
                            finish();
                        }
                    });
                    findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();
                            // Returns the rotated path, not the original one, together with
                            // RESULT_OK.
                            returnIntent.putExtra(KEY_ROTEATED_IMAGE_PREVIEW, imageRotated);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * If a fragment is stacked, back pops it and restores the overlay header. If the stack is
     * empty, back closes the screen unless the preview is loading. If content_fragment was not
     * found, back is ignored entirely.
     */
    @Override
    public void onBackPressed() {
        if (content_fragment != null) {

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Pops synchronously, so the stack is already updated when onCommentInvisible
                // resets the header.
                getSupportFragmentManager().popBackStackImmediate();
                onCommentInvisible();
            } else {
                // Back is blocked while the rotated preview image is still loading
                if (!isImageLoading) {
                    super.onBackPressed();
                    finish();
                }
            }
        }
    }

    /**
     * Plays the image_enlarge_scale animation on the view. It is called from the load-complete
     * callbacks, so the effect starts only once a bitmap is shown.
     */
    private void setAnimation(ImageView imgView) {
        Animation animationScale = AnimationUtils.loadAnimation(this, R.anim.image_enlarge_scale);
        imgView.startAnimation(animationScale);
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Replaces the action bar content with the inflated action_bar_image_enlarge layout. Its left
     * button calls onBackPressed and its count label follows the pager. Title and home are turned
     * off and the background is made transparent. This must run before anything reads
     * headerBackground or header_image_count.
     */
    private void setUpActionBar() {
        mActionBar = getSupportActionBar();

        View mActionBarCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_image_enlarge, null);
        headerBackground = (RelativeLayout) mActionBarCustomView.findViewById(R.id.header_layout);
        headerBackground.findViewById(R.id.imgbtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_image_count = (TextView) mActionBarCustomView.findViewById(R.id.txt_header_count);


        mActionBar.setCustomView(mActionBarCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }


    /**
     * For post type 0, a usable catalog A opens StylInfoActivity with that id, plus item 0's
     * search keyword when present. A missing catalog A falls back to the no-product screen. Any
     * other post type shows the A/B chooser dialog.
     */
    private void openStyleInfoDetail(Post post) {
        if (post != null) {
            if (post.getPostType() == 0) {
                // A catalog id counts as missing when it is null, empty, or the text "(null)" in
                // any letter case.
                if (productCatlogA != null && !productCatlogA.isEmpty()
                        && !productCatlogA.equalsIgnoreCase("(null)")) {


                    Intent intentInfo = new Intent(ImageEnlargeActivity.this, StylInfoActivity.class);
                    intentInfo.putExtra("intent_key_catalog_id", productCatlogA);
                    if (post.getItems().get(0).getSearchKeyword() != null) {
                        intentInfo.putExtra("intent_key_search_keyword", post.getItems().get(0).getSearchKeyword());
                    }
                    startActivity(intentInfo);
                } else {
                    startNoProductDetailScreen(post);
                }
            } else {
                showImageOptions(post);
            }
        }
    }

    /**
     * Opens NoProductDetailScreen with item 0's first image as a one-element array and item 0's
     * brand as the title. Nothing opens when the item has no URL or no first image.
     */
    private void startNoProductDetailScreen(Post post){
        if (post != null){
            String[] nullArray = new String[1];
            if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                nullArray[0] = post.getItems().get(0).getUrl().getImageOne();
                Intent intent = new Intent(ImageEnlargeActivity.this, NoProductDetailScreen.class);
                intent.putExtra("key_image_array", nullArray);
                // Concatenating with an empty string turns a null brand into the text "null".
                intent.putExtra("key_product_title", ""+post.getItems().get(0).getBrand());

                startActivity(intent);
            }
        }
    }

    /**
     * Works like the one-argument version, but param picks the item: A_COMPARISON (1) uses item 0
     * and B_COMPARISON (2) uses item 1. Any other value does nothing.
     */
    private void startNoProductDetailScreen(Post post, int param){
        if (post != null){
            if (param == A_COMPARISON) {
                String[] nullArray = new String[1];
                if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                    nullArray[0] = post.getItems().get(0).getUrl().getImageOne();
                    Intent intent = new Intent(ImageEnlargeActivity.this, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", nullArray);
                    intent.putExtra("key_product_title", ""+post.getItems().get(0).getBrand());
                    if (nullArray != null)
                    startActivity(intent);
                }
            }else if (param == B_COMPARISON) {
                String[] nullArray = new String[1];
                if (post.getItems().get(1).getUrl() != null && post.getItems().get(1).getUrl().getImageOne() != null) {
                    nullArray[0] = post.getItems().get(1).getUrl().getImageOne();
                    Intent intent = new Intent(ImageEnlargeActivity.this, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", nullArray);
                    intent.putExtra("key_product_title", ""+post.getItems().get(1).getBrand());
                    if (nullArray != null)
                        startActivity(intent);
                }
            }

        }
    }


    /**
     * Shows a full-screen, transparent, cancelable dialog with two choices. Each choice dismisses
     * the dialog, then opens StylInfoActivity for its catalog id, or the no-product screen for its
     * item when the id is missing. Choice A takes its search keyword from item 0 and choice B from
     * item 1.
     */
    private void showImageOptions(final Post post) {
        final AlertDialog stylDialog = new AlertDialog.Builder(ImageEnlargeActivity.this, R.style.CustomDialog).create();
        // Window features must be requested before the dialog is shown, which happens only at the
        // end of this method.
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        stylDialog.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_select_styl, null);
        stylDialog.setView(view);

        view.findViewById(R.id.stylA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stylDialog.dismiss();

                if (productCatlogA != null && !productCatlogA.isEmpty()
                        && !productCatlogA.equalsIgnoreCase("(null)")) {
                    Intent intentInfo = new Intent(ImageEnlargeActivity.this, StylInfoActivity.class);
                    intentInfo.putExtra("intent_key_catalog_id", productCatlogA);
                    if (post.getItems().get(0).getSearchKeyword() != null) {
                        intentInfo.putExtra("intent_key_search_keyword", post.getItems().get(0).getSearchKeyword());
                    }
                    startActivity(intentInfo);
                } else {
                    startNoProductDetailScreen(post, A_COMPARISON);
                }

            }
        });
        view.findViewById(R.id.stylB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stylDialog.dismiss();


                if (productCatlogB != null && !productCatlogB.isEmpty()
                        && !productCatlogB.equalsIgnoreCase("(null)")) {
                    Intent intentInfo = new Intent(ImageEnlargeActivity.this, StylInfoActivity.class);
                    intentInfo.putExtra("intent_key_catalog_id", productCatlogB);
                    if (post.getItems().get(1).getSearchKeyword() != null) {
                        intentInfo.putExtra("intent_key_search_keyword", post.getItems().get(1).getSearchKeyword());
                    }
                    startActivity(intentInfo);
                } else {
                    startNoProductDetailScreen(post, B_COMPARISON);
                }

            }
        });
        stylDialog.show();
    }

    /**
     * Starts CommentScreenActivity with the post field under "post"; the only caller passes that
     * same field. Starting it for a result lets onActivityResult finish this screen on return. The
     * slide-up transition replaces the default one.
     */
    private void opeCommentScreen(Post post) {
        try {
            Intent intentComments = new Intent(
                    ImageEnlargeActivity.this,
                    CommentScreenActivity.class);
            intentComments.putExtra("post", this.post);
            startActivityForResult(intentComments, POST_DELETE_REQUEST);
            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_nrml_up);


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * true gives a transparent toolbar and header, hides mDummyHeader and mInfView, and applies
     * setStatusBarColor. false gives white backgrounds, makes mDummyHeader invisible and mInfView
     * visible, and applies setStatusBarColorNoOverLap. Both cases pad the toolbar top by the
     * status bar height. The work is posted to a Handler on the calling thread's looper, so it
     * runs after the current message. Any exception inside, such as a null view, is printed and
     * the rest is skipped.
     */
    public void setOverLayTheme(final boolean isoverLayTheme) {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    headerBackground.requestLayout();
                    mDummyHeader.setVisibility(isoverLayTheme ? View.GONE : View.INVISIBLE);
                    mDummyHeader.requestLayout();
                    mInfView.setVisibility(isoverLayTheme ? View.GONE : View.VISIBLE);
                    mInfView.requestLayout();
                    headerBackground.setBackgroundColor(isoverLayTheme ? getResources().getColor(R.color.transparent) : getResources().getColor(R.color.white));
                    headerBackground.requestLayout();
                    toolbar.setBackgroundColor(isoverLayTheme ? getResources().getColor(R.color.transparent) : getResources().getColor(R.color.white));
                    if (isoverLayTheme) {
                        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
                        setStatusBarColor();
                    } else {
                        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
                        toolbar.requestLayout();
                        setStatusBarColorNoOverLap();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels.
     * When no such resource exists the id is 0, so the result is 0.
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
     * Resets the left icon to close, binds it to onBackPressed and syncs the header to the back
     * stack. Any entries give the white header with a back icon; none gives the overlay.
     */
    public void setNavigationListenrer() {
        try {
            imgBttnLeft.setImageResource(R.drawable.ic_close);
            imgBttnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onCommentVisible();
            } else {
                onCommentInvisible();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-syncs the header with the back stack each time the screen returns to the foreground; this
     * is skipped when content_fragment is absent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (content_fragment != null) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onCommentVisible();
                } else {
                    onCommentInvisible();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay state: title hidden, page counter shown, close icon.
     */
    private void onCommentInvisible() {
        try {
            setOverLayTheme(true);
            headerText.setVisibility(View.GONE);
            header_image_count.setVisibility(View.VISIBLE);
            imgBttnLeft.setImageResource(R.drawable.ic_close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State while a fragment is stacked: white header, title shown, page counter hidden, back
     * arrow.
     */
    private void onCommentVisible() {
        try {
            setOverLayTheme(false);
            headerText.setVisibility(View.VISIBLE);
            header_image_count.setVisibility(View.GONE);
            imgBttnLeft.setImageResource(R.drawable.ic_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the comment screen closes this screen, whatever the result
        switch (requestCode) {
            // Any other request code is ignored.
            case POST_DELETE_REQUEST:
                finish();
                break;
        }

    }

    /**
     * Creates one page per entry in imageArray. Each page inflates item_view_pager and loads its
     * URL with Glide, showing a spinner until the load succeeds or fails.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // imageArray must be set before the adapter is attached, as onCreate does.
            return imageArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the page is added to the container explicitly further
            // down.
            View view = getLayoutInflater().inflate(R.layout.item_view_pager, container, false);
            Log.i("image url", imageArray[position]);

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            ImageView img_enlarge_image = (ImageView) view.findViewById(R.id.img_enlarge_image);


            progressBar.setVisibility(View.VISIBLE);

            // dontAnimate turns off Glide's default transition, and the same drawable serves as
            // both placeholder and error image.
            Glide.with(ImageEnlargeActivity.this).load(imageArray[position]).apply(new RequestOptions().
                    dontAnimate().
                    placeholder(R.drawable.comarision_post_custom_drawable).
                    error(R.drawable.comarision_post_custom_drawable)).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on to show the error drawable in the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false;
                        }
                    }).into(img_enlarge_image);


            // The view added here is also the returned key, so isViewFromObject can compare by
            // identity.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast relies on item_view_pager's root being a RelativeLayout; any other root
            // type throws ClassCastException.
            container.removeView((RelativeLayout) object);

        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
