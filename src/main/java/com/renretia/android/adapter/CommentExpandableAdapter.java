/*
 * Binds a two-level list of comments into an ExpandableListView, with top-level comments as groups
 * and their replies as children, and handles each row's actions: opening the author's profile,
 * replying, reporting and deleting. Both levels inflate the same row layout and differ in indent,
 * divider and which controls show. Those controls are decided by comparing the signed-in profile
 * id with the post owner, the comment author and the tagged user. A report goes through a yes/no
 * dialog to a separate activity. A delete goes through confirmForDelete to deleteComment, which
 * sends an HTTP DELETE and, on success or on an already-deleted error, removes the item from
 * commentList and refreshes the list.
 */
package com.renretia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

/**
 * The list is held by reference, not copied, so deletes made here also change the caller's list.
 * The hosting context must be an AppCompatActivity, because profile, report and post-deleted paths
 * cast it to one.
 */
public class CommentExpandableAdapter extends BaseExpandableListAdapter
{

    /**
     * Used for log lines and as the back-stack name of the profile fragment transactions.
     */
    private static final String TAG = CommentsAdapter.class.getSimpleName();
    private ArrayList<CommentsBean> commentList;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Set through setOnCommentReplyListener; reply taps call it with no null check, so it must be
     * set before rows can be tapped.
     */
    private CommentsAdapter.OnCommentReply onCommentReplyListener;
    /**
     * May stay null; both delete paths check it before reporting the new count.
     */
    private CommentDeleteListener listener;
    /**
     * Stays 0 until setPostId is called; sent with abuse reports and recorded as deleted when the
     * server reports the post itself gone.
     */
    private int postId;
    /**
     * Compared with the signed-in profile id to choose between report and delete, and to show the
     * reply control on top-level rows.
     */
    private int postUserId;

    /**
     * Initialises the shared ImageLoader with the default avatar so rows without a picture still
     * show one.
     */
    public CommentExpandableAdapter(Context context, ArrayList<CommentsBean> commentList)
    {
        this.context = context;
        ImageLoaderUtil.initImageLoader(context, R.drawable.default_avtar_img_2);
        imageLoader = ImageLoader.getInstance();
        this.commentList = commentList;
    }

    public void setPostId(int postId)
    {
        this.postId = postId;
    }

    public void setPostUserId(int postUserId)
    {
        this.postUserId = postUserId;
    }

    @Override
    public CommentsBean getChild(int groupPosition, int childPosition)
    {
        // Assumes the group's reply list is non-null; getChildrenCount returns 0 for a null list,
        // so the view never asks for a child there.
        return commentList.get(groupPosition).getReplies().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, so they change when an earlier item is deleted; hasStableIds
        // returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
            ViewGroup parent)
    {
        // Children and groups inflate the same layout and use the same holder, so a recycled view
        // from either level fits here.
        final ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.item_comment_list, null);

