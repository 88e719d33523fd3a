/*
 * Builds carousel views for a list of feed posts. Post type 1 shows a comparison thumbnail, and
 * post type 0 shows the first item's image with like and dislike buttons. A vote first makes sure
 * date of birth and gender are available, asking for them in a shared dialog and retrying once the
 * profile is updated. It then sets the icons and sends the request through LikeDislikeUtil. When
 * the answer arrives, the post is found again by id and replaced with the returned one, and the
 * outer listener is asked to advance the carousel. A deleted-post error removes the post instead.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.activity.ReportAbuseActivity;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.fragment.DobGenderInputDialogFragment;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.LikeDislikeUtil;
import com.renretia.android.utils.Utility;

import java.util.List;

public class FeedFancyCoverflowAdapter extends FancyCoverFlowAdapter {

    /**
     * Codes of an item's is_liked field: 1 means liked and 0 means disliked. IS_LIKE and
     * IS_DISLIKE are also passed as the request type to LikeDislikeUtil.
     */
    private static final int NO_LIKE_DISLIKE = -1;
    private static final int IS_LIKE = 1;
    private static final int IS_DISLIKE = 0;
    private static final String COMPARISON_TYPE_B = "B";
    private static final String COMPARISON_TYPE_A = "A";
    private final LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private Context mContext;
    private List<Post> imageList;
    private LikeDislikeChangeListener likeDislikeChangeListener;
    /**
     * One dialog instance serves every row. Each click that needs profile data replaces its
     * listener, so profileUpdated runs the action of the most recent click.
     */
    private DobGenderInputDialogFragment inputDialogFragment;

    public FeedFancyCoverflowAdapter(Context context, List<Post> postList) {
        mContext = context;
        this.imageList = postList;
        // The loader is configured with the default feed image before getInstance is called, so
        // images load with that setup.
        ImageLoaderUtil.initImageLoader(mContext, R.drawable.feed_default_image);
        imageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(mContext);
        inputDialogFragment = new DobGenderInputDialogFragment();

    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Post getItem(int i) {
        return imageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift whenever a post is removed from the list.
        return i;
    }

    @Override
    public View getCoverFlowItem(final int i, View reuseableView, ViewGroup viewGroup) {
        Holder holder;
        // A new row caches its child views in a Holder stored as the tag. Recycled rows read the
        // tag back instead of calling findViewById again.
        if (reuseableView == null) {
            reuseableView = mInflater.inflate(R.layout.e_carousel_item, viewGroup, false);
            holder = new Holder();
            holder.imageViewContent = (ImageView) reuseableView.findViewById(R.id.imageView_content);
            holder.imageViewLike = (ImageView) reuseableView.findViewById(R.id.imageview_like);
            holder.imageViewDislike = (ImageView) reuseableView.findViewById(R.id.imageview_dislike);
            holder.layoutDuol = (LinearLayout) reuseableView.findViewById(R.id.layout_duol);
            holder.layoutSingle = (LinearLayout) reuseableView.findViewById(R.id.layout_single);
            holder.imageReportAbuse = (ImageButton) reuseableView.findViewById(R.id.imgReportAbuse);
            reuseableView.setTag(holder);

        } else {
            holder = (Holder) reuseableView.getTag();
        }

        final Post bean = getItem(i);

        // Post type 1 shows the two-part layout and the comparison thumbnail. It sets no like or
        // dislike listeners here.
        if (bean.getPostType() == 1) {
            holder.layoutDuol.setVisibility(View.VISIBLE);
            holder.layoutSingle.setVisibility(View.GONE);

            if (bean.getItems().get(0).getItem_type().equalsIgnoreCase(COMPARISON_TYPE_B)) {

            } else if (bean.getItems().get(0).getItem_type().equalsIgnoreCase(COMPARISON_TYPE_A)) {

            }

            imageLoader.displayImage(bean.getComparison_thumb_url(), holder.imageViewContent, ImageLoaderUtil.getDefaultDisplayOption(mContext, R.drawable.feed_default_image));
        } else if (bean.getPostType() == 0) {
            holder.layoutSingle.setVisibility(View.VISIBLE);
            holder.layoutDuol.setVisibility(View.GONE);

            holder.imageViewDislike.setImageResource(bean.getItems().get(0).getIs_liked() == 0 ? R.drawable.ic_cross_red : R.drawable.ic_cross_dark_grey);
            holder.imageViewLike.setImageResource(bean.getItems().get(0).getIs_liked() == 1 ? R.drawable.ic_check_red : R.drawable.ic_check_dark_grey);
            imageLoader.displayImage(bean.getItems().get(0).getThumb_url().getImageOne(), holder.imageViewContent, ImageLoaderUtil.getDefaultDisplayOption(mContext, R.drawable.feed_default_image));
            // A final copy of the holder lets the anonymous click listeners below reach the same
            // row's views.
            final Holder viewHolder = holder;
            holder.imageViewLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If date of birth and gender are already known, the vote goes out at once.
                    // Otherwise the dialog collects them and profileUpdated sends the same vote.
                    if (Utility.isDobAndGenderAvailable()) {
                        likedPost(bean, viewHolder, i);
                    } else {
                        inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                            @Override
                            public void profileUpdated() {
                                likedPost(bean, viewHolder, i);
                            }
                        });
                        // The cast requires that the adapter was built with a BaseActivity as its
                        // context; any other context throws ClassCastException here.
                        inputDialogFragment.show(((BaseActivity) mContext).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                    }
                }
            });

            holder.imageViewDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isDobAndGenderAvailable()) {
                        dislikedPost(bean, viewHolder, i);
                    } else {
                        inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                            @Override
                            public void profileUpdated() {
                                dislikedPost(bean, viewHolder, i);
                            }
                        });
                        inputDialogFragment.show(((BaseActivity) mContext).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                    }
                }
            });
        }

        // Report abuse is wired for every post type. It uses the position this row was bound at.
        holder.imageReportAbuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertReportAbuseDialog(i);
            }
        });

        return reuseableView;
    }

    /***
     * Called when client hit dislike button
     *
     * @param bean
     * @param viewHolder
     * @param position
     */
    private void dislikedPost(final Post bean, final Holder viewHolder, int position) {
        if (Utility.isNetworkAvailable(mContext)) {

            if (bean.getPostType() == 0) {
                if (bean.getItems().get(0).getIs_liked() == IS_DISLIKE) {
                    return;
                } else {
                    viewHolder.imageViewDislike.setImageResource(R.drawable.ic_cross_red);
                    viewHolder.imageViewLike.setImageResource(R.drawable.ic_check_dark_grey);
                    performLikeDisLikeRequest(IS_DISLIKE, bean.getItems().get(0).getId(), viewHolder.imageViewDislike, position);
                }
            }
        } else {
            Utility.showNetworkErrorToast(mContext);
        }
    }

    /***
     * Called when client hit like button
     *
     * @param bean
     * @param viewHolder
     * @param position
     */
    private void likedPost(final Post bean, final Holder viewHolder, int position) {
        if (Utility.isNetworkAvailable(mContext)) {
            if (bean.getPostType() == 0) {
                if (bean.getItems().get(0).getIs_liked() == IS_LIKE) {
                    return;
                } else {
                    performLikeDisLikeRequest(IS_LIKE, bean.getItems().get(0).getId(), viewHolder.imageViewLike, position);
                    viewHolder.imageViewDislike.setImageResource(R.drawable.ic_cross_dark_grey);
                    viewHolder.imageViewLike.setImageResource(R.drawable.ic_check_red);
                }
            }
        } else {
            Utility.showNetworkErrorToast(mContext);
        }
    }

    private void likeStylB(final Post bean, final int position, final Holder viewHolder, final int i) {
        if (Utility.isNetworkAvailable(mContext)) {
            if (bean.getItems().get(position).getIs_liked() == IS_LIKE) {
                return;
            }
        } else {
            Utility.showNetworkErrorToast(mContext);
        }
    }

    private void likeStylA(final Post bean, final int position, final Holder viewHolder, final int i) {
        if (Utility.isNetworkAvailable(mContext)) {
            if (bean.getItems().get(position).getIs_liked() == IS_LIKE) {
                return;
            }
        } else {
            Utility.showNetworkErrorToast(mContext);
        }
    }

    /**
     * Asks the outer listener to show the next post, unless this is the last one. With 5 posts,
     * position 2 sends updatePosition(3) and position 4 sends nothing. Nothing is sent when no
     * listener is set.
     */
    public void updateCrousalPosition(int position) {
        if (likeDislikeChangeListener != null) {
            if (position != imageList.size() - 1) {
                likeDislikeChangeListener.updatePosition(position + 1);
            }
        }
    }

    public void setLikeDislikeListenrer(LikeDislikeChangeListener likeDislikeListenrer) {
        this.likeDislikeChangeListener = likeDislikeListenrer;
    }

    /**
     * Per-row view cache stored as the inflated view's tag by getCoverFlowItem.
     */
    static class Holder {
        LinearLayout layoutDuol;
        LinearLayout layoutSingle;
        ImageView imageViewContent;
        ImageView imageViewLike;
        ImageView imageViewDislike;
        ImageButton imgZoomImage;
        ImageButton imageReportAbuse;
    }

    /***
     * Performs the like/dislike request and updates the adapter with the result.
     * @param type
     * @param postId
     * @param view
     * @param position
     */
    private void performLikeDisLikeRequest(final int type, int postId, final View view, final int position) {

        // The post is captured at click time. The response is applied at that post's index when it
        // arrives.
        final Post requestedPost = imageList.get(position);
        // The util receives the tapped view, the first item's id, the vote type and the context.
        // Its results come back through the listener below.
        LikeDislikeUtil likeDislikeUtil = new LikeDislikeUtil(view, postId, type, mContext);
        likeDislikeUtil.setOnLikeDislikeListenrer(new LikeDislikeChangeListener() {
            @Override
            public void onLikeDisLikeChange(Post post, int changedPosition) {
                // The changedPosition reported by the util is ignored. The index is looked up
                // again by id, and a result for a post no longer in the list is dropped.
                int currentPosition = indexOfPost(requestedPost);
                if (currentPosition < 0) {
                    return;
                }
                // The carousel is moved to the next post before the list entry is replaced.
                updateCrousalPosition(currentPosition);
                // The returned post replaces the old entry only when an outer listener is set.
                // Without one, the list keeps the old post.
                if (likeDislikeChangeListener != null) {
                    imageList.remove(currentPosition);
                    imageList.add(currentPosition, post);
                    notifyDataSetChanged();
                    likeDislikeChangeListener.onLikeDisLikeChange(post, currentPosition);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // This redraw restores the icons from the stored post, undoing the state shown at
                // click time.
                notifyDataSetChanged();
                // For a post the server reports as deleted, the post is removed by id and the list
                // is redrawn. Any other error goes to the general error handler.
                if (Utility.checkIfPostDeleted(error, mContext)) {
                    int currentPosition = indexOfPost(requestedPost);
                    if (currentPosition >= 0) {
                        imageList.remove(currentPosition);
                    }
                    notifyDataSetChanged();
                } else {
                    Utility.checkErrorResponse(error, mContext);
                }
            }

            @Override
            public void updatePosition(int i) {

            }
        });
        likeDislikeUtil.performLikeDislikeOperation();

    }

    /**
     * The list may have been refilled with new objects while a vote ran, so the post is found by id.
     */
    private int indexOfPost(Post post) {
        // Linear scan that returns the first post with a matching id, or -1 if there is none.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getId() == post.getId()) {
                return i;
            }
        }
        return -1;
    }

    /***
     * Method to show report abuse alert dialog box
     * @param position
     */
    private void alertReportAbuseDialog(final int position) {

        // A title-less prompt with "no" and "yes" buttons. Only the confirm button acts.
        DialogPrompt dialogPrompt = new DialogPrompt(null, mContext.getString(R.string.message_report_abuse),
                mContext, false, mContext.getResources().getString(R.string.no), mContext.getResources().getString(R.string.yes));
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                Intent reportAbuseIntent = new Intent(mContext, ReportAbuseActivity.class);
                // The post is read at the bound position when Yes is pressed, not when the dialog
                // opened.
                reportAbuseIntent.putExtra("key_post_id", imageList.get(position).getId());
                mContext.startActivity(reportAbuseIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialogPrompt.showDialog();
    }
}
