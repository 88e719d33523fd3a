/*
 * Shows the comments on one post as a list in which each row holds a top-level comment with its
 * replies inflated beneath it in a nested layout. getView binds the parent through
 * renderParentView, then rebuilds every reply row through getReplyView, stamping each reply with
 * its parent's list index and id. The action icon deletes the viewer's own comments or reports
 * other users' comments. A delete goes through a confirmation dialog and an HTTP DELETE, and both
 * the success path and the "already deleted" error path remove the entry from commentList and
 * redraw. The host sets postUserId, postId and the listeners before rows are shown.
 */
package com.renretia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.ReportAbuseActivity;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.CommentDeleteListener;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.settings.CommentsBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {

    private static final String TAG = CommentsAdapter.class.getSimpleName();

    /**
     * Must be an AppCompatActivity, because it is cast to one for inflation, fragment
     * transactions, transitions, setResult and finish.
     */
    private Context con;
    /**
     * Held by reference, so deletions made here change the caller's list too.
     */
    private ArrayList<CommentsBean> commentList;
    private ImageLoader imageLoader;
    /**
     * Id of the post's owner; it stays 0 until setPostUserId is called. When it equals the
     * signed-in profile id, reply controls appear on other users' top-level comments.
     */
    private int postUserId;
    /**
     * Sent as an extra when reporting abuse, and recorded as a deleted post when a delete fails
     * because the post is gone.
     */
    private int postId;

    /**
     * Optional; every use is null-checked.
     */
    private CommentDeleteListener listener;

    /**
     * Called without a null check, so it must be set before any reply icon or name can be tapped.
     */
    private OnCommentReply onCommentReplyListener;

    public CommentsAdapter(Context con, ArrayList<CommentsBean> commentList) {
        super();
        this.con = con;
        // Configures the shared loader with the default avatar before getInstance returns it.
        ImageLoaderUtil.initImageLoader(this.con, R.drawable.default_avtar_img_2);
        imageLoader = ImageLoader.getInstance();
        this.commentList = commentList;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public CommentsBean getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A holder is built only for a freshly inflated row and cached in its tag; recycled rows
        // reuse it.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView=((AppCompatActivity)con).getLayoutInflater ().inflate(R.layout.item_comment_list,null);

            holder.imgUserPic = (ImageView) convertView.findViewById(R.id.imageView_profile);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.nameTxt);
            holder.txtTime = (TextView) convertView.findViewById(R.id.textView_time_history);
            holder.txtCaption = (TextView) convertView.findViewById(R.id.captionTxt);
            holder.imgAction = (ImageView) convertView.findViewById(R.id.imgAction);
            holder.imgReply = (ImageView) convertView.findViewById(R.id.imgReply);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            holder.subItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_sublist);
            holder.dividerView = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The parent is bound before its replies, and this call also stamps the parent's index and
        // id on its bean.
        renderParentView(holder, position);
        // Hiding the divider on the first row keeps separators only between rows.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
           holder.dividerView.setVisibility(View.VISIBLE);
        }
        final List<CommentsBean> replies = getItem(position).getReplies();

        // A recycled row may still hold another comment's replies, so they are cleared first;
        // otherwise replies would pile up on each bind.
        holder.subItemLayout.removeAllViews();
        if (replies != null) {

            // Each reply gets its parent's list position, which becomes parentIndex on delete, and
            // the parent's id; i is its index within replies. Example: the parent at position 2
            // has three replies, and deleting the second one calls confirmForDelete(1, replyId,
            // 2), which removes commentList.get(2).getReplies().get(1).
            for (int i = 0; i < replies.size(); i++) {
                replies.get(i).setIndexPosition(position);
                replies.get(i).setParentCommentId(getItem(position).getId());
                holder.subItemLayout.addView(getReplyView(replies.get(i), i));
            }

        }

        return convertView;

    }

    /**
     * A parentIndex of -1 marks a top-level comment, with position as its index in commentList.
     * Otherwise parentIndex is the parent's index and position is the index within that parent's
     * replies. Deletion runs only on OK.
     */
    private void confirmForDelete(final int position, final int id, final int parentIndex) {

        DialogPrompt dialogPrompt = new DialogPrompt(con.getResources().getString(R.string.delete_comment_message), con, true);
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                deleteComment(position, id, parentIndex);
            }

            @Override
            public void onCancelButtonClick() {
            }
        });

        dialogPrompt.showDialog();
    }

    private void deleteComment(final int position, final int id, final int parentIndex) {

        // Both the success and the error callbacks hide this dialog.
        Utility.showProgressDialog(con);

        Request<String> stringRequest = new StringRequest(Request.Method.DELETE, "https://www.appserver.example/api/v2/comments/" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utility.hideProgressDialog();
                Log.d(TAG, response);
                if (response != null) {
                    // Adds the id to the application-wide list of deleted comments before the
                    // local list is touched.
                    StylApplication.getInstance().putDeleteCommentList(id);

                    try {
                        // Removing a reply touches only its parent's replies list, and on this
                        // path the listener is not told.
                        if (parentIndex != -1) {
                            commentList.get(parentIndex).getReplies().remove(position);
                        } else {
                            // When the last top-level comment goes, its created_on is stored in
                            // preferences; it has to be read before the remove below.
                            if (commentList.size() == 1) {
                                StylSharedPrefs.setCommentLastItemCreatedOn(commentList.get(0).getCreated_on());
                            }
                            commentList.remove(position);
                            if (listener != null) {
                                // On success the new count comes from the server's comment_count
                                // field, while the error path below reports commentList.size()
                                // instead.
                                JSONObject mJSonObject = new JSONObject(response);
                                listener.onSucessfulDelete(mJSonObject.getInt("comment_count"));
                            }
                        }

                        notifyDataSetChanged();
                        // The toast text is the response's message field; a parse failure anywhere
                        // in this block is caught and only printed.
                        JSONObject mJSonObject = new JSONObject(response);
                        String mMessage = mJSonObject.getString("message");
                        Utility.showToast(con, mMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.hideProgressDialog();
                // If the server reports the post itself gone, the post id is recorded, the
                // activity returns result code 1102 and closes. If only the comment is gone, it is
                // removed locally just as on success, and the listener receives the remaining
                // top-level count.
                if (Utility.checkIfDeleted(error, con)) {
                    if(Utility.checkIfPostDeleted(error, con)){
                        StylApplication.getInstance().putDeleteFeedIdList(postId);
                        ((AppCompatActivity)con).setResult(1102);
                        ((AppCompatActivity)con).finish();
                    }else {
                        StylApplication.getInstance().putDeleteCommentList(id);
                        if (parentIndex != -1) {
                            commentList.get(parentIndex).getReplies().remove(position);
                        } else {
                            commentList.remove(position);
                        }
                        if (listener != null) {
                            listener.onSucessfulDelete(commentList.size());
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    // Every other error goes to the shared error handler, and the list stays
                    // unchanged.
                    Utility.checkErrorResponse(error, con);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.i(TAG,"Post Count url "+stringRequest.getUrl());
        // Volley delivers both callbacks on the main thread, so the adapter list may be changed
        // inside them.
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    /**
     * OK opens the report screen with the comment id and the post id, using a slide-up transition;
     * cancel does nothing.
     */
    private void alertReportAbuseDialog(final int commentId) {

        DialogPrompt dialogPrompt = new DialogPrompt(null, con.getString(R.string.message_report_abuse_comment), con, false, con.getResources().getString(R.string.no), con.getResources().getString(R.string.yes));
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                Intent intent = new Intent(con, ReportAbuseActivity.class);
                intent.putExtra("key_comment_id", commentId);
                intent.putExtra("key_post_id", postId);
                con.startActivity(intent);
                ((AppCompatActivity) con).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialogPrompt.showDialog();
    }

    public int getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(int postUserId) {
        this.postUserId = postUserId;
    }

    public void setCommentDeleteListener(CommentDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by top-level rows and reply rows, since both inflate item_comment_list.
     */
    private class ViewHolder {
        private ImageView imgUserPic;
        private TextView txtUserName;
        private TextView txtTime;
        private TextView txtCaption;
        private ImageView imgAction;
        private ImageView imgReply;
        private LinearLayout parentLayout;
        private LinearLayout subItemLayout;
        private View dividerView;
    }

    public void setOnCommentReplyListener(OnCommentReply onCommentReplyListener) {
        this.onCommentReplyListener = onCommentReplyListener;
    }

    /**
     * Render for parent comment on post.
     *
     * @param holder
     * @param position
     */
    private void renderParentView(ViewHolder holder, final int position) {

        // A top-level bean records its own position and uses its own id as its parentCommentId.
        getItem(position).setIndexPosition(position);
        getItem(position).setParentCommentId(getItem(position).getId());

        // The left padding is set on every bind because recycled rows may last have shown
        // something else; replies use the wider margin_40 instead.
        holder.parentLayout.setPadding((int) con.getResources().getDimension(R.dimen.padding_20), 0, 0, 0);

        imageLoader.displayImage(getItem(position).getImage(), holder.imgUserPic, ImageLoaderUtil.getDefaultDisplayOption(con, R.drawable.default_avtar_img_2));
        holder.txtUserName.setText(getItem(position).getUser_name());
        holder.txtTime.setText(Utility.formatDateInDaysFormat(getItem(position).getCreated_on(), false));
        holder.txtCaption.setText(getItem(position).getBody());

        // The reply icon shows only when the viewer owns the post and someone else wrote this
        // comment.
        if (postUserId == StylSharedPrefs.getUserProfileId() && getItem(position).getUser_id() != StylSharedPrefs.getUserProfileId()) {
            holder.imgReply.setVisibility(View.VISIBLE);
        } else {
            holder.imgReply.setVisibility(View.GONE);
        }

        // Both branches replace the click listener, so a recycled row never keeps the previous
        // comment's action.
        if (getItem(position).getUser_id() == StylSharedPrefs.getUserProfileId()) {
            holder.imgAction.setImageResource(R.drawable.custum_comment_delete_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmForDelete(position, getItem(position).getId(), -1);
                }
            });

        } else {
            holder.imgAction.setImageResource(R.drawable.custum_report_abuse_selector);

            holder.imgAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertReportAbuseDialog(getItem(position).getId());
                }
            });

        }

        // Tapping the avatar replaces content_fragment with the author's profile and adds the
        // change to the back stack under TAG.
        holder.imgUserPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment mFragment = new MyProfileFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("intent_key_user_id", getItem(position).getUser_id());
                mBundle.putString("intent_key_user_name", getItem(position).getUser_name());
                mFragment.setArguments(mBundle);
                FragmentTransaction mFragmentTransaction = ((AppCompatActivity) con).getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.content_fragment, mFragment);
                mFragmentTransaction.addToBackStack(TAG).commit();
            }
        });

        holder.imgReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCommentReplyListener.onCommentReply(getItem(position));
            }
        });

        // Tapping the name is a second reply trigger, gated by the same rule as the reply icon.
        holder.txtUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (postUserId == StylSharedPrefs.getUserProfileId() && getItem(position).getUser_id() != StylSharedPrefs.getUserProfileId()) {
                    onCommentReplyListener.onCommentReply(getItem(position));
                }
            }
        });
    }

    /**
     * Create reply view, which is added to the parent comment's sub item layout.
     *
     * @param commentsBean
     * @param position
     * @return
     */
    private View getReplyView(final CommentsBean commentsBean, final int position) {

        // Reply views are inflated fresh on every parent bind and are never recycled.
        View convertView = LayoutInflater.from(con).inflate(R.layout.item_comment_list, null);

        ViewHolder holder = new ViewHolder();
        holder.imgUserPic = (ImageView) convertView.findViewById(R.id.imageView_profile);
        holder.txtUserName = (TextView) convertView.findViewById(R.id.nameTxt);
        holder.txtTime = (TextView) convertView.findViewById(R.id.textView_time_history);
        holder.txtCaption = (TextView) convertView.findViewById(R.id.captionTxt);
        holder.imgAction = (ImageView) convertView.findViewById(R.id.imgAction);
        holder.imgReply = (ImageView) convertView.findViewById(R.id.imgReply);
        holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
        holder.subItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_sublist);
        holder.dividerView = convertView.findViewById(R.id.divider);


        imageLoader.displayImage(commentsBean.getImage(), holder.imgUserPic, ImageLoaderUtil.getDefaultDisplayOption(con, R.drawable.default_avtar_img_2));
        holder.txtUserName.setText(commentsBean.getUser_name());
        holder.txtTime.setText(Utility.formatDateInDaysFormat(commentsBean.getCreated_on(), false));
        // The wider padding and the hidden divider mark the row as a nested reply.
        holder.parentLayout.setPadding((int) con.getResources().getDimension(R.dimen.margin_40), 0, 0, 0);
        holder.dividerView.setVisibility(View.GONE);
        // The returned builder is null if building it threw, and isEmpty treats null as empty, so
        // the caption keeps its layout text. Example: tagged name "ann" with body "hi" gives "@ann
        // hi".
        if(!TextUtils.isEmpty(spannableString(commentsBean.getBody(),commentsBean.getTagged_user_name()))){
            holder.txtCaption.setText(spannableString(commentsBean.getBody(),commentsBean.getTagged_user_name()));
        }


        // On a reply, the reply icon shows only for the user it tags; the tagged id string is
        // parsed to an int on every bind.
        if (StylSharedPrefs.getUserProfileId() == Integer.parseInt(commentsBean.getTagged_id())) {
            holder.imgReply.setVisibility(View.VISIBLE);
        } else {
            holder.imgReply.setVisibility(View.GONE);
        }


        if (commentsBean.getUser_id() == StylSharedPrefs.getUserProfileId()) {
            holder.imgAction.setImageResource(R.drawable.custum_comment_delete_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the reply's index among its parent's replies, and
                    // getIndexPosition is the parent's list position set in getView.
                    confirmForDelete(position, commentsBean.getId(), commentsBean.getIndexPosition());
                }
            });

        } else {
            holder.imgAction.setImageResource(R.drawable.custum_report_abuse_selector);

            holder.imgAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertReportAbuseDialog(commentsBean.getId());
                }
            });

        }

        holder.imgUserPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment mFragment = new MyProfileFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("intent_key_user_id", commentsBean.getUser_id());
                mBundle.putString("intent_key_user_name", commentsBean.getUser_name());
                mFragment.setArguments(mBundle);
                FragmentTransaction mFragmentTransaction = ((AppCompatActivity) con).getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.content_fragment, mFragment);
                mFragmentTransaction.addToBackStack(TAG).commit();
            }
        });

        holder.imgReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCommentReplyListener.onCommentReply(commentsBean);
            }
        });

        holder.txtUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StylSharedPrefs.getUserProfileId() == Integer.parseInt(commentsBean.getTagged_id())) {
                    onCommentReplyListener.onCommentReply(commentsBean);
                }
            }
        });

        return convertView;
    }

    public interface OnCommentReply {
        public void onCommentReply(CommentsBean bean);
    }

    /**
     * The tagged name gets an "@" prefix and the dark red color, the body gets the other color,
     * and a single space joins them. If anything throws, it returns null.
     */
    private SpannableStringBuilder spannableString(String commentText,String taggedUsername){

        SpannableStringBuilder spannableDesc=null;

        try{
            SpannableStringBuilder taggedSpannableName=new SpannableStringBuilder("@"+ taggedUsername);
            taggedSpannableName.setSpan(new ForegroundColorSpan(con.getResources().getColor(R.color.message_dark_red)), 0, taggedSpannableName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableStringBuilder commentTextBuilder=new SpannableStringBuilder(commentText);
            commentTextBuilder.setSpan(new ForegroundColorSpan(con.getResources().getColor(R.color.pricing_history_txt_color)), 0, commentTextBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // TextUtils.concat keeps each piece's spans and returns a Spanned when any piece is
            // one, which is what makes this cast hold.
            Spanned description=(Spanned) TextUtils.concat(taggedSpannableName, " ", commentTextBuilder);
            spannableDesc=new SpannableStringBuilder(description);
        }catch(Exception e){
            e.printStackTrace();
        }
        return spannableDesc;
    }
}
