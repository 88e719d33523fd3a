/*
 * Shows images full screen in portrait mode. Its behavior depends on which extra the launch intent
 * carries, checked in this order: a single image URL, an array of URLs, then a local
 * captured-image path. A single URL fills one ImageView and plays a scale animation once it loads.
 * An array fills a ViewPager whose adapter loads each page with Glide. A captured image is rotated
 * through Utility, shown with cancel and send buttons, and on send its rotated path is returned as
 * the activity result. isImageLoading blocks the back button while that captured image is still
 * loading.
 */
package com.renretia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.io.File;
import java.util.Objects;

public class NoProductDetailScreen extends BaseActivity {

    /**
     * Constants
     **/
    public static final String KEY_IMAGE_ARRAY = "key_image_array";
    /**
     * Intent extra keys. KEY_ROTEATED_IMAGE_PREVIEW is used only for the result that this activity
     * returns.
     */
    public static final String KEY_IMAGE_PREVIEW = "key_image_preview";
    public static final String KEY_ROTEATED_IMAGE_PREVIEW = "key_rotaed_image_preview";
    public static final String KEY_PRODUCT_TITLE = "key_product_title";
    public static final String KEY_IMAGE_INTENT = "key_image_intent";
    private static final String TAG = NoProductDetailScreen.class.getSimpleName();
    /**
     * Assigned only in the URL-array branch and read by ImageViewPagerAdapter.
     */
    private String[] imageArray;
    private TextView headerText, productTitle;
    private String imageRotated;
    /**
     * Set while the captured image is rotated and loaded. It is cleared on an empty rotation
     * result, on load failure and on completion, but not on cancellation.
     */
    private boolean isImageLoading;
    private ImageView imgEnlargeImage;
    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_enlarge_no_product);
        setStatusBarColor();
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        Context themedContext = mToolBar.getContext();
        themedContext.setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        setSupportActionBar(mToolBar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        mToolBar.setPadding(0, getStatusBarHeight(), 0, 0);
        setUpActionBar();
        imgEnlargeImage = (ImageView) findViewById(R.id.img_enlarge_image);
        productTitle = (TextView) findViewById(R.id.product_title);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        headerText = (TextView) findViewById(R.id.txt_header);
        // requireNonNull throws NullPointerException when the intent has no extras. If
        // KEY_IMAGE_INTENT is present, the other keys are ignored.
        if (Objects.requireNonNull(getIntent().getExtras()).containsKey(KEY_IMAGE_INTENT)) {
            ImageLoader.getInstance().displayImage(getIntent().getExtras().getString(KEY_IMAGE_INTENT)
                    , imgEnlargeImage, ImageLoaderUtil.getNoScaleTypeDisplayOption(this
                            , R.drawable.comarision_post_custom_drawable)
                    , new ImageLoadingListener() {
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
        } else if (getIntent().getExtras().containsKey(KEY_IMAGE_ARRAY) && getIntent().getExtras().getStringArray(KEY_IMAGE_ARRAY) != null) {
            imageArray = getIntent().getExtras().getStringArray(KEY_IMAGE_ARRAY);
            headerText.setText(getString(R.string.product_details_no_product_title));
            findViewById(R.id.feed_image_layout).setVisibility(View.VISIBLE);
            viewPager.setAdapter(new ImageViewPagerAdapter());
            viewPager.addOnPageChangeListener(null);
            try {
                // The title is set only when its extra is present and not null. A missing title
                // leaves the layout's text as it is.
                if (getIntent().getExtras().containsKey(KEY_PRODUCT_TITLE) && getIntent().getExtras().getString(KEY_PRODUCT_TITLE) != null) {
                    productTitle.setText(getIntent().getExtras().getString(KEY_PRODUCT_TITLE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent().getExtras().containsKey(KEY_IMAGE_PREVIEW)) {
            try {
                isImageLoading = true;
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // Rotation yields a file path. An empty or null result clears the loading flag and
                // returns before the confirmation buttons are shown.
                imageRotated = Utility.rotateCapturedImage(getIntent().getExtras().getString(KEY_IMAGE_PREVIEW));
                if (TextUtils.isEmpty(imageRotated)) {
                    Log.e(TAG, "imageRotated is got null");
                    isImageLoading = false;
                    return;
                }
                final File filePhotoHd = new File(imageRotated);
                // Uri.fromFile builds a file URI, and Uri.decode undoes its percent-escaping
                // before the string reaches the image loader.
                ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(filePhotoHd).toString()), imgEnlargeImage, ImageLoaderUtil.getNoScaleTypeDisplayOption(this
                        , R.drawable.comarision_post_custom_drawable)
                        , new ImageLoadingListener() {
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
            // Sits after the catch, so the cancel and send buttons appear even if loading threw.
            findViewById(R.id.img_confirmation_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Sends the rotated file's path rather than the original KEY_IMAGE_PREVIEW
                    // path.
                    intent.putExtra(KEY_ROTEATED_IMAGE_PREVIEW, imageRotated);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // The back press is ignored while a captured image is still loading. The header back
        // button calls finish directly and is not blocked.
        if (!isImageLoading) {
            super.onBackPressed();
        }
    }

    /**
     * Plays the image_enlarge_scale animation on the given view once its image has loaded. The
     * listener reacts to no event.
     */
    private void setAnimation(final ImageView view) {
        Animation textScale = AnimationUtils.loadAnimation(
                NoProductDetailScreen.this, R.anim.image_enlarge_scale);
        view.startAnimation(textScale);
        textScale.setAnimationListener(new Animation.AnimationListener() {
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
     * Installs the no-product header as a custom view with a transparent background. Its back
     * button finishes with no transition.
     */
    private void setUpActionBar() {
        mActionBar = getSupportActionBar();
        View headerViewNoProduct = LayoutInflater.from(this).inflate(R.layout.toolbar_no_product, null);
        RelativeLayout topLayout = (RelativeLayout) headerViewNoProduct.findViewById(R.id.header_layout);
        topLayout.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        headerText = (TextView) headerViewNoProduct.findViewById(R.id.txt_header);
        mActionBar.setCustomView(headerViewNoProduct);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if the resource is
     * not found.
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
     * One page per URL in imageArray. It is set only in the array branch, after imageArray is
     * known to be non-null.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand. The returned view itself is
            // the page key that isViewFromObject compares by identity.
            View itemView = getLayoutInflater().inflate(R.layout.item_view_pager, container, false);
            Log.i("image url", imageArray[position]);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            final ImageView imgView = (ImageView) itemView.findViewById(R.id.img_enlarge_image);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(NoProductDetailScreen.this)
                    .load(imageArray[position])
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(new RequestOptions().dontAnimate()
                            .placeholder(R.drawable.comarision_post_custom_drawable)
                            .error(R.drawable.comarision_post_custom_drawable))
                    .into(imgView);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes that the root of item_view_pager is a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
