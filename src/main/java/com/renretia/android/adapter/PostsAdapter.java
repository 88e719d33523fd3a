/*
 * Binds a list of posts to RecyclerView rows, each showing a thumbnail and, on the owner's
 * profile, like percentages whose layout depends on the post type and on whether both items carry
 * an A/B label. Tapping a thumbnail on the owner's profile opens demographic details through
 * DemographicUtil; on any other profile it fetches the post and opens ImageEnlargeActivity with
 * one or two image URLs. The delete icon appears only when userId matches the stored profile id.
 * Deleting goes through a confirmation dialog, then an HTTP DELETE. On success, or when the error
 * is recognised as an already-deleted post, the post is removed from data, the delete listener is
 * told and the list is redrawn. setUserId must be called before holders are created, because each
 * holder decides the icon's visibility once, in its constructor.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.PostDeleteListenrer;
import com.renretia.android.listener.GetPostDetails;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DemographicUtil;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private String TAG = PostsAdapter.class.getSimpleName();
    /**
     * Scratch fields overwritten on every bind; they only describe the row currently being bound.
     */
    private List<Item> items;
    private Activity activity;
    /**
     * Held by reference; removals after a delete change the caller's list too, and notifyAllItems
     * swaps in a new one.
     */
    private ArrayList<Post> data;
    private PostDeleteListenrer postDeleteListenrer;

    /**
     * setter for user id
     * for showing or hiding delete icon
     */
    private int userId;

    /**
     * Only read when a ViewHolder is constructed, so holders that already exist keep the
     * delete-icon visibility they were built with.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    private ImageLoader imageLoader;
    private Post currentPost;

    //flags
    private boolean isMyProfile;

    //callback
    private OnPostClickCallBack postClickCallBack;

    /**
     * constructor
     *
     * @param postClickCallBack
     */
    public PostsAdapter(OnPostClickCallBack postClickCallBack, boolean isMyProfile, Activity activity, ArrayList<Post> data) {
        this.isMyProfile = isMyProfile;
        this.postClickCallBack = postClickCallBack;
        this.activity = activity;
        this.data = data;
        // The loader is initialised with a default image before getInstance, so the shared
        // instance is configured before any bind requests a thumbnail.
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);
        imageLoader = ImageLoader.getInstance();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_my_styl, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception during binding, such as a post with too few items, is printed and leaves
        // this row partly bound instead of crashing the list.
        try {

            items = data.get(position).getItems();
            currentPost = data.get(position);
            // Clears the recycled holder's previous thumbnail so it does not show while the new
            // image loads.
            holder.imgPost.setImageResource(0);
            // Type 0 is a single-item post: on the owner's profile only the second text shows,
            // with a heart and the first item's percentage, for example 40 giving "40%".
            if (currentPost.getPostType() == 0) {
                imageLoader.displayImage(items.get(0).getThumb_url().getImageOne(), holder.imgPost, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_style_brand));
                if (isMyProfile) {
                    holder.percentText1.setVisibility(View.GONE);
                    holder.percentText2.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.heart_icon),null,null,null);
                    holder.percentText2.setText(items.get(0).getLikePercentage() + "%");
                    holder.percentText2.setVisibility(View.VISIBLE);
                } else {
                    holder.percentText1.setVisibility(View.GONE);
                    holder.percentText2.setVisibility(View.GONE);
                }
            } else {
                // Other types show the comparison thumbnail; when both items have a type, the
                // texts are ordered by which item is "A". For example, item 0 "B" at 30 and item 1
                // "A" at 70 gives "A 70%" and "B 30%".
                imageLoader.displayImage(currentPost.getComparison_thumb_url(), holder.imgPost, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_style_brand));
                if (items.get(0).getItem_type() != null && items.get(1).getItem_type() != null) {
                    if (isMyProfile) {
                        holder.percentText1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.heart_icon),null,null,null);
                        holder.percentText1.setVisibility(View.VISIBLE);
                        holder.percentText2.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_like_grey),null,null,null);
                        holder.percentText2.setVisibility(View.VISIBLE);
                        if (items.get(0).getItem_type().equals("A")) {
                            holder.percentText1.setText("A " + items.get(0).getLikePercentage() + "%");
                            holder.percentText2.setText("B " + items.get(1).getLikePercentage() + "%");
                        } else {
                            holder.percentText1.setText("A " + items.get(1).getLikePercentage() + "%");
                            holder.percentText2.setText("B " + items.get(0).getLikePercentage() + "%");
                        }
                    } else {
                        holder.percentText1.setVisibility(View.GONE);
                        holder.percentText2.setVisibility(View.GONE);
                    }
                } else {
                    // Without both item types only the first item's percentage is shown, and only
                    // on the owner's profile.
                    holder.percentText2.setVisibility(View.GONE);
                    if (isMyProfile) {
                        holder.percentText1.setText(items.get(0).getLikePercentage() + "%");
                        holder.percentText1.setVisibility(View.VISIBLE);
                    } else {
                        holder.percentText1.setVisibility(View.GONE);
                    }
                }
            }
            holder.imgPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMyProfile) {
                        new DemographicUtil(activity, data.get(position).getId(), DemographicUtil.LinkType.DEMOGRAPHIC.ordinal(), null).getPostDetail();
                    } else {
                        // Other users' posts are fetched as a full bean so the enlarged view can
                        // show all images and the post data.
                        new DemographicUtil(activity, data.get(position).getId(), DemographicUtil.LinkType.DEMOGRAPHIC.ordinal(), null).getPostDetailBean(new GetPostDetails() {
                            @Override
                            public void onPostDetailReceived(Post response) {
                                if (response != null) {
                                    /*
                                     * assign images for enlarge
                                     */
                                    String[] images = new String[response.getPostType() == 1 ? 2 : response.getItems().get(0).getUrl().getImageTwo() != null && !response.getItems().get(0).getUrl().getImageTwo().isEmpty() ? 2 : 1];
                                    images[0] = response.getPostType() == 0 ? response.getItems().get(0).getUrl().getImageOne() : response.getItems().get(0).getUrl().getImageOne();
                                    if (response.getPostType() == 1) {

                                        // For a type 1 post the second slot takes the second
                                        // item's first image.
                                        images[1] = response.getItems().get(1).getUrl().getImageOne();
                                    } else if (response.getItems().get(0).getUrl().getImageTwo() != null && !response.getItems().get(0).getUrl().getImageTwo().isEmpty()) {
                                        images[1] = response.getItems().get(0).getUrl().getImageTwo();
                                    }
                                    Intent intent = new Intent(activity, ImageEnlargeActivity.class);
                                    intent.putExtra("key_image_array", images);
                                    intent.putExtra("key_post_bean", response);
                                    activity.startActivity(intent);

                                }
                            }
                        });

                    }
                }
            });
            holder.imgDeletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmForDelete(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * confirm for deleting post
     *
     * @param position
     */
    private void confirmForDelete(int position) {
        // Only the OK callback deletes; cancelling closes the dialog with no other effect.
        DialogPrompt dialog = new DialogPrompt(null, activity.getString(R.string.message_delete_post), activity, false, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes));
        dialog.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                deletePost(position);

            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialog.showDialog();
    }

    /**
     * delete a post
     *
     * @param position
     */
    private void deletePost(final int position) {
        // The progress dialog is hidden in both the success and error callbacks.
        Utility.showProgressDialog(activity);
        // The post id is appended to the posts endpoint path, and the position is captured when
        // the delete is confirmed.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
                "https://www.photoapp-api.example/api/v2/posts/" + data.get(position).getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                Utility.hideProgressDialog();
                // If the body is not valid JSON the exception is swallowed, so the post stays in
                // the list even though the server answered.
                if (response != null) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        if (jObject.has("message")) {
                            Utility.showToast(activity, jObject.getString("message"));
                        }
                        if (postDeleteListenrer != null) {
                            Log.e(TAG, "Post deleted called");
                            postDeleteListenrer.onPostDelete();
                        }
                        // The listener is told before the removal here, while the error path
                        // removes first; both redraw the whole list.
                        data.remove(position);
                        notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.hideProgressDialog();
                // An error recognised as an already-deleted post is handled like a successful
                // delete; any other error goes to the general error handler.
                if (Utility.checkIfPostDeleted(error, activity)) {
                    data.remove(position);
                    if (postDeleteListenrer != null) {
                        Log.e(TAG, "Post deleted called");
                        postDeleteListenrer.onPostDelete();
                    }
                    notifyDataSetChanged();
                } else {
                    Utility.checkErrorResponse(error, activity);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every delete request carries the shared headers from Utility.
                return Utility.getHeaders();
            }
        };
        // Volley delivers both callbacks on the main thread, so they can change data and redraw
        // the list directly.
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    /**
     * set the post delete callback
     *
     * @param postDeleteListenrer
     */
    public void setPostDeleteListener(PostDeleteListenrer postDeleteListenrer) {
        this.postDeleteListenrer = postDeleteListenrer;
    }

    /*
        do something when click on single post
     */
    public interface OnPostClickCallBack {
        void onPostClick(int position);
    }

    /**
     * update the posts adapter
     *
     * @param data
     */
    public void notifyAllItems(ArrayList<Post> data) {
        // Replaces the list reference rather than copying it, then redraws every row.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when a post above is removed.
        return position;
    }

    /**
     * view holder class for binding the view
     */

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPost, imgDeletePost;
        TextView percentText1, percentText2;

        public ViewHolder(View itemView) {
            super(itemView);
            percentText1 = (TextView) itemView.findViewById(R.id.text_follow_column1);
            percentText2 = (TextView) itemView.findViewById(R.id.text_follow_column2);
            imgPost = (ImageView) itemView.findViewById(R.id.image_column1);
            imgDeletePost = (ImageView) itemView.findViewById(R.id.img_delete_post);
            // Decided once per holder; the holder is reused for other rows without re-checking
            // userId.
            imgDeletePost.setVisibility(userId == StylSharedPrefs.getUserProfileId() ? View.VISIBLE : View.GONE);
        }

    }
}
