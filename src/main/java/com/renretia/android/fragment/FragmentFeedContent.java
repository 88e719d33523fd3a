/*
 * Shows one feed post as a full-screen page inside a FeedFragmentWithPager parent. setCurrentItem
 * must supply the post and its page index before the view is created, because onViewCreated reads
 * the post directly. The post is either a single item (post type 0, with check and cross icons) or
 * a two-item comparison (post type 1, with A and B labels). Glide draws the image into the content
 * view and a blurred copy into the view beneath it, and a 3-second Handler task then reveals the
 * controls and marks the post visited. Zoomy gestures and the like, dislike and A/B taps lead to
 * product, comment and menu screens, and like results go back to the parent pager so it can move
 * to the next page.
 */
package com.renretia.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.NoProductDetailScreen;
import com.renretia.android.activity.ReportAbuseActivity;
import com.renretia.android.activity.SingleFeedActivity;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.callbacks.DebouncedOnClickListener;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.utils.BlurBuilder;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.LikeDislikeUtil;
import com.renretia.android.utils.Utility;
import com.renretia.android.zoomy.TapListener;
import com.renretia.android.zoomy.ZoomListener;
import com.renretia.android.zoomy.Zoomy;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class FragmentFeedContent extends BaseFragment implements View.OnClickListener {

    /**
     * The post shown on this page, set only through setCurrentItem; onViewCreated dereferences it
     * without a null check, so it must be assigned first.
     */
    private Post post = null;
    private AppCompatImageView imageView_content;
    private FrameLayout content_layout;
    private ImageView imageViewLike, imageViewDislike, show_hide_caption, show_hide_caption_with_styl_a_b;
    private TextView txtStylA, txtStylB;
    private TextView textViewCaption;
    /**
     * Indexed by page position when reporting abuse and when the server reports the post deleted;
     * neither path is safe to run until this list has been assigned.
     */
    private List<Post> imageList;
    /**
     * Compared with Item.getIs_liked and sent as the like type. Any other is_liked value leaves
     * both single-post icons untinted: for example, 1 tints the check, 0 tints the cross, and 2
     * tints neither.
     */
    private static final int IS_LIKE = 1;
    private static final int IS_DISLIKE = 0;
    /**
     * Pending reveal task, kept so that the swipe-down, like-success and error paths can cancel it
     * with removeCallbacks before the pager moves or refreshes; each loadActualImage call
     * overwrites it.
     */
    private Runnable imageLoadRunnable = null;
    /**
     * One dialog instance is shared by every control; each tap replaces its listener, so after the
     * profile is saved only the most recently requested like or dislike runs.
     */
    private DobGenderInputDialogFragment inputDialogFragment;
    private Drawable blurred_image = null;
    /**
     * This page's index in the parent pager; it is compared with the pager's current position so
     * that only the page actually on screen marks its post visited, and position + 1 is the page
     * requested after a like.
     */
    private int current_position = 0;
    private boolean isImageMoving = false;
    private LinearLayout layoutDuol, layoutSingle;
    GestureDetector myGestureDetector;

    private ImageView beneath_view = null;
    /**
     * Created with the looper of the thread that builds the fragment, so the delayed task runs on
     * that thread and can touch the views.
     */
    final Handler imageLoadHandler = new Handler();

    /**
     * Matched case-insensitively in onViewCreated against the first item's type to find which of
     * the two comparison items is A and which is B.
     */
    private static final String COMPARISON_TYPE_A = "A";
    private static final String COMPARISON_TYPE_B = "B";
    /**
     * Selector passed to startNoProductDetailScreen(Post, int): A picks item 0 and B picks item 1.
     */
    private int A_COMPARISON = 1;
    private int B_COMPARISON = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the pager adds the view itself.
        return inflater.inflate(R.layout.e_carousel_item, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // The outer try logs any exception and returns, so a failure anywhere below leaves a
        // partly bound page rather than a crash.
        super.onViewCreated(view, savedInstanceState);
        try {
            // Only a HomeActivity host gets the overlay theme; other hosts are left unchanged.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setOverLayTheme(true);
            }

            ImageLoaderUtil.initImageLoader(getActivity(), R.drawable.feed_default_image);

             // take the dummy image in case image load gets failed


            inputDialogFragment = new DobGenderInputDialogFragment();
            imageView_content = view.findViewById(R.id.imageView_content);
            content_layout = view.findViewById(R.id.content_layout);
            // An already visited post has its blur overlay removed at once, so a rebuilt page does
            // not show the blur again.
            if (post.isVisited()) Blurry.delete(content_layout);

            // Registers pinch-zoom on the content image, and the tap listener maps the four swipe
            // directions to navigation.
            new Zoomy.Builder(activity).target(imageView_content)
                    .tapListener(new TapListener() {
                        @Override
                        public void onTap(View v) {
                        }

                        @Override
                        public void onSwipeBottom() {
                            // Acts only when the globally recorded base fragment is the pager. The
                            // pending reveal is cancelled so it cannot fire on a page being
                            // replaced, and refresh is skipped when the pager was opened from a
                            // notification.
                            if (GlobalSingleton.getInstance().baseFragment!= null &&
                                    GlobalSingleton.getInstance().baseFragment instanceof FeedFragmentWithPager) {
                                    imageLoadHandler.removeCallbacks(imageLoadRunnable);

                                    FeedFragmentWithPager feedFragmentWithPager = ((FeedFragmentWithPager) getParentFragment());
                                    if (feedFragmentWithPager != null && !feedFragmentWithPager.isLanchedFromNotification) {
                                        feedFragmentWithPager.pullToRefresh();
                                    }
                                }
                        }

                        @Override
                        public void onSwipeLeft() {
                            // A left swipe opens product details: a single post goes straight to
                            // its one item, and a comparison post first asks the user to choose A
                            // or B.
                            Post feedData = getCurrentItem();
                            if (feedData.getPostType() == 0) {
                                //Single Post Type
                                Log.e("IF CATALOG ID - ", feedData.getItems().get(0).getCatalogId() + "id - " + feedData.getItems().get(0).getId());

                                // A catalog id counts as present only if it is non-null, non-empty
                                // and not the literal text "(null)" in any case. For example,
                                // "(NULL)" falls through to the no-product screen, which shows the
                                // item's image and brand.
                                if (feedData.getItems().get(0).getCatalogId() != null && !feedData.getItems().get(0).getCatalogId().equalsIgnoreCase("(null)") && !feedData.getItems().get(0).getCatalogId().isEmpty()) {
                                    Intent in = new Intent(activity, StylInfoActivity.class);
                                    in.putExtra("intent_key_catalog_id", feedData.getItems().get(0).getCatalogId());

                                    // The search keyword extra is added only when the item has
                                    // one; StylInfoActivity gets the catalog id either way.
                                    if (feedData.getItems().get(0).getSearchKeyword() != null) {
                                        in.putExtra("intent_key_search_keyword", feedData.getItems().get(0).getSearchKeyword());
                                    }

                                    startActivity(in);

                                } else {
                                    startNoProductDetailScreen(feedData);

                                }


                            } else {
                                //double post type

                                dialogSelectStyleType();

                            }

                        }

                        // Requires the host to be a HomeActivity, since the activity is cast to
                        // reach openMenu.
                        @Override
                        public void onSwipeRight() {
                            ((HomeActivity) activity).openMenu();

                        }

                        @Override
                        public void onSwipeTop() {
                            // An upward swipe opens the comment screen for this post.
                            openCommentScreen();
                        }

                        @Override
                        public void onMotionDown(float xDown,
                                                 float yDown) {

                            // Touch-down coordinates are only logged; nothing else uses them.
                            Log.e("#x = ", xDown + "");

                            Log.e("#y = ", yDown + "");
                        }

                    }).zoomListener(new ZoomListener() {
                @Override
                public void onViewStartedZooming(View view) {
                    // Pull-to-refresh is turned off while zooming so that a downward pan inside
                    // the zoomed image does not trigger a refresh; the end-of-zoom callback turns
                    // it back on.
                    if (getParentFragment() != null) {
                        ((FeedFragmentWithPager) getParentFragment()).setIsSwipeRefreshEnabled(false);
                    }
                }

                @Override
                public void onViewEndedZooming(View view) {
                    if (getParentFragment() != null) {
                        ((FeedFragmentWithPager) getParentFragment()).setIsSwipeRefreshEnabled(true);
                    }
                }
            }).register();
            beneath_view = view.findViewById(R.id.beneath);
            // The blurred copy beneath the image is shown only while the post is unvisited, until
            // the reveal timer or a caption tap hides it.
            beneath_view.setVisibility(post.isVisited() ? View.GONE : View.VISIBLE);
            imageViewLike = view.findViewById(R.id.imageview_like);
            // A view keeps only its last click listener, so for single posts the debounced
            // listener set further down replaces this one.
            imageViewLike.setOnClickListener(this);
            imageViewDislike = view.findViewById(R.id.imageview_dislike);

            textViewCaption = view.findViewById(R.id.textView_caption);

            show_hide_caption = view.findViewById(R.id.show_hide_caption);
            show_hide_caption.setOnClickListener(this);

            show_hide_caption_with_styl_a_b = view.findViewById(R.id.show_hide_caption_with_styl_a_b);
            show_hide_caption_with_styl_a_b.setOnClickListener(this);


            txtStylB = view.findViewById(R.id.textview_dislike);
            txtStylA = view.findViewById(R.id.textview_like);

            layoutDuol = view.findViewById(R.id.layout_duol);
            layoutSingle = view.findViewById(R.id.layout_single);
            // A visited post shows its controls right away, matching the end state of the reveal
            // task. INVISIBLE rather than GONE keeps the hidden controls' layout space.
            if (post.isVisited()) {


                if (post.getPostType() == 1) {
                    imageViewLike.setVisibility(View.INVISIBLE);
                    imageViewDislike.setVisibility(View.INVISIBLE);
                    txtStylA.setVisibility(View.VISIBLE);
                    txtStylB.setVisibility(View.VISIBLE);
                } else {
                    imageViewLike.setVisibility(View.VISIBLE);
                    imageViewDislike.setVisibility(View.VISIBLE);
                    txtStylA.setVisibility(View.INVISIBLE);
                    txtStylB.setVisibility(View.INVISIBLE);
                }
            }


            try {

                // This is the same object as the post field, captured as final so the click
                // listeners below can use it.
                final Post bean = getCurrentItem();

                if (bean != null) {
                    if (bean.getPostType() == 1) {


                        layoutDuol.setVisibility(View.VISIBLE);
                        layoutSingle.setVisibility(View.INVISIBLE);

                        // The positions come from the first item's type. If it is "B", then B is
                        // at 0 and A is at 1; if it is "A", then A is at 0 and B is at 1. If it is
                        // neither, both positions become 1.
                        int stylBPos = bean.getItems().get(0).getItem_type().equalsIgnoreCase(COMPARISON_TYPE_B) ? 0 : 1;
                        int stylAPos = bean.getItems().get(0).getItem_type().equalsIgnoreCase(COMPARISON_TYPE_A) ? 0 : 1;

                        // Each label is red when its item is liked and white otherwise, so at most
                        // one side looks selected when only one item is liked.
                        txtStylB.setTextColor(bean.getItems().get(stylBPos).getIs_liked() == IS_LIKE ? getActivity().getResources().getColor(R.color.post_screen_red_color) : getActivity().getResources().getColor(R.color.white));
                        txtStylA.setTextColor(bean.getItems().get(stylAPos).getIs_liked() == IS_LIKE ? getActivity().getResources().getColor(R.color.post_screen_red_color) : getActivity().getResources().getColor(R.color.white));


                        // The DOB and gender check runs on every tap. If the profile is
                        // incomplete, the like is deferred until the dialog reports the profile
                        // updated, and current_position is read at that moment.
                        txtStylA.setOnClickListener(new DebouncedOnClickListener(200) {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (Utility.isDobAndGenderAvailable()) {
                                    likeStylA(bean, stylAPos, current_position);
                                } else {
                                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                                        @Override
                                        public void profileUpdated() {
                                            likeStylA(bean, stylAPos, current_position);
                                        }
                                    });
                                    inputDialogFragment.show(getActivity().getFragmentManager(), DobGenderInputDialogFragment.TAG);
                                }
                            }
                        });
                        txtStylB.setOnClickListener(new DebouncedOnClickListener(200) {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (Utility.isDobAndGenderAvailable()) {
                                    likeStylB(bean, stylBPos, current_position);
                                } else {
                                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                                        @Override
                                        public void profileUpdated() {
                                            likeStylB(bean, stylBPos, current_position);
                                        }
                                    });
                                    inputDialogFragment.show(((BaseActivity) getActivity()).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                                }
                            }
                        });
                        // The comparison thumbnail loads as a bitmap with the default feed image
                        // as placeholder and on error. All cache strategies are stored on disk,
                        // and dontTransform keeps the bitmap from being cropped to the view.
                        Glide.with(activity)
                                .asBitmap()
                                .thumbnail()
                                .thumbnail(1)
                                .load(Uri.parse(bean.getComparison_thumb_url()))
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).sizeMultiplier(1f)
                                        .dontAnimate()
                                        .dontTransform()
                                        .placeholder(R.drawable.feed_default_image)
                                        .error(R.drawable.feed_default_image))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning false lets Glide go on to display the error
                                        // drawable.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource != null) {

                                            try {
                                                // set blurredbitmap in beneath imageview as well
                                                Bitmap blurredBitmap = BlurBuilder.blur(activity, resource);
                                                beneath_view.setImageBitmap(blurredBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return false;
                                    }
                                }).into(imageView_content);
                        // Starts the 3-second reveal when the request is issued, not when the
                        // image arrives, so a slow load can be revealed before it finishes.
                        setDataForScreen(getActivity());
                    } else if (bean.getPostType() == 0) {
                        layoutSingle.setVisibility(View.VISIBLE);
                        layoutDuol.setVisibility(View.INVISIBLE);
                        // Both icons are reset on every bind: the cross is tinted only when
                        // is_liked is 0, and the check only when it is 1.
                        if (bean.getItems().get(0).getIs_liked() == IS_DISLIKE) {
                            imageViewDislike.setImageResource(R.drawable.ic_cross_dark_grey_new);

                            imageViewDislike.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok_textColor, null));
                        } else {
                            imageViewDislike.setImageResource(R.drawable.ic_cross_dark_grey_new);

                            imageViewDislike.setColorFilter(null);
                        }
                        if (bean.getItems().get(0).getIs_liked() == IS_LIKE) {
                            imageViewLike.setImageResource(R.drawable.ic_check_dark_grey_new);
                            imageViewLike.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok_textColor, null));

                        } else {
                            imageViewLike.setImageResource(R.drawable.ic_check_dark_grey_new);

                            imageViewLike.setColorFilter(null);
                        }
                        // Same load as the comparison branch, but from the first item's primary
                        // image URL.
                        Glide.with(activity)
                                .asBitmap()
                                .thumbnail(1)
                                .load(Uri.parse(bean.getItems().get(0).getUrl().getImageOne()))
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).sizeMultiplier(1f)
                                        .dontAnimate()
                                        .dontTransform()
                                        .placeholder(R.drawable.feed_default_image)
                                        .error(R.drawable.feed_default_image))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource != null) {
                                            try {
                                                // set blurredbitmap in beneath imageview as well
                                                Bitmap blurredBitmap = BlurBuilder.blur(activity, resource);
                                                beneath_view.setImageBitmap(blurredBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return false;
                                    }
                                }).into(imageView_content);
                        setDataForScreen(getActivity());
                        // The like and dislike handlers follow the same profile gate as the A/B
                        // labels, calling likedPost and dislikedPost with the current page index.
                        imageViewLike.setOnClickListener(new DebouncedOnClickListener(200) {

                            @Override
                            public void onDebouncedClick(View v) {
                                if (Utility.isDobAndGenderAvailable()) {
                                    likedPost(bean, current_position);
                                } else {
                                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                                        @Override
                                        public void profileUpdated() {
                                            likedPost(bean, current_position);
                                        }
                                    });
                                    inputDialogFragment.show(getActivity().getFragmentManager(), DobGenderInputDialogFragment.TAG);
                                }


                            }
                        });
                        imageViewDislike.setOnClickListener(new DebouncedOnClickListener(200) {

                            @Override
                            public void onDebouncedClick(View v) {
                                if (Utility.isDobAndGenderAvailable()) {
                                    dislikedPost(bean, current_position);
                                } else {
                                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                                        @Override
                                        public void profileUpdated() {
                                            dislikedPost(bean, current_position);
                                        }
                                    });
                                    inputDialogFragment.show(getActivity().getFragmentManager(), DobGenderInputDialogFragment.TAG);
                                }

                            }
                        });
                    }
                }

                // A visited post keeps its caption hidden. Concatenating with an empty string
                // turns a null caption into the text "null".
                if (post != null) {
                    if (textViewCaption != null) {
                        textViewCaption.setVisibility(post.isVisited() ? View.GONE : View.VISIBLE);
                        textViewCaption.setText(post.getCaption() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh only hides the header text view inherited from BaseFragment, when it exists.
        if (txtHeader != null) txtHeader.setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created. The position is kept for the visited check and
     * for choosing the next page after a like.
     */
    public void setCurrentItem(int current_position, Post post) {
        this.current_position = current_position;
        Log.e("Currunt pos", current_position + "");

        this.post = post;

    }

    /**
     * Returns the post field itself, which is null until setCurrentItem runs.
     */
    public Post getCurrentItem() {

        return post;
    }


    private void dislikedPost(Post bean, int postion) {

        // Without a network, only a toast is shown and nothing changes. Only single posts can be
        // disliked, and a post already disliked returns early so that repeat taps send no request.
        if (Utility.isNetworkAvailable(getActivity())) {
            if (bean.getPostType() == 0) {
                if (bean.getItems().get(0).getIs_liked() == IS_DISLIKE) {
                    return;
                }

                // The icons are changed before the request is sent, so the screen shows the
                // dislike even if the server later rejects it.
                imageViewDislike.setImageResource(R.drawable.ic_cross_dark_grey_new);
                imageViewDislike.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok_textColor, null));


                imageViewLike.setImageResource(R.drawable.ic_check_dark_grey_new);

                imageViewLike.setColorFilter(null);
                performLikeDisLikeRequest(IS_DISLIKE, bean.getItems().get(0).getId(), imageViewDislike, postion);
            }
        } else {
            Utility.showNetworkErrorToast(getActivity());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void likedPost(Post bean, int position) {

        // A like is sent only when the item is not already liked. The request starts first, and
        // then the cross is cleared and the check tinted, without waiting for the response.
        if (Utility.isNetworkAvailable(getActivity())) {
            if (bean.getPostType() == 0) {
                if (bean.getItems().get(0).getIs_liked() != IS_LIKE) {
                    performLikeDisLikeRequest(IS_LIKE, bean.getItems().get(0).getId(), imageViewLike, position);


                    imageViewDislike.setImageResource(R.drawable.ic_cross_dark_grey_new);
                    imageViewDislike.setColorFilter(null);


                    imageViewLike.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok_textColor, null));

                }

            }
        } else {
            Utility.showNetworkErrorToast(getActivity());
        }
    }

    private void likeStylB(Post bean, int stylBPos, int position) {

        if (Utility.isNetworkAvailable(getActivity())) {

            // Tapping the side that is already liked does nothing, so these labels can switch the
            // like between A and B but never remove it.
            if (bean.getItems().get(stylBPos).getIs_liked() == IS_LIKE) {
                return;
            }
            // The colours swap before the request: A turns white and B turns red.
            txtStylA.setTextColor(getActivity().getResources().getColor(R.color.white));
            txtStylB.setTextColor(getActivity().getResources().getColor(R.color.post_screen_red_color));
            performLikeDisLikeRequest(IS_LIKE, bean.getItems().get(stylBPos).getId(), txtStylB, position);


        } else {
            Utility.showNetworkErrorToast(getActivity());
        }
    }

    private void likeStylA(Post bean, int stylAPos, int position) {

        // Mirror of likeStylB for the A item: a no-op if A is already liked, otherwise A turns
        // red, B turns white and a like is sent for A's item id.
        if (Utility.isNetworkAvailable(getActivity())) {

            if (bean.getItems().get(stylAPos).getIs_liked() == IS_LIKE) {
                return;
            }
            txtStylB.setTextColor(getActivity().getResources().getColor(R.color.white));
            txtStylA.setTextColor(getActivity().getResources().getColor(R.color.post_screen_red_color));

            performLikeDisLikeRequest(IS_LIKE, bean.getItems().get(stylAPos).getId(), txtStylA, position);


        } else {
            Utility.showNetworkErrorToast(getActivity());
        }
    }


    /**
     * Sends one like or dislike for a single item id through LikeDislikeUtil, with the tapped view
     * passed along. The listener below decides where the user goes when the request succeeds or
     * fails.
     */
    private void performLikeDisLikeRequest(int likeType, int likeableId, View imageViewLike, final int position) {
        LikeDislikeUtil likeDislikeOperation = new LikeDislikeUtil(
                imageViewLike, likeableId, likeType, getActivity());

        likeDislikeOperation
                .setOnLikeDislikeListenrer(new LikeDislikeChangeListener() {
                    @Override
                    public void onLikeDisLikeChange(Post feedData, int pos) {
                        if (getParentFragment() != null) {
                            FeedFragmentWithPager feedFragmentWithPager = ((FeedFragmentWithPager) getParentFragment());
                            // After success from a notification-launched single-feed screen, every
                            // activity in the task is closed and Home is started afresh. Otherwise
                            // the reveal is cancelled and the pager is told to move one page on,
                            // for example from page 3 to page 4.
                            if (feedFragmentWithPager != null && feedFragmentWithPager.isLanchedFromNotification && activity instanceof SingleFeedActivity) {
                                activity.finishAffinity();
                                Intent intent = new Intent(activity, HomeActivity.class);
                                // These flags make the new HomeActivity the start of a task after
                                // finishAffinity has cleared the existing one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                imageLoadHandler.removeCallbacks(imageLoadRunnable);
                            ((FeedFragmentWithPager) getParentFragment()).likeDislikeChangeListener.onLikeDisLikeChange(null, position + 1);
                            ((FeedFragmentWithPager) getParentFragment()).likeDislikeChangeListener.updatePosition(position + 1);
                            }
                        }

                    }

                    @Override
                    public void updatePosition(int newPosition) {
                        // Position updates sent back by the request are only logged here.
                        Log.e("####update pos", "" + newPosition);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A missing network response, as with a timeout or no connection, is
                        // handled like a 404: a "feed not found" toast, then back navigation.
                        if (volleyError.networkResponse == null || volleyError.networkResponse.statusCode == 404) {
                            Utility.showToast(getContext(), getString(R.string.feed_not_found));
                            activity.onBackPressed();
                        } else {
                            try {
                                FeedFragmentWithPager feedFragmentWithPager = ((FeedFragmentWithPager) getParentFragment());
                                // From a notification-launched single-feed screen, any status
                                // other than 422 is reported and handling stops. A 422 goes back
                                // and then falls through, so the pager still receives the error.
                                if (feedFragmentWithPager != null && feedFragmentWithPager.isLanchedFromNotification && activity instanceof SingleFeedActivity) {
                                    if (volleyError.networkResponse.statusCode != 422) {
                                        Utility.checkErrorResponse(volleyError, getActivity());
                                        return;
                                    } else {
                                        activity.onBackPressed();
                                    }
                                }
                                ((FeedFragmentWithPager) getParentFragment()).likeDislikeChangeListener.onError(volleyError);
                                // If the error shows the post was deleted, it is removed from the
                                // list at this page's position and the pager is told to refresh
                                // its pages; otherwise the standard error response handling runs.
                                if (Utility.checkIfPostDeleted(volleyError, getActivity())) {
                                    imageList.remove(position);
                                    if (getParentFragment() != null) {
                                        ((FeedFragmentWithPager) getParentFragment()).notifyPager();
                                    }
                                } else
                                    Utility.checkErrorResponse(volleyError, getActivity());
                            } catch (Exception e) {
                                // Any exception while handling the error falls back to
                                // success-style navigation: the notification case closes with a
                                // slide-up animation, and the normal case advances the pager to
                                // position + 1.
                                if (getParentFragment() != null) {
                                    FeedFragmentWithPager feedFragmentWithPager = ((FeedFragmentWithPager) getParentFragment());
                                    if (feedFragmentWithPager != null && feedFragmentWithPager.isLanchedFromNotification && activity instanceof SingleFeedActivity) {
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.slide_nrml_up,
                                                R.anim.slide_out_up);
                                    } else {
                                        imageLoadHandler.removeCallbacks(imageLoadRunnable);
                                        ((FeedFragmentWithPager) getParentFragment()).likeDislikeChangeListener.onLikeDisLikeChange(null, position + 1);
                                        ((FeedFragmentWithPager) getParentFragment()).likeDislikeChangeListener.updatePosition(position + 1);
                                    }
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
        likeDislikeOperation.performLikeDislikeOperation();
    }


    /**
     * Asks a no/yes question. Yes opens ReportAbuseActivity with the id of the post at the given
     * list position, and No does nothing.
     */
    private void alertReportAbuseDialog(final int postion) {
        DialogPrompt dialogPrompt = new DialogPrompt(null, getActivity()
                .getString(R.string.message_report_abuse), getActivity(), false, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.yes));
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {

                Intent intent = new Intent(getActivity(), ReportAbuseActivity.class);
                intent.putExtra("key_post_id", imageList.get(postion).getId());

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_nrml_up);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialogPrompt.showDialog();
    }

    /***
     * After 3 seconds of showing the blurred image, marks the post as visited, removes the beneath
     * imageview and the blur, and shows the like / dislike controls.
     */
    private void loadActualImage(final Activity activity, final String url, final ImageView imageView) {
        imageLoadRunnable = new Runnable() {
            public void run() {
                // The whole reveal is skipped when the Facebook SDK returns no application
                // context.
                if (FacebookSdk.getApplicationContext() != null) {
                    // Only the page currently shown by the pager is marked visited. A page whose
                    // timer fires off-screen still loses its blur, but stays unvisited, so a
                    // rebuilt view treats it as new.
                    if (getParentFragment() != null && getParentFragment() instanceof FeedFragmentWithPager && ((FeedFragmentWithPager) getParentFragment()).getCurrentPosition() == current_position) {
                        post.setVisited(true);
                    }

                    beneath_view.setVisibility(View.GONE);

                                    // Removing the blur overlay and hiding the blurred view
                                    // beneath expose the sharp image.
                                    Blurry.delete(content_layout);
                    if (getCurrentItem() != null) {
                        if (getCurrentItem().getPostType() == 1) {
                            imageViewLike.setVisibility(View.INVISIBLE);
                            imageViewDislike.setVisibility(View.INVISIBLE);
                            txtStylA.setVisibility(View.VISIBLE);
                            txtStylB.setVisibility(View.VISIBLE);
                        } else {
                            imageViewLike.setVisibility(View.VISIBLE);
                            imageViewDislike.setVisibility(View.VISIBLE);
                            txtStylA.setVisibility(View.INVISIBLE);
                            txtStylB.setVisibility(View.INVISIBLE);

                        }
                    }

                    if (textViewCaption != null) {
                        // The caption is hidden at reveal, even if the user had opened it with the
                        // toggle before the timer fired.
                        textViewCaption.setVisibility(View.GONE);
                    }


                    // The task is already running, so this only drops any further pending posting
                    // of the same runnable.
                    imageLoadHandler.removeCallbacks(imageLoadRunnable);
                }
            }
        };
        // Runs once, 3000 ms later, on the handler's thread unless cancelled first.
        imageLoadHandler.postDelayed(imageLoadRunnable, 3000);
    }

    /**
     * Chooses the comparison URL or the first item's image by post type; in both cases it only
     * schedules the reveal, and it does nothing when no post is set.
     */
    public void setDataForScreen(Activity activity) {
        if (getCurrentItem() != null) {
            final Post bean = getCurrentItem();
            if (bean.getPostType() == 1) {
                loadActualImage(activity, bean.getComparisonUrl(), imageView_content);
            } else {
                loadActualImage(activity, bean.getItems().get(0).getUrl().getImageOne(), imageView_content);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both caption buttons act the same way. The like case applies the same profile gate as
        // the debounced listeners, and the dislike icon has no case here.
        switch (v.getId()) {
            case R.id.show_hide_caption:
                togglePostCaptionVisibility();
                break;

            case R.id.show_hide_caption_with_styl_a_b:
                togglePostCaptionVisibility();
                break;

            case R.id.imageview_like:

                if (Utility.isDobAndGenderAvailable()) {
                    likedPost(post, current_position);
                } else {
                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                        @Override
                        public void profileUpdated() {
                            likedPost(post, current_position);
                        }
                    });
                    inputDialogFragment.show(activity.getFragmentManager(), DobGenderInputDialogFragment.TAG);
                }

                break;

        }
    }

    /**
     * Switches the caption between VISIBLE and GONE, leaving INVISIBLE alone, and then applies the
     * same reveal as the timer. A tap therefore shows the controls early, without cancelling the
     * pending timer, which later hides the caption again.
     */
    private void togglePostCaptionVisibility() {
        if (textViewCaption != null) {
            if (textViewCaption.getVisibility() == View.VISIBLE) {
                textViewCaption.setVisibility(View.GONE);


            } else if (textViewCaption.getVisibility() == View.GONE) {

                textViewCaption.setVisibility(View.VISIBLE);
            }

            if (getCurrentItem() != null) {
                final Post bean = getCurrentItem();


                if (bean.getPostType() == 0) {
                    if (imageViewLike.getVisibility() == View.INVISIBLE)
                        imageViewLike.setVisibility(View.VISIBLE);

                    if (imageViewDislike.getVisibility() == View.INVISIBLE)
                        imageViewDislike.setVisibility(View.VISIBLE);
                } else {
                    if (txtStylA.getVisibility() == View.INVISIBLE)
                        txtStylA.setVisibility(View.VISIBLE);

                    if (txtStylB.getVisibility() == View.INVISIBLE)
                        txtStylB.setVisibility(View.VISIBLE);
                }
                if (getParentFragment() != null) {
                    // The post is marked visited only when this page is the one the pager shows.
                    if (getParentFragment() instanceof FeedFragmentWithPager && ((FeedFragmentWithPager) getParentFragment()).getCurrentPosition() == current_position) {
                        bean.setVisited(true);
                    }
                }
                Blurry.delete(content_layout);
                beneath_view.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Shows a full-screen, untitled, transparent, cancellable dialog offering the A and B items of
     * a comparison post; each choice dismisses the dialog before navigating.
     */
    private void dialogSelectStyleType() {

        final AlertDialog stylDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        stylDialog.setCancelable(true);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_styl, null);

        stylDialog.setView(view);
        view.findViewById(R.id.stylA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stylDialog.dismiss();

                // Availability is judged on item 0's catalog id. The extras then come from item 0
                // when its type equals "A" exactly, and from item 1 otherwise. This comparison is
                // case-sensitive, so a type of "a" selects item 1.
                if (getCurrentItem().getItems().get(0).getCatalogId() != null && !getCurrentItem().getItems().get(0).getCatalogId().isEmpty() && !getCurrentItem().getItems().get(0).getCatalogId().equalsIgnoreCase("(null)")) {
                    Intent in = new Intent(activity, StylInfoActivity.class);
                    if (getCurrentItem().getItems().get(0).getItem_type().equals(COMPARISON_TYPE_A)) {
                        in.putExtra("intent_key_catalog_id", getCurrentItem().getItems().get(0).getCatalogId());

                        if (getCurrentItem().getItems().get(0).getSearchKeyword() != null) {
                            in.putExtra("intent_key_search_keyword", getCurrentItem().getItems().get(0).getSearchKeyword());
                        }
                    } else {
                        in.putExtra("intent_key_catalog_id", getCurrentItem().getItems().get(1).getCatalogId());

                        if (getCurrentItem().getItems().get(1).getSearchKeyword() != null) {
                            in.putExtra("intent_key_search_keyword", getCurrentItem().getItems().get(1).getSearchKeyword());
                        }
                    }

                    startActivity(in);

                } else {
                    // Without a usable catalog id, the no-product screen is opened for item 0.
                    startNoProductDetailScreen(getCurrentItem(),A_COMPARISON);

                }

            }
        });

        view.findViewById(R.id.stylB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stylDialog.dismiss();

                // Mirror of the A choice: availability is checked on item 1, and the extras come
                // from item 1 when its type is exactly "B", otherwise from item 0.
                if (getCurrentItem() != null && getCurrentItem().getItems().get(1).getCatalogId() != null && !getCurrentItem().getItems().get(1).getCatalogId().isEmpty() && !getCurrentItem().getItems().get(1).getCatalogId().equalsIgnoreCase("(null)")) {
                    Intent in = new Intent(activity, StylInfoActivity.class);
                    if (getCurrentItem().getItems().get(1).getItem_type().equals(COMPARISON_TYPE_B)) {
                        in.putExtra("intent_key_catalog_id", getCurrentItem().getItems().get(1).getCatalogId());

                        if (getCurrentItem().getItems().get(1).getSearchKeyword() != null) {
                            in.putExtra("intent_key_search_keyword", getCurrentItem().getItems().get(1).getSearchKeyword());
                        }
                    } else {
                        in.putExtra("intent_key_catalog_id", getCurrentItem().getItems().get(0).getCatalogId());

                        if (getCurrentItem().getItems().get(0).getSearchKeyword() != null) {
                            in.putExtra("intent_key_search_keyword", getCurrentItem().getItems().get(0).getSearchKeyword());
                        }
                    }

                    startActivity(in);

                } else {
                    // Without a usable catalog id, the no-product screen is opened for item 1.
                    startNoProductDetailScreen(getCurrentItem(),B_COMPARISON );

                }
            }
        });


        stylDialog.show();
    }

    @SuppressLint("ResourceType")
    private void openCommentScreen() {
        try {
            Intent iComment = new Intent(activity, CommentScreenActivity.class);
            // The whole post object is passed as the "post" extra. Any failure while starting the
            // comment screen is only logged.
            iComment.putExtra("post", post);

            getActivity().startActivity(iComment);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the no-product screen with a one-element image array holding the first item's primary
     * image and its brand as title. It does nothing when the post, its URL object or that image is
     * null, and a null brand shows as "null".
     */
    private void startNoProductDetailScreen(Post bean) {
        if (bean != null) {
            String[] imageArray = new String[1];
            if (bean.getItems().get(0).getUrl() != null && bean.getItems().get(0).getUrl().getImageOne() != null) {
                imageArray[0] = bean.getItems().get(0).getUrl().getImageOne();
                Intent intent = new Intent(activity, NoProductDetailScreen.class);
                intent.putExtra("key_image_array", imageArray);
                intent.putExtra("key_product_title", bean.getItems().get(0).getBrand() + "");

                if (imageArray != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    private void startNoProductDetailScreen(Post bean,int comparison) {
        if (bean != null){
            // A uses item 0 and B uses item 1, each with the same null checks as the single-post
            // version; any other value opens nothing.
            if (comparison == A_COMPARISON){
                String[] imageArray = new String[1];
                if (bean.getItems().get(0).getUrl() != null && bean.getItems().get(0).getUrl().getImageOne() != null) {
                    imageArray[0] = bean.getItems().get(0).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageArray);
                    intent.putExtra("key_product_title", bean.getItems().get(0).getBrand() + "");

                    if (imageArray != null) {
                        activity.startActivity(intent);
                    }
                }
            }
            else if (comparison == B_COMPARISON){
                String[] imageArray = new String[1];
                if (bean.getItems().get(1).getUrl() != null && bean.getItems().get(1).getUrl().getImageOne() != null) {
                    imageArray[0] = bean.getItems().get(1).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageArray);
                    intent.putExtra("key_product_title", bean.getItems().get(1).getBrand() + "");

                    if (imageArray != null) {
                        activity.startActivity(intent);
                    }
                }
            }

        }
    }

}