            holder.imgUserPic = (ImageView) view.findViewById(R.id.imageView_profile);
            holder.txtUserName = (TextView) view.findViewById(R.id.nameTxt);
            holder.txtTime = (TextView) view.findViewById(R.id.textView_time_history);
            holder.txtCaption = (TextView) view.findViewById(R.id.captionTxt);
            holder.imgAction = (ImageView) view.findViewById(R.id.imgAction);
            holder.imgReply = (ImageView) view.findViewById(R.id.imgReply);
            holder.parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            holder.subItemLayout = (LinearLayout) view.findViewById(R.id.ll_sublist);
            holder.dividerView = (View) view.findViewById(R.id.divider);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        final CommentsBean commentsBean = getChild(groupPosition, childPosition);
        // Stamps the reply with its group index and the group's comment id, so a reply started
        // from it is attached to the top-level thread. Example: the child at 3 in group 2 gets
        // index 2 and group 2's id as its parent.
        commentsBean.setIndexPosition(groupPosition);
        commentsBean.setParentCommentId(getGroup(groupPosition).getId());
        imageLoader.displayImage(commentsBean.getImage(), holder.imgUserPic,
                ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.default_avtar_img_2));
        holder.txtUserName.setText(commentsBean.getUser_name());
        holder.txtTime.setText((Utility.formatDateInDaysFormat(commentsBean.getCreated_on(), false)));
        // Replies are indented by margin_40 and never show the divider, which only separates
        // threads.
        holder.parentLayout.setPadding((int) context.getResources().getDimension(R.dimen.margin_40), 0, 0, 0);
        holder.dividerView.setVisibility(View.GONE);

        // spannableString returns null when building fails, for instance on a null body; isEmpty
        // is then true and the caption is not set.
        if (!TextUtils.isEmpty(spannableString(commentsBean.getBody(), commentsBean.getTagged_user_name())))
        {
            holder.txtCaption.setText(spannableString(commentsBean.getBody(), commentsBean.getTagged_user_name()));
        }

        // The tagged id must be a numeric string for parseInt. The reply control shows only to the
        // user this reply was addressed to.
        if (StylSharedPrefs.getUserProfileId() == Integer.parseInt(commentsBean.getTagged_id()))
        {
            holder.imgReply.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgReply.setVisibility(View.GONE);
        }
        // The condition comes down to: the signed-in user neither owns the post nor wrote this
        // reply. Example: owner 5, author 9, signed-in 7 gives report; signed-in 9 or 5 gives
        // delete.
        if ((postUserId != StylSharedPrefs.getUserProfileId()) && ((postUserId == StylSharedPrefs.getUserProfileId())
                || (commentsBean.getUser_id() != StylSharedPrefs.getUserProfileId())))
        {

            holder.imgAction.setImageResource(R.drawable.custum_report_abuse_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertReportAbuseDialog(commentsBean.getId());
                }
            });
        }
        else
        {
            holder.imgAction.setImageResource(R.drawable.custum_comment_delete_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Passes the child index as position and the group index as groupPos, so
                    // deleteComment removes the entry from that group's replies.
                    confirmForDelete(childPosition, commentsBean.getId(), groupPosition,
                            context.getResources().getString(R.string.delete_comment_message));
                }
            });
        }

        holder.imgUserPic.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Fragment fragment = new MyProfileFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_user_id", commentsBean.getUser_id());
                bundle.putString("intent_key_user_name", commentsBean.getUser_name());
                fragment.setArguments(bundle);

                // Swaps the profile fragment into content_fragment and adds it to the back stack,
                // so Back returns to the comments.
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.content_fragment, fragment);
                transaction.addToBackStack(TAG).commit();

            }
        });

        holder.imgReply.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Hands the reply, already stamped with its group's id, to the host to start a
                // reply.
                onCommentReplyListener.onCommentReply(commentsBean);

            }
        });

        holder.txtUserName.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the name is a second reply shortcut under the same rule as the reply
                // icon.
                if (StylSharedPrefs.getUserProfileId() == Integer.parseInt(commentsBean.getTagged_id()))
                {
                    onCommentReplyListener.onCommentReply(commentsBean);
                }

            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A group whose replies are null is shown with no children.
        if (commentList.get(groupPosition).getReplies() == null)
        {
            return 0;
        }
        else
        {
            return commentList.get(groupPosition).getReplies().size();
        }
    }

    @Override
    public CommentsBean getGroup(int groupPosition)
    {
        return commentList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return commentList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        final ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.item_comment_list, null);

            holder.imgUserPic = (ImageView) view.findViewById(R.id.imageView_profile);
            holder.txtUserName = (TextView) view.findViewById(R.id.nameTxt);
            holder.txtTime = (TextView) view.findViewById(R.id.textView_time_history);
            holder.txtCaption = (TextView) view.findViewById(R.id.captionTxt);
            holder.imgAction = (ImageView) view.findViewById(R.id.imgAction);
            holder.imgReply = (ImageView) view.findViewById(R.id.imgReply);
            holder.parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            holder.subItemLayout = (LinearLayout) view.findViewById(R.id.ll_sublist);
            holder.dividerView = (View) view.findViewById(R.id.divider);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        // A top-level comment is its own parent, so replies started from it carry its own id,
        // matching what children store.
        getGroup(groupPosition).setIndexPosition(groupPosition);
        getGroup(groupPosition).setParentCommentId(getGroup(groupPosition).getId());
        // Top-level rows use the smaller padding_20 indent.
        holder.parentLayout.setPadding((int) context.getResources().getDimension(R.dimen.padding_20), 0, 0, 0);

        imageLoader.displayImage(getGroup(groupPosition).getImage(), holder.imgUserPic,
                ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.default_avtar_img_2));
        holder.txtUserName.setText(getGroup(groupPosition).getUser_name());
        holder.txtTime.setText((Utility.formatDateInDaysFormat(getGroup(groupPosition).getCreated_on(), false)));
        holder.txtCaption.setText(getGroup(groupPosition).getBody());

        // On top-level rows the reply control shows only when the signed-in user owns the post and
        // did not write this comment.
        if ((postUserId == StylSharedPrefs.getUserProfileId())
                && (getGroup(groupPosition).getUser_id() != StylSharedPrefs.getUserProfileId()))
        {
            holder.imgReply.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgReply.setVisibility(View.GONE);
        }
        // Every thread but the first gets a divider above it.
        if (groupPosition == 0)
        {
            holder.dividerView.setVisibility(View.GONE);
        }
        else
        {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Same report-or-delete rule as for replies, applied to the top-level comment's author.
        if ((postUserId != StylSharedPrefs.getUserProfileId()) && ((postUserId == StylSharedPrefs.getUserProfileId())
                || (getGroup(groupPosition).getUser_id() != StylSharedPrefs.getUserProfileId())))
        {

            holder.imgAction.setImageResource(R.drawable.custum_report_abuse_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertReportAbuseDialog(CommentExpandableAdapter.this.getGroup(groupPosition).getId());
                }
            });
        }
        else
        {

            holder.imgAction.setImageResource(R.drawable.custum_comment_delete_selector);
            holder.imgAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When the comment still has replies, the confirmation uses the
                    // parent-specific message text.
                    if ((getGroup(groupPosition).getReplies() != null)
                            && (getGroup(groupPosition).getReplies().size() > 0))
                    {
                        // groupPos -1 marks a top-level delete, and position is then the group
                        // index into commentList.
                        confirmForDelete(groupPosition, getGroup(groupPosition).getId(), -1,
                                context.getResources().getString(R.string.delete_comment_parent_message));
                    }
                    else
                    {
                        confirmForDelete(groupPosition, getGroup(groupPosition).getId(), -1,
                                context.getResources().getString(R.string.delete_comment_message));
                    }
                }
            });

        }

        holder.imgUserPic.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Fragment fragment = new MyProfileFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_user_id", getGroup(groupPosition).getUser_id());
                bundle.putString("intent_key_user_name", getGroup(groupPosition).getUser_name());
                fragment.setArguments(bundle);

                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.content_fragment, fragment);
                transaction.addToBackStack(TAG).commit();

            }
        });
        holder.imgReply.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Passes the top-level comment itself, which carries its own id as parent.
                onCommentReplyListener.onCommentReply(getGroup(groupPosition));
            }
        });

        holder.txtUserName.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if ((postUserId == StylSharedPrefs.getUserProfileId())
                        && (getGroup(groupPosition).getUser_id() != StylSharedPrefs.getUserProfileId()))
                {
                    // Same condition as the reply icon on this row.
                    onCommentReplyListener.onCommentReply(getGroup(groupPosition));
                }
            }
        });

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        // Positions are used as ids, so they are not stable across deletes.
        return false;
    }

    public void setCommentDeleteListener(CommentDeleteListener listener)
    {
        this.listener = listener;
    }

    public void setOnCommentReplyListener(CommentsAdapter.OnCommentReply onCommentReplyListener)
    {
        this.onCommentReplyListener = onCommentReplyListener;
    }

    @Override
    public boolean isChildSelectable(int i, int i1)
    {
        // All reply rows accept selection.
        return true;
    }

    public interface OnCommentReply
    {
        void onCommentReply(CommentsBean bean);
    }

    // Builds "@name text" with the tagged name and the body in separate colours
    private SpannableStringBuilder spannableString(String text, String name)
    {
        // Stays null and is returned only when building the text throws.
        SpannableStringBuilder buildedSp = null;
        try
        {
            // String concatenation turns a null name into the text "@null".
            String repliedTo = "@" + name;
            SpannableStringBuilder sp1 = new SpannableStringBuilder(repliedTo);

            // The "@name" part gets the message_dark_red colour across its full length.
            sp1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_dark_red)), 0,
                    sp1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // A null body makes this constructor throw; the catch below logs it and the method
            // returns null.
            SpannableStringBuilder sp2 = new SpannableStringBuilder(text);
            sp2.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.pricing_history_txt_color)), 0,
                    sp2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // concat keeps both spans. Example: name "ana" and body "hi" give "@ana hi", with the
            // first four characters in one colour and the last two in the other.
            Spanned finalText = (Spanned) TextUtils.concat(sp1, " ", sp2);
            SpannableStringBuilder newSp = new SpannableStringBuilder(finalText);
            return newSp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return buildedSp;
    }

    private void alertReportAbuseDialog(final int id)
    {
        // A dialog with no title and with the "no" and "yes" strings as button labels; only the
        // confirming button acts.
        DialogPrompt prompt = new DialogPrompt(null, context.getString(R.string.message_report_abuse_comment), context,
                false, context.getResources().getString(R.string.no), context.getResources().getString(R.string.yes));

        prompt.setOnDialogClickListenrer(new DialogEventListener()
        {
            @Override
            public void onOkButtonClick()
            {
                // Opens the report screen with the comment id and the current postId, sliding it
                // up.
                Intent intent = new Intent(context, ReportAbuseActivity.class);
                intent.putExtra("key_comment_id", id);
                intent.putExtra("key_post_id", postId);
                context.startActivity(intent);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
            }

            @Override
            public void onCancelButtonClick()
            {
            }
        });

        prompt.showDialog();
    }

    private void confirmForDelete(final int position, final int id, final int groupPos, String msg)
    {
        // Deletion only happens from the confirming button; cancelling does nothing.
        DialogPrompt prompt = new DialogPrompt(msg, context, true);

        prompt.setOnDialogClickListenrer(new DialogEventListener()
        {
            @Override
            public void onOkButtonClick()
            {
                deleteComment(position, id, groupPos);
            }

            @Override
            public void onCancelButtonClick()
            {
            }
        });

        prompt.showDialog();
    }

    /**
     * Removes either a reply (groupPos is its group, position its index in that group's replies)
     * or a top-level comment (groupPos -1, position its index in commentList) after the server
     * confirms or reports the comment already gone.
     */
    private void deleteComment(final int position, final int id, final int groupPos)
    {
        // The progress dialog is hidden first thing in both the success and the error callback.
        Utility.showProgressDialog(context);
        // The comment id is appended to the path; headers come from the anonymous subclass's
        // getHeaders below.
        StringRequest request = new StringRequest(Request.Method.DELETE, "https://www.api-host.example/api/v2/comments/"
                + id, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Utility.hideProgressDialog();
                Log.d(TAG, response);
                if (response != null)
                {
                    // Adds the id to the application-wide deleted-comment list before the local
                    // list is touched.
                    StylApplication.getInstance().putDeleteCommentList(id);
                    try
                    {
                        // groupPos -1 means a top-level comment; any other value selects the group
                        // whose reply list shrinks.
                        if (groupPos != -1)
                        {
                            commentList.get(groupPos).getReplies().remove(position);
                        }
                        else
                        {
                            // When the only remaining top-level comment is removed, its created_on
                            // value is first saved in shared preferences.
                            if (commentList.size() == 1)
                            {
                                StylSharedPrefs.setCommentLastItemCreatedOn(commentList.get(0).getCreated_on());
                            }
                            commentList.remove(position);
                        }
                        // The new total comes from the response's comment_count. The response must
                        // be a JSON object here; a parse error is caught below and skips the later
                        // steps.
                        if (listener != null)
                        {
                            JSONObject object = new JSONObject(response);
                            listener.onSucessfulDelete(object.getInt("comment_count"));
                        }
                        // Refreshes the list after the removal so group and child positions are
                        // recomputed.
                        notifyDataSetChanged();
                        JSONObject object = new JSONObject(response);
                        // Shows the server's message field as a toast.
                        Utility.showToast(context, object.getString("message"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // checkIfDeleted and checkIfPostDeleted decide from the error which of the three
                // paths runs.
                Utility.hideProgressDialog();
                // An error that reports the item as already gone is treated like a delete. If the
                // whole post is gone, its id is recorded and the screen closes; otherwise
                // the comment is removed locally, as on success.
                if (Utility.checkIfDeleted(error, context))
                {
                    if (Utility.checkIfPostDeleted(error, context))
                    {
                        // Records postId as a deleted feed item, then closes the activity with
                        // result code 1102.
                        StylApplication.getInstance().putDeleteFeedIdList(postId);
                        ((AppCompatActivity) context).setResult(1102);
                        ((AppCompatActivity) context).finish();
                    }
                    else
                    {
                        // Without a response body, the same local removal as on success is applied
                        // here.
                        StylApplication.getInstance().putDeleteCommentList(id);
                        if (groupPos != -1)
                        {
                            commentList.get(groupPos).getReplies().remove(position);
                        }
                        else
                        {
                            commentList.remove(position);
                        }
                        if (listener != null)
                        {
                            // Here the listener receives the number of top-level comments left in
                            // commentList, not a server count.
                            listener.onSucessfulDelete(commentList.size());
                        }
                        notifyDataSetChanged();
                    }
                }
                else
                {
                    // Any other failure goes to the shared error handler, and the list is left
                    // unchanged.
                    Utility.checkErrorResponse(error, context);
                }

            }

        }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Volley calls this when sending, so headers come from Utility.getHeaders at that
                // moment.
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, "Post Count url " + request.getUrl());
        // Sends the request through the shared Volley queue; the callbacks above run when it
        // completes.
        ServiceLocator.VolleyRequestQueue.add(request);

    }

    /**
     * Caches the row's views on the row via setTag so recycled rows skip findViewById;
     * subItemLayout is filled in but not read by this adapter.
     */
    private class ViewHolder
    {
        private ImageView imgUserPic;
        private TextView txtUserName;
        private TextView txtTime;
        private TextView txtCaption;
        private LinearLayout subItemLayout;
        private LinearLayout parentLayout;
        private ImageView imgAction;
        private ImageView imgReply;
        private View dividerView;
    }

}
