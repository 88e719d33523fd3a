/*
 * Shows one post's header (author, caption, like percentages, follow state) above an expandable
 * list of comments and their replies, and lets the user post new comments or replies. Comments
 * load from a web service one page at a time. Page 1 is handed to loadCachedData before the
 * network request. Each later page asks for comments created before the oldest one held, and
 * prepends them to the list. commentsList is shared by the adapter, the paging code, the reply
 * code and the deleted-comment filter in onResume, while page, hasMoreData and isLoadcomplete
 * decide when the load-more link appears. Notification bundles, from the arguments or from the
 * broadcast receiver, set commentType and the target ids that decide where the list scrolls after
 * a load. onCreate reads the post, onActivityCreated binds the views and then wires them in
 * setViews, and onResume/onPause attach and detach the receiver and the keyboard observer.
 */
package com.renretia.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.activity.NoProductDetailScreen;
import com.renretia.android.activity.ReportAbuseActivity;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.adapter.CommentExpandableAdapter;
import com.renretia.android.adapter.CommentsAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.CommentDeleteListener;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.Comment;
import com.renretia.android.pojo.MyFeed.Item;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.pojo.settings.CommentPojoModel;
import com.renretia.android.pojo.settings.CommentsBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.FollowUnfollowRequest;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.KeyboardHeightObserver;
import com.renretia.android.utils.KeyboardHeightProvider;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows comment list
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener, KeyboardHeightObserver {

    /**
     * Argument keys: the Post parcelable is stored under post_detail, and an optional notification
     * bundle is nested under post_bundle.
     */
    public static final String TAG = "CommentFragment", INTENT_KEY_POSTDETAIL = "post_detail", INTENT_KEY_POSTBUNDLE = "post_bundle";

    /**
     * Builds the fragment with only the post, so onCreate skips parseNotificationBundle and
     * commentType stays null.
     */
    public static CommentFragment getInstance(Post post) {
        CommentFragment fragment = new CommentFragment();
        Bundle bun = new Bundle();
        bun.putParcelable(INTENT_KEY_POSTDETAIL, post);
        fragment.setArguments(bun);
        return fragment;
    }

    /**
     * Variant that also nests a notification bundle. onCreate passes that bundle to
     * parseNotificationBundle, which decides the scroll target after the first load and may fire a
     * mark-as-read request.
     */
    public static CommentFragment getInstance(Post post, Bundle bundle) {
        CommentFragment fragment = new CommentFragment();
        Bundle bun = new Bundle();
        bun.putParcelable(INTENT_KEY_POSTDETAIL, post);
        bun.putBundle(INTENT_KEY_POSTBUNDLE, bundle);
        fragment.setArguments(bun);
        return fragment;
    }

    private ImageView imgProfile;
    private TextView txtCaption, txtTimeHistory, txtUsername, txtLoadMore, textViewStyleInfo;
    private ExpandableListView listView;
    private ProgressBar pbLoadMore;
    private ImageView txtFollowCount, txtCommentCount;
    private ImageButton imgBttnCommentSend;
    private View viewSepration, viewSepration1;
    private Post postBean;
    private EditText edtComment;
    private CommentExpandableAdapter commentsAdapter;
    private ArrayList<CommentsBean> commentsList;
    /**
     * Set to false when a fetch starts. Set back to true only after a network (not cached)
     * response has been laid out, or after a failed request. The scroll listener offers load more
     * only while this is true.
     */
    boolean isLoadcomplete = false;
    private boolean hasMoreData;//if this has value true mean there is more data present on next page
    public static final String COMMENT_MENTIONED_TYPE = "2";
    public static final String COMMENT_REPLIED_TYPE = "3";
    public static final String INTENT_KEY_FROM_MESSAGE = "key_from_message";
    public static final String INTENT_KEY_MESSAGE_USERID = "key_message_userid";
    private int postID;//post Id for this Comment screen
    private RelativeLayout rlFollowCount;
    private View messageSentDisableView, commentBtnDisableView;
    private TextView txtComments;
    private LinearLayout likeALayout, likeBLayout, commentLayout,
            commentBottuonLayout, commentFeedLayout;
    private TextView textViewLikeA, textViewLikeB;
    private String lastSavedName, productCatlogA, productCatlogB;
    public static final String INTENT_KEY_REPLY_ID = "reply_id";
    public static final String INTENT_KEY_COMMENT_ID = "parent_id";
    private FrameLayout layoutReport;
    /**
     * Selector values passed to the two-argument startNoProductDetailScreen: 1 picks the item at
     * index 0, and 2 picks the item at index 1.
     */
    private int A_COMPARISON = 1;
    private int B_COMPARISON = 2;
    /**
     * One of "Comment", "MentionedComment" or "RepliedComment" once a notification bundle is
     * parsed, otherwise null. displayListSelection and scrollCommentList branch on it.
     */
    private String commentType;
    /**
     * Reply id taken from a notification bundle. scrollCommentList looks for it among the parent's
     * replies.
     */
    private int commentRepliedId;
    /**
     * Top-level comment id taken from a notification bundle. It is the scroll target in
     * displayListSelection, and a value of -1 skips the scroll.
     */
    private int commentRepliedParentId;
    public static final String COMMENT_TAG_KEY = "@";
    /**
     * Tagged id of the comment being replied to. A null value makes the posted reply message type
     * 2, and a non-null value makes it type 3.
     */
    private String commentRepliedTagId = null;
    /**
     * Next page to fetch. It starts at 1 and goes up by one only after a network response that
     * returned comments, so a page-1 cache parse followed by the page-1 network response both
     * replace the list.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        hasMoreData = true;
        commentsList = new ArrayList<CommentsBean>();
        // Without arguments, postBean stays null and later code that reads it would throw, so the
        // arguments are effectively required.
        if (getArguments() != null) {
            postBean = (Post) getArguments().getParcelable(INTENT_KEY_POSTDETAIL);
            postID = postBean.getId();
            // Post type 0 has a single item. Otherwise the item whose type is "B" at index 1
            // decides which index feeds productCatlogA and which feeds productCatlogB.
            if (postBean.getPostType() == 0) {
                productCatlogA = postBean.getItems().get(0).getCatalogId();
            } else {
                if (postBean.getItems().get(1).getItem_type().equals("B")) {
                    try {
                        productCatlogB = postBean.getItems().get(1).getCatalogId();
                        productCatlogA = postBean.getItems().get(0).getCatalogId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        productCatlogB = postBean.getItems().get(0).getCatalogId();
                        productCatlogA = postBean.getItems().get(1).getCatalogId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // A nested notification bundle sets commentType and the ids of the comment to scroll
            // to once comments have loaded.
            if (getArguments().getBundle(INTENT_KEY_POSTBUNDLE) != null) {
                parseNotificationBundle(getArguments().getBundle(INTENT_KEY_POSTBUNDLE));
            }
            Log.i(TAG, "post id " + postID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent, so the layout root's own layout params are not applied against
        // a container.
        return inflater.inflate(R.layout.fragment_comment, null);
    }

    private void setViews() {
        // Keeps the host's header text so onDestroy can put it back after this screen changed it.
        lastSavedName = txtHeader.getText().toString();
        txtHeader.setText(getString(R.string.comment));

        txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        imgBttnLeft.setOnClickListener(this);

        // The author cannot follow themself, so the follow control is dimmed to 40% opacity and
        // gets no click listener.
        if (StylSharedPrefs.getUserProfileId() == postBean.getUser().getId()) {
            rlFollowCount.setAlpha((float) 0.4);
            rlFollowCount.setFocusable(false);
        } else
            rlFollowCount.setOnClickListener(this);


        likeALayout.setOnClickListener(this);
        likeBLayout.setOnClickListener(this);

        // A single-item post shows one centered percentage. A comparison post shows "A x%" and "B
        // y%", taking each value from the item whose type matches, so item order in the list does
        // not matter.
        if (postBean.getPostType() == 0) {
            textViewLikeA.setText(postBean.getItems().get(0).getLikePercentage() + "%");
            likeALayout.setVisibility(View.VISIBLE);
            likeALayout.setGravity(Gravity.CENTER);
            textViewLikeB.setVisibility(View.GONE);
            likeBLayout.setVisibility(View.GONE);
            viewSepration.setVisibility(View.GONE);
            viewSepration1.setVisibility(View.GONE);
        } else {
            textViewLikeB.setVisibility(View.VISIBLE);
            likeBLayout.setVisibility(View.VISIBLE);

            viewSepration.setVisibility(View.VISIBLE);
            viewSepration1.setVisibility(View.VISIBLE);
            if (postBean.getItems().get(0).getItem_type().equalsIgnoreCase("A")) {
                textViewLikeA.setText("A " + postBean.getItems().get(0).getLikePercentage() + "%");
                textViewLikeB.setText("B " + postBean.getItems().get(1).getLikePercentage() + "%");

            } else {
                textViewLikeA.setText("A " + postBean.getItems().get(1).getLikePercentage() + "%");
                textViewLikeB.setText("B " + postBean.getItems().get(0).getLikePercentage() + "%");
            }
        }


        ImageLoader.getInstance().displayImage(postBean.getUser().getProfileImage(), imgProfile,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));
        txtCaption.setText(postBean.getCaption());
        txtTimeHistory.setText(Utility.formatDateInDaysFormat(postBean.getCreatedAt(), true));
        txtUsername.setText(postBean.getUser().getName());
        txtFollowCount.setImageResource(getFollowingStatusDrawable());

        txtHeader.setText(getString(R.string.comments_activity));

        imgBttnCommentSend.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        txtLoadMore.setOnClickListener(this);
        textViewStyleInfo.setOnClickListener(this);

        // The adapter holds the same commentsList instance that paging and posting change, so each
        // change only needs a notifyDataSetChanged.
        commentsAdapter = new CommentExpandableAdapter(activity, commentsList);
        listView.setAdapter(commentsAdapter);
        commentsAdapter.setPostId(postID);
        commentsAdapter.setPostUserId(postBean.getUser().getId());

        // After a deletion the adapter reports the new total. That total is written to the post
        // and to the application-wide id-to-count mapping, and the empty-state text returns once
        // no top-level comments remain.
        commentsAdapter.setCommentDeleteListener(new CommentDeleteListener() {
            @Override
            public void onSucessfulDelete(int commentCount) {
                if (commentsList.size() == 0)
                    txtNoRecordFound.setVisibility(View.VISIBLE);

                StylApplication.getInstance().putIdCommentCountMapping(postBean.getId(), commentCount);
                postBean.setCommentCount(commentCount);
            }
        });

        // Opens reply mode. The parent's list index, tagged id and author are stored for
        // postCommentRequest and addReplyOnIndex, and the box is prefilled with the author's
        // handle.
        commentsAdapter.setOnCommentReplyListener(new CommentsAdapter.OnCommentReply() {
            @Override
            public void onCommentReply(CommentsBean bean) {
                selectedParentIndex = bean.getIndexPosition();
                commentRepliedTagId = bean.getTagged_id();
                isCommentReply = true;
                replyCommentsBean = bean;
                commenterName = bean.getUser_name();
                edtComment.setText("@" + bean.getUser_name() + " ");
                // Puts the cursor after "@name ". For the name "amy" the prefix "@amy " is 3 + 2 =
                // 5 characters, so the selection is 5.
                edtComment.setSelection(bean.getUser_name().length() + 2);
                Utility.showSoftInputKeyboard(getActivity(), edtComment);
                edtComment.requestFocus();
                edtComment.setFocusable(true);
            }
        });

        edtComment.addTextChangedListener(edtCommentTextWatcher);
        setListViewScrollListenrer();

        // Fetches only when nothing is held yet, so rebuilding the views keeps the comments
        // already loaded.
        if (commentsList.size() == 0)
            getcomments();
    }

    /**
     * Shows or hides the load-more link as the list scrolls. The link lives at the top because
     * older comments are prepended there.
     */
    private void setListViewScrollListenrer() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (commentsList.size() > 0) {

                    // With the first row visible and the last load finished, the link shows only
                    // if more pages exist and the spinner is not already running. It stays hidden
                    // once the top-level count equals the post's comment count.
                    if (firstVisibleItem == 0 && isLoadcomplete) {
                        if (hasMoreData && pbLoadMore.getVisibility() == View.GONE) {
                            Log.d("getCount :", "" + getCount());
                            if (commentsList.size() == postBean.getCommentCount()) {
                                txtLoadMore.setVisibility(View.GONE);
                            } else {
                                txtLoadMore.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (2 == firstVisibleItem) {
                        Log.d("firstVisibleItem", "" + firstVisibleItem);
                        pbLoadMore.setVisibility(View.GONE);
                        txtLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    TextWatcher edtCommentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (edtComment.getText().toString().equals("@" + commenterName)) {
                edtComment.removeTextChangedListener(edtCommentTextWatcher);
                edtComment.getText().clear();
                edtComment.addTextChangedListener(edtCommentTextWatcher);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * dummyFocus takes focus so the comment box does not hold it. infView is shown or hidden with
     * the keyboard in onKeyboardHeightChanged.
     */
    private View dummyFocus = null, infView = null;

    /**
     * This method initialized views
     *
     * @param view View
     */
    private void initializeView(View view) {
        pbLoadMore = (ProgressBar) view.findViewById(R.id.pbLoadMore);
        txtLoadMore = (TextView) view.findViewById(R.id.txtLoadMore);
        textViewStyleInfo = (TextView) view.findViewById(R.id.textview_post_styleinfo);
        rlFollowCount = (RelativeLayout) view.findViewById(R.id.rlFollowCount);
        layoutReport = (FrameLayout) view.findViewById(R.id.layout_post_cmnt);
        commentLayout = (LinearLayout) view.findViewById(R.id.user_layout);
        commentBottuonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
        commentFeedLayout = (LinearLayout) view.findViewById(R.id.layout_feed_like);

        txtFollowCount = (ImageView) view.findViewById(R.id.txtFollowCount);
        txtCommentCount = (ImageView) view.findViewById(R.id.txtCommentCount);
        txtCommentCount.setOnClickListener(this);

        txtComments = (TextView) view.findViewById(R.id.comments);
        imgBttnCommentSend = (ImageButton) view.findViewById(R.id.imgBttnCommentSend);
        imgProfile = (ImageView) view.findViewById(R.id.imageView_profile);
        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
        txtCaption = (TextView) view.findViewById(R.id.textView_caption);
        txtTimeHistory = (TextView) view.findViewById(R.id.textView_time_history);
        txtUsername = (TextView) view.findViewById(R.id.textView_user_name);
        listView = (ExpandableListView) view.findViewById(R.id.comment_list);

        edtComment = (EditText) view.findViewById(R.id.edtComment);
        textViewLikeA = (TextView) view.findViewById(R.id.textView_like_A);
        textViewLikeB = (TextView) view.findViewById(R.id.textView_like_B);
        viewSepration = view.findViewById(R.id.like_percentage_sepration);
        viewSepration1 = view.findViewById(R.id.like_percentage_sepration1);
        messageSentDisableView = view.findViewById(R.id.comment_disable_view);
        commentBtnDisableView = view.findViewById(R.id.disable_view);
        likeALayout = (LinearLayout) view.findViewById(R.id.ll_like_A);
        likeBLayout = (LinearLayout) view.findViewById(R.id.ll_like_B);
        dummyFocus = view.findViewById(R.id.dummyFocus);
        infView = view.findViewById(R.id.infView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If this post was deleted elsewhere, the activity finishes with result code 1102 before
        // any view is bound.
        if (StylApplication.getInstance().deletedPostIds.containsKey(postID)) {
            activity.setResult(1102);
            activity.finish();
            return;
        }

        page = 1;
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_avtar2);
        View view = getView();
        // Moves focus to the placeholder view so the comment box does not take focus when the
        // screen opens.
        activity.findViewById(R.id.dummyFocus).requestFocus();
        // Views must be bound before setViews, which reads every one of these fields.
        initializeView(view);
        setViews();

        // A comment status of false disables the box and the send button and replaces the
        // empty-state text. A null status is treated as comments allowed.
        if (postBean.getCommentStatus() != null && !postBean.getCommentStatus()) {
            messageSentDisableView.setVisibility(View.VISIBLE);
            edtComment.setEnabled(false);
            imgBttnCommentSend.setEnabled(false);
            txtNoRecordFound.setText(getString(R.string.could_not_put_comment));

        } else {
            txtNoRecordFound.setText(getString(R.string.no_comments_found));
        }

        keyboardHeightProvider = new KeyboardHeightProvider(getActivity());

        // start the keyboard height provider only after the layout root initialized
        view.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back button. It hides the keyboard, then either finishes a CommentScreenActivity with a
        // slide animation or restores ImageEnlargeActivity navigation and calls back. Any
        // exception is only printed.
        if (v == imgBttnLeft) {
            try {
                Utility.hideSoftInputKeyboard(activity, edtComment);
                if (activity instanceof CommentScreenActivity) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_nrml_up,
                            R.anim.slide_out_up);
                } else if (activity instanceof ImageEnlargeActivity && activity != null) {
                    ((ImageEnlargeActivity) activity).setNavigationListenrer();
                    activity.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == imgBttnCommentSend) {
            // Text that is empty after trimming only shows a toast. Otherwise the comment is
            // posted when the network is available.
            if (edtComment.getText().toString().trim().length() == 0) {
                Utility.showToast(activity, "Please provide your comment.");
            } else if (isNetworkAvailable())
                postCommentRequest();
            else
                showNetworkErrorToast();
        } else if (v == imgProfile) {

            // Tapping the author's avatar on their own post opens HomeActivity with
            // fromConversationProfile set. Any other author's profile is pushed as a
            // MyProfileFragment keyed by user id and name.
            if (postBean.getUser().getId() == StylSharedPrefs.getUserProfileId()) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra("fromConversationProfile", true);
                getActivity().startActivity(intent);
            } else {
                Fragment fragment = new MyProfileFragment();
                Bundle bun = new Bundle();
                bun.putInt("intent_key_user_id", postBean.getUser().getId());
                bun.putString("intent_key_user_name", postBean.getUser().getName());
                fragment.setArguments(bun);
                addFragment(fragment, MyProfileFragment.TAG);
            }
        } else if (v == rlFollowCount) {
            if (isNetworkAvailable())
                performFollowUnFollowRequest();
            else
                showNetworkErrorToast();
        } else if (v == txtLoadMore) {
            // The request is asynchronous, so isLoadMoreClick is already set when the response
            // reaches displayListSelection, which then scrolls to the top where the older page
            // lands.
            getcomments();
            isLoadMoreClick = true;
            beforeLoadMoreClickListSize = getCount();
        } else if (v == textViewStyleInfo) {
            openStyleInfoDetail(postBean);
        } else if (v == likeALayout) {
            // Both like areas open DemographicFragment for this post, with 1004 passed for A and
            // 1005 for B.
            addFragment(DemographicFragment.getInstance(postBean, 1004), DemographicFragment.TAG);
        } else if (v == likeBLayout) {
            addFragment(DemographicFragment.getInstance(postBean, 1005), DemographicFragment.TAG);
        } else if (v == txtCommentCount) {
            // The comment-count icon opens the report prompt, passing the post id, not a comment
            // id.
            showReportAbuseScreen(postID);
        }

    }


    /**
     * For a single-item post, a catalog id that is present, non-empty and not the text "(null)"
     * opens StylInfoActivity, and anything else opens the no-product screen. A comparison post
     * first asks which item to open.
     */
    private void openStyleInfoDetail(Post postBeans) {
        if (postBeans != null) {
            if (postBeans.getPostType() == 0) {
                if (productCatlogA != null && !productCatlogA.isEmpty() && !productCatlogA.equalsIgnoreCase("(null)")) {
                    Intent intent = new Intent(activity, StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", productCatlogA);
                    if (postBeans.getItems().get(0).getSearchKeyword() != null)
                        intent.putExtra("intent_key_search_keyword", postBeans.getItems().get(0).getSearchKeyword());
                    startActivity(intent);
                } else {
                    startNoProductDetailScreen(postBeans);
                }
            } else {
                showImageOptions(postBeans);
            }
        }
    }

    /**
     * Full-screen, transparent, cancelable dialog with one button per comparison item. Each button
     * dismisses the dialog, then opens the catalog page for that side's catalog id or falls back
     * to the no-product screen.
     */
    private void showImageOptions(final Post postBean) {
        final AlertDialog stylDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stylDialog.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_select_styl, null);
        stylDialog.setView(view);

        view.findViewById(R.id.stylA).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stylDialog.dismiss();
                if (productCatlogA != null && !productCatlogA.isEmpty() && !productCatlogA.equalsIgnoreCase("(null)")) {
                    Intent intent = new Intent(activity, StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", productCatlogA);
                    // Side A passes the search keyword of the item at index 1 whenever that
                    // keyword is non-null.
                    if (postBean.getItems().get(1).getSearchKeyword() != null)
                        intent.putExtra("intent_key_search_keyword", postBean.getItems().get(1).getSearchKeyword());
                    startActivity(intent);
                } else {
                    startNoProductDetailScreen(postBean, A_COMPARISON);
                }
            }
        });
        view.findViewById(R.id.stylB).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stylDialog.dismiss();
                if (productCatlogB != null && !productCatlogB.isEmpty() && !productCatlogB.equalsIgnoreCase("(null)")) {
                    Intent intent = new Intent(activity, StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", productCatlogB);
                    // Side B passes the search keyword of the item at index 0 whenever that
                    // keyword is non-null.
                    if (postBean.getItems().get(0).getSearchKeyword() != null)
                        intent.putExtra("intent_key_search_keyword", postBean.getItems().get(0).getSearchKeyword());
                    startActivity(intent);
                } else {
                    startNoProductDetailScreen(postBean, B_COMPARISON);
                }
            }
        });
        stylDialog.show();

    }

    /**
     * Opens NoProductDetailScreen with a one-element array holding item 0's first image URL.
     * Nothing happens when the URL object or that image is null.
     */
    private void startNoProductDetailScreen(Post post) {
        if (post != null) {
            String[] imageUrls = new String[1];
            if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                imageUrls[0] = post.getItems().get(0).getUrl().getImageOne();
                Intent intent = new Intent(activity, NoProductDetailScreen.class);
                intent.putExtra("key_image_array", imageUrls);
                // String concatenation turns a null brand into the text "null" rather than
                // failing.
                intent.putExtra("key_product_title", "" + post.getItems().get(0).getBrand());
                startActivity(intent);
            }
        }
    }

    /**
     * Same as the single-item version, but takes the item at index 0 for A_COMPARISON and at index
     * 1 for B_COMPARISON. Any other selector does nothing.
     */
    private void startNoProductDetailScreen(Post post, int comparisonNo) {
        if (post != null) {
            if (comparisonNo == A_COMPARISON) {
                String[] imageUrls = new String[1];
                if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                    imageUrls[0] = post.getItems().get(0).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageUrls);
                    intent.putExtra("key_product_title", "" + post.getItems().get(0).getBrand());
                    if (imageUrls != null)
                        activity.startActivity(intent);
                }
            } else if (comparisonNo == B_COMPARISON) {
                String[] imageUrls = new String[1];
                if (post.getItems().get(1).getUrl() != null && post.getItems().get(1).getUrl().getImageOne() != null) {
                    imageUrls[0] = post.getItems().get(1).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageUrls);
                    intent.putExtra("key_product_title", "" + post.getItems().get(1).getBrand());
                    if (imageUrls != null)
                        activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * This method return comments from server
     */
    private void getcomments() {

        // Marks a fetch as running and hides the link. The small spinner is shown only when
        // earlier comments are already listed, and the first load relies on the header progress
        // bar instead.
        isLoadcomplete = false;
        txtLoadMore.setVisibility(View.GONE);
        if (commentsList.size() == 0)
            enableLoadMore(false);
        else
            enableLoadMore(true);

        StringBuilder url = new StringBuilder("https://www.app-server.example/api/v2/comments/with_reply?post_id=" + postID);

        // Page 1 requests page=1 and goes to loadCachedData with that same URL. When offline it
        // shows the toast and stops there, without a request or a header progress bar.
        if (page == 1) {
            url.append("&page=1");
            loadCachedData(url.toString());
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            } else
                showHeaderProgressBar();
        } else {
            // Later pages use a before_created_date cursor taken from row 0, the oldest comment
            // held. For example, if row 0 was created on X, the request asks for comments created
            // before X. With an empty list the date saved in shared preferences is used when
            // present, and otherwise no cursor is sent.
            if (commentsList.isEmpty()) {
                if (!TextUtils.isEmpty(StylSharedPrefs.getCommentLastItemCreatedOn()))
                    url.append("&before_created_date=" + StylSharedPrefs.getCommentLastItemCreatedOn());
            } else {
                url.append("&before_created_date=" + commentsList.get(0).getCreated_on());
            }

        }

        StringRequest jsObjectRequest = new StringRequest(Request.Method.GET, Utility.encodeUrl(url.toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        commentParsing(response, true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideHeaderProgressBar();

                if (commentsList.size() == 0) {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }

                // A response saying the post was deleted closes the screen with result 1102. Any
                // other error ends the fetch so the load-more link can appear again, hides the
                // spinner and lets the shared handler report the error.
                if (Utility.checkIfPostDeleted(error, activity)) {
                    activity.setResult(1102);
                    activity.finish();
                } else {
                    isLoadcomplete = true;
                    enableLoadMore(false);
                    Utility.checkErrorResponse(error, activity);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, "Requested Url is : " + jsObjectRequest.getUrl());
        try {
            Log.i(TAG, "Requested header is : " + jsObjectRequest.getHeaders().toString());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        // Lets Volley store this GET response in its cache.
        jsObjectRequest.setShouldCache(true);
        ServiceLocator.VolleyRequestQueue.add(jsObjectRequest);
    }

    /**
     * This method shows or hides progress bar at header
     *
     * @param isEnable is a flag which can be true or false
     */
    private void enableLoadMore(boolean isEnable) {
        // Shows the pbLoadMore spinner when true and removes it from layout when false.
        pbLoadMore.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * This method parse comment web service response
     *
     * @param strResponse    Response
     * @param calledFromWeb check service called from server not cache
     */
    private void commentParsing(String strResponse, final boolean calledFromWeb) {
        // Parses one response from the network or from the cache. It updates the total count,
        // prepends the page in display order, works out hasMoreData and schedules the scroll
        // position.
        hideHeaderProgressBar();
        enableLoadMore(false);
        Log.d(TAG, strResponse);
        try {
            // Page 1 always replaces the list, so when a cached page 1 is followed by the network
            // page 1 the second one overwrites the first instead of duplicating it.
            if (page == 1) {
                commentsList.clear();
                commentsAdapter.notifyDataSetChanged();
            }
            JSONObject responseObj = new JSONObject(strResponse);
            // The total comment count is read only while the list is empty, which in practice
            // means page 1, and is mirrored into the application-wide mapping. A response without
            // comment_count throws here, and the exception is only printed.
            if (commentsList.size() == 0) {
                postBean.setCommentCount(responseObj.getInt("comment_count"));
                StylApplication.getInstance().putIdCommentCountMapping(postID, postBean.getCommentCount());
            }
            JSONArray jArray = responseObj.getJSONArray("comments");
            List<CommentsBean> updatedModelList = Arrays.asList(new Gson().fromJson(jArray.toString(), CommentsBean[].class));

            // Runs before the list is filled, so the header avatar picks up the author's latest
            // image from this page.
            updatePostImageUrl(updatedModelList);

            if (updatedModelList.size() > 0) {
                if (page == 1)
                    commentsList.clear();

                // Cached parses never advance the page, so after a cache hit the network page 1 is
                // still requested and applied as page 1.
                if (calledFromWeb) {
                    page++;
                }

                // The batch is reversed and inserted at index 0, ahead of the rows already held.
                // For example, response [c3, c2, c1] becomes [c1, c2, c3], and over an existing
                // [c4, c5] the list becomes [c1, c2, c3, c4, c5].
                List<CommentsBean> revList = new ArrayList<>();
                for (int index = 0; index < updatedModelList.size(); index++) {
                    revList.add(updatedModelList.get(updatedModelList.size() - 1 - index));
                }

                commentsList.addAll(0, revList);

                // Compares top-level rows to the server's total. For example, 20 rows against a
                // count of 45 leaves hasMoreData true.
                if (commentsList.size() < postBean.getCommentCount())
                    hasMoreData = true;
                else
                    hasMoreData = false;


                listView.clearFocus();
                // Scrolling waits until the list has handled the new data. Only network results
                // mark the load complete, so cached data alone never brings up the load-more link.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        displayListSelection();
                        if (calledFromWeb) {
                            isLoadcomplete = true;
                        }
                    }
                });


            }

            // When commenting is disabled, the list is emptied whatever the server returned, so
            // the disabled message shows.
            if (postBean.getCommentStatus() != null && !postBean.getCommentStatus()) {
                commentsList.clear();
            }
            commentsAdapter.notifyDataSetChanged();


            if (commentsList.size() == 0)
                txtNoRecordFound.setVisibility(View.VISIBLE);
            else
                txtNoRecordFound.setVisibility(View.GONE);

            Log.d(TAG, "comments size = " + commentsList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Index in commentsList of the comment being replied to, and -1 when no reply has been
     * started. addReplyOnIndex uses it to place the new reply.
     */
    private int selectedParentIndex = -1;

    /**
     * Reply state set by the adapter's reply callback. A successful post resets only
     * isCommentReply, and the bean and name stay for the text watcher.
     */
    private boolean isCommentReply = false;
    private CommentsBean replyCommentsBean;
    private String commenterName = null;

    /**
     * This method request to post comment
     */
    private void postCommentRequest() {
        // The send button stops taking clicks until the response or error arrives, so a second tap
        // cannot post the same text twice.
        Utility.hideSoftInputKeyboard(activity, edtComment);
        imgBttnCommentSend.setClickable(false);
        txtNoRecordFound.setVisibility(View.GONE);
        showHeaderProgressBar();

        String url = "https://www.app-server.example/api/v2/comments/";
        url = Utility.encodeUrl(url);

        Comment commentModel = new Comment();
        CommentPojoModel commentPojoModel = new CommentPojoModel();
        commentModel.setPost_id("" + postID);

        // A post counts as a reply only when reply mode is on, a replied-to bean exists and the
        // text still starts with "@". Deleting the handle therefore turns the post into a
        // top-level comment.
        if (replyCommentsBean != null && edtComment.getText().toString().startsWith(COMMENT_TAG_KEY) && isCommentReply) {
            commentModel.setParent_id("" + replyCommentsBean.getParentCommentId());
            commentModel.setTagged_id("" + replyCommentsBean.getUser_id());
            // Type 2 and type 3 match COMMENT_MENTIONED_TYPE and COMMENT_REPLIED_TYPE. The choice
            // depends on whether the replied-to comment had a tagged id.
            if (commentRepliedTagId == null)
                commentModel.setMessage_type(2);
            else
                commentModel.setMessage_type(3);
            // Removes every "@name" from the body. For example, "@amy thanks" is sent as "
            // thanks", keeping the leading space.
            commentModel.setBody(edtComment.getText().toString().replace(COMMENT_TAG_KEY + commenterName, ""));
        } else {
            commentModel.setParent_id("");
            commentModel.setTagged_id("");
            commentModel.setBody(edtComment.getText().toString());
        }


        commentPojoModel.setComment(commentModel);

        Gson gson = new Gson();
        String json = gson.toJson(commentPojoModel);
        Log.e(TAG, json.toString());

        // The Gson output is turned into a JSONObject for JsonObjectRequest. If that parse fails,
        // the body stays null and the exception is only printed.
        JSONObject jsonObjectbody = null;
        try {
            jsonObjectbody = new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, url, jsonObjectbody, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Success clears reply mode, sends the analytics events, re-enables
                        // sending and empties the box before the returned comment is placed.
                        isCommentReply = false;
                        GA_EventPoster.sendCommentEvent();
                        CleverTapEventHandler.leftAComment();
                        hideHeaderProgressBar();
                        imgBttnCommentSend.setClickable(true);
                        edtComment.setText("");
                        Log.d(TAG, "onresponse " + response.toString());
                        try {

                            Gson gson = new Gson();
                            CommentsBean updatedModel = gson.fromJson(response.getJSONObject("comment").toString(), CommentsBean.class);

                            // A returned comment with a tagged id is added under its parent group.
                            // Otherwise it is appended as the last group and the list jumps to the
                            // final flattened row after 100 ms, giving the adapter time to
                            // refresh.
                            if (!TextUtils.isEmpty(updatedModel.getTagged_id())) {
                                addReplyOnIndex(updatedModel, selectedParentIndex);
                            } else {
                                commentsList.add(commentsList.size(), updatedModel);
                                commentsAdapter.notifyDataSetChanged();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("Group size  ", "" + commentsList.size());
                                                listView.setSelection(getCount() - 1);
                                            }
                                        });
                                    }
                                }, 100);
                            }
                            // The count is set on the post only when present. The mapping below
                            // reads comment_count unguarded, so without it the JSONException is
                            // caught after the row has already been added.
                            if (response.has("comment_count")) {
                                postBean.setCommentCount(response.getInt("comment_count"));
                            }
                            if (txtNoRecordFound.getVisibility() == View.VISIBLE)
                                txtNoRecordFound.setVisibility(View.GONE);

                            StylApplication.getInstance().putIdCommentCountMapping(postID, response.getInt("comment_count"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imgBttnCommentSend.setClickable(true);
                        hideHeaderProgressBar();
                        if (commentsList.size() == 0) {
                            txtNoRecordFound.setVisibility(View.VISIBLE);
                        }

                        // If the post was deleted, its id is recorded in the application-wide list
                        // and the screen closes with result 1102. Other errors go to the shared
                        // handler.
                        if (Utility.checkIfPostDeleted(error, activity)) {
                            StylApplication.getInstance().putDeleteFeedIdList(postID);
                            activity.setResult(1102);
                            activity.finish();
                        } else
                            Utility.checkErrorResponse(error, activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, jsonObj.getUrl());
        try {
            Log.i(TAG, jsonObj.getHeaders().toString());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        Log.i(TAG, String.valueOf(jsonObj.getBody()));

        // POST responses are not stored in Volley's cache.
        jsonObj.setShouldCache(false);
        ServiceLocator.VolleyRequestQueue.add(jsonObj);
    }

    /**
     * Counts the rows of the fully expanded list, one per group plus one per child. For example,
     * groups with 3 and 0 replies give 5, so getCount() - 1 is the last row for setSelection.
     */
    private int getCount() {
        int count = 0;
        for (int i = 0; i < commentsAdapter.getGroupCount(); i++) {
            for (int k = 0; k < commentsAdapter.getChildrenCount(i); k++) {
                count++;
            }
            count++;
        }
        return count;
    }

    /**
     * This method perform follow and un follow user web service request
     */
    private void performFollowUnFollowRequest() {
        // Picks the request code from the current relation: 13 when already following, -1 when a
        // follow request is pending, and 12 otherwise. FollowUnfollowRequest carries out the call.
        int requestType;
        if (postBean.getUser().getIsFollowing()) {
            requestType = 13;
        } else if (postBean.getUser().hasFollowRequestSend()) {
            requestType = -1;
        } else {
            requestType = 12;
        }
        FollowUnfollowRequest followUnfollowRequest = new FollowUnfollowRequest(postBean.getUser().getId(), requestType, rlFollowCount, null, getActivity());
        followUnfollowRequest.setFollowUnfollowRequest(new FollowUnfollowListenrer() {
            @Override
            public void onSuccess() {
                // On success the author's follow fields are refreshed from the application-wide
                // mappings keyed by user id, and then the icon is redrawn.
                postBean.getUser().setIsFollowing(StylApplication.getInstance().getIdFollowingMapping(postBean.getUser().getId()));
                postBean.getUser().setFollowersCount(StylApplication.getInstance().getIdFollowerCountMapping(postBean.getUser().getId()));
                postBean.getUser().setHasSentRequest(StylApplication.getInstance().getIdFollowRequestSentMapping(postBean.getUser().getId()));
                postBean.getUser().setGotFollowRequest(StylApplication.getInstance().getIdFollowRequestReceivedMapping(postBean.getUser().getId()));
                txtFollowCount.setImageResource(getFollowingStatusDrawable());
            }
        });
        followUnfollowRequest.followUnfollowUser();
    }

    /**
     * This method return drawable id as per post user follow status
     *
     * @return drawable id
     */
    private int getFollowingStatusDrawable() {
        // Returns the following icon when the user follows the author, the request-sent icon when
        // a request is pending, and the default follow icon otherwise, including when the post or
        // its user is null.
        int resId = R.drawable.ic_follows_feed;
        if (postBean != null && postBean.getUser() != null) {
            if (!postBean.getUser().getIsFollowing()) {
                if (postBean.getUser().hasFollowRequestSend())
                    resId = R.drawable.ic_requestsent;
            } else {
                resId = R.drawable.ic_following_feed;
            }
            return resId;
        } else
            return R.drawable.ic_follows_feed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the keyboard provider started in onActivityCreated, then clears the host's
        // overlay theme.
        if (keyboardHeightProvider != null)
            keyboardHeightProvider.close();
        if (activity != null) {
            if (activity instanceof CommentScreenActivity) {
                ((CommentScreenActivity) getActivity()).setOverLayTheme(false);
            } else if (activity instanceof ImageEnlargeActivity) {
                ((ImageEnlargeActivity) getActivity()).setOverLayTheme(false);
                ((ImageEnlargeActivity) getActivity()).setNavigationListenrer();
            }
        }
        // Gives the shared header its nav icon back and restores the text saved in setViews.
        txtHeader.setTextColor(getActivity().getResources().getColor(R.color.text_black));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        if (lastSavedName != null) {
            txtHeader.setText(lastSavedName);
        }
    }

    /**
     * Dialog with the same layout as showImageOptions, but it reads catalog ids straight from the
     * items: B uses index 0 and A uses index 1. A missing id only dismisses the dialog, without
     * any fallback screen.
     */
    private void showStylInfoDialog() {
        final AlertDialog stylDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stylDialog.setCancelable(true);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_styl, null);
        stylDialog.setView(view);

        view.findViewById(R.id.stylB).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stylDialog.dismiss();
                if (postBean.getItems().get(0).getCatalogId() != null && !postBean.getItems().get(0).getCatalogId().isEmpty() && !postBean.getItems().get(0).getCatalogId().equalsIgnoreCase("(null)")) {
                    Log.e("-  B TYPE   - ", postBean.getItems().get(0).getCatalogId() + "id - " + postBean.getItems().get(0).getId());
                    Intent intent = new Intent(getActivity(), StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", postBean.getItems().get(0).getCatalogId());
                    if (postBean.getItems().get(0).getSearchKeyword() != null)
                        intent.putExtra("intent_key_search_keyword", postBean.getItems().get(0).getSearchKeyword());
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.stylA).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stylDialog.dismiss();
                if (postBean.getItems().get(1).getCatalogId() != null && !postBean.getItems().get(1).getCatalogId().isEmpty() && !postBean.getItems().get(1).getCatalogId().equalsIgnoreCase("(null)")) {
                    Log.e("-  A TYPE   - ", postBean.getItems().get(1).getCatalogId() + "id - " + postBean.getItems().get(1).getId());
                    Intent intent = new Intent(getActivity(), StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", postBean.getItems().get(1).getCatalogId());
                    if (postBean.getItems().get(1).getSearchKeyword() != null)
                        intent.putExtra("intent_key_search_keyword", postBean.getItems().get(1).getSearchKeyword());
                    startActivity(intent);

                }
            }
        });
        stylDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            if (activity instanceof CommentScreenActivity) {
                ((CommentScreenActivity) activity).setOverLayTheme(false);
            } else if (activity instanceof ImageEnlargeActivity) {
                ((ImageEnlargeActivity) activity).setOverLayTheme(false);
            }
        }
        if (txtHeader != null) {
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        }
        if (keyboardHeightProvider != null)
            keyboardHeightProvider.setKeyboardHeightObserver(this);

        // Drops top-level comments whose ids the application has recorded as deleted, for example
        // while another screen was in front. Replies are not checked here.
        if (commentsAdapter != null && commentsList != null) {
            if (StylApplication.getInstance().deletedCommentIds.size() > 0) {
                ArrayList<CommentsBean> tempList = new ArrayList<>();
                for (int index = 0; index < commentsList.size(); index++) {
                    if (!StylApplication.getInstance().isCommentDeleted(commentsList.get(index).getId()))
                        tempList.add(commentsList.get(index));
                }
                commentsList.clear();
                commentsList.addAll(tempList);
                commentsAdapter.notifyDataSetChanged();
            }
        }
        // Receives "actionforcomment" broadcasts sent with the app's permission. Priority 3 places
        // this receiver ahead of lower-priority receivers of an ordered broadcast, so it can abort
        // the broadcast for its own post.
        IntentFilter localIntentFilter = new IntentFilter("actionforcomment");
        localIntentFilter.setPriority(3);
        if (activity != null) {
            activity.registerReceiver(commentUpdateReceiver, localIntentFilter, AppConstants.PERMISSION_APP_BROADCAST, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activity != null) {
            // Unregisters the receiver registered in onResume. Both are done only when activity is
            // non-null, so the two calls stay paired.
            activity.unregisterReceiver(commentUpdateReceiver);
            if (keyboardHeightProvider != null)
                keyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    @Override
    protected void parseCachedData(String url, String response) {
        // Cached responses go through the same parser as network ones, flagged so that they do not
        // advance the page.
        commentParsing(response, false);
    }

    /**
     * Restores this screen's header state: back icon wired to this fragment, a visible black
     * title, and the stack, profile, comparison and right-button controls hidden.
     */
    @Override
    public void onRefresh() {
        if (activity != null) {
            if (activity instanceof CommentScreenActivity) {
                ((CommentScreenActivity) activity).setOverLayTheme(false);
            } else if (activity instanceof ImageEnlargeActivity) {
                ((ImageEnlargeActivity) activity).setOverLayTheme(false);
            }
        }
        if (imgBttnLeft != null) {
            imgBttnLeft.setImageResource(R.drawable.ic_back);
            imgBttnLeft.setOnClickListener(this);
        }
        if (txtHeader != null) {
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        }
        if (stack_icon != null)
            stack_icon.setVisibility(View.GONE);
        if (profile_image != null)
            profile_image.setVisibility(View.GONE);
        if (activity.findViewById(R.id.comaprisonlayout) != null)
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        if (stack_icon_parent_layout != null)
            stack_icon_parent_layout.setVisibility(View.GONE);
        if (imgBttnRight != null)
            imgBttnRight.setVisibility(View.GONE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isDestroyed()) {
                }
            }
        });
    }

    /**
     * Appends a new reply to its parent's replies and selects it after 100 ms. Nothing happens
     * when the reply is null or no parent index was recorded.
     */
    private void addReplyOnIndex(final CommentsBean replyCommentsBean, final int parentIndexPosition) {
        if (replyCommentsBean == null || parentIndexPosition == -1)
            return;

        final CommentsBean selectedReplyParentCommentBean = commentsList.get(parentIndexPosition);
        selectedReplyParentCommentBean.getReplies().add(replyCommentsBean);
        commentsAdapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "parentIndexPosition " + (parentIndexPosition + 1));
                        // The child index is the parent's reply count minus one, which is the
                        // reply just appended.
                        listView.setSelectedChild(selectedParentIndex, selectedReplyParentCommentBean.getReplies().size() - 1, true);
                    }
                });
            }
        }, 100);
    }

    /**
     * isLoadMoreClick tells displayListSelection to stay at the top after an older page arrives.
     * beforeLoadMoreClickListSize keeps the flattened row count at the moment of the click.
     */
    private boolean isLoadMoreClick = false;
    private int beforeLoadMoreClickListSize = 0;

    /**
     * Scrolls to the comment named by a notification after 100 ms. It does nothing when that id is
     * not among the top-level comments.
     */
    private void scrollCommentList(int commentId) {
        final int position = getCommentPosition(commentId);
        if (position == -1)
            return;

        final CommentsBean selectedReplyParentCommentBean = commentsList.get(position);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "parentIndexPosition " + (position + 1));


                        // A plain "Comment" notification goes to the last row. Reply and mention
                        // notifications select the matching child under the parent found above.
                        if (!TextUtils.isEmpty(commentType) && commentType.equals("Comment")) {
                            int commentPosition = getCount() - 1;
                            listView.setSelection(commentPosition);
                        } else {
                            int commentPosition = getRepliedCommentPosition(commentRepliedId, selectedReplyParentCommentBean);
                            listView.setSelectedChild(position, commentPosition, true);
                        }


                    }
                });
            }
        }, 100);

    }

    /**
     * Returns the index of the first top-level comment with the given id, or -1 when none matches.
     */
    private int getCommentPosition(int commentId) {
        int position = -1;

        for (int index = 0; index < commentsList.size(); index++) {
            if (commentsList.get(index).getId() == commentId) {
                position = index;
                break;
            }
        }

        return position;
    }

    /**
     * Returns the index of the reply with the given id, or 0 when none matches, so the first reply
     * is selected instead.
     */
    private int getRepliedCommentPosition(int commentId, CommentsBean parentBean) {
        int position = 0;

        for (int index = 0; index < parentBean.getReplies().size(); index++) {
            if (parentBean.getReplies().get(index).getId() == commentId) {
                position = index;
                break;
            }
        }

        return position;
    }

    /**
     * Handles comment broadcasts. One for this post resets paging, takes the bundle's scroll
     * target, reloads from page 1 and stops the broadcast. One for any other post is shown as a
     * notification. A missing post_id becomes -1.
     */
    private BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type") && intent.getExtras().get("type").equals("Comment")) {
                int postID;
                if (intent.getExtras().containsKey("post_id"))
                    postID = Integer.valueOf(intent.getExtras().get("post_id").toString());
                else
                    postID = -1;

                if (postID == CommentFragment.this.postID) {
                    page = 1;
                    hasMoreData = true;
                    Bundle bundle = intent.getExtras();
                    parseNotificationBundle(bundle);
                    getcomments();
                    abortBroadcast();
                } else
                    Utility.sendNotification(getContext(), intent.getExtras(), "Comment");
            }
        }
    };

    /**
     * After a load, a notification type scrolls to the target comment. Otherwise the list goes to
     * row 0 after a load-more click, or to the last row. The load-more flag is then cleared.
     */
    private void displayListSelection() {
        if (!TextUtils.isEmpty(commentType) && (commentType.equals("Comment") || commentType.equals("RepliedComment") || commentType.equals("MentionedComment"))) {
            {
                if (commentRepliedParentId != -1) {
                    scrollCommentList(commentRepliedParentId);
                }
            }

        } else {
            if (isLoadMoreClick) {
                listView.setSelection(0);
            } else
                listView.setSelection(getCount() - 1);
        }
        isLoadMoreClick = false;

    }

    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * A height of 0 means the keyboard is closed. The header, caption and comments label come
     * back, focus goes to the placeholder, and the label's top margin becomes margin_15.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height == 0) {
            commentLayout.setVisibility(View.VISIBLE);
            commentBottuonLayout.setVisibility(View.VISIBLE);
            commentFeedLayout.setVisibility(View.GONE);
            txtCaption.setVisibility(View.VISIBLE);
            txtComments.setVisibility(View.VISIBLE);
            infView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) txtComments.getLayoutParams()).setMargins(0, (int) getResources().getDimension(R.dimen.margin_15), 0, 0);
            dummyFocus.requestFocus();

        } else {
            // While the keyboard is open, the header block, caption and label are hidden to give
            // the list and input more room, and the label's margin becomes margin_10.
            commentLayout.setVisibility(View.GONE);
            commentBottuonLayout.setVisibility(View.GONE);
            commentFeedLayout.setVisibility(View.GONE);
            txtCaption.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
            infView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) txtComments.getLayoutParams()).setMargins(0, (int) getResources().getDimension(R.dimen.margin_10), 0, 0);
        }
    }

    /**
     * Reads a notification bundle. message_type_ "2" means a mention and any other value means a
     * reply, while a missing key or a null bundle means a plain comment.
     */
    private void parseNotificationBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("message_type_"))
            if (bundle.getString("message_type_").equals("2"))
                commentType = "MentionedComment";
            else
                commentType = "RepliedComment";
        else
            commentType = "Comment";

        // The reply and parent ids arrive as strings. Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        if (bundle != null && bundle.containsKey(INTENT_KEY_REPLY_ID))
            commentRepliedId = Integer.parseInt(bundle.getString(INTENT_KEY_REPLY_ID));

        if (bundle != null && bundle.containsKey(INTENT_KEY_COMMENT_ID))
            commentRepliedParentId = Integer.parseInt(bundle.getString(INTENT_KEY_COMMENT_ID));

        // When the bundle comes from a message and names a user id, that conversation is marked as
        // read.
        if (bundle != null && bundle.containsKey(INTENT_KEY_FROM_MESSAGE) && !TextUtils.isEmpty(bundle.getString(INTENT_KEY_FROM_MESSAGE)))
            if (bundle.containsKey(INTENT_KEY_MESSAGE_USERID) && !TextUtils.isEmpty(bundle.getString(INTENT_KEY_MESSAGE_USERID)))
                getConversation(bundle.getString(INTENT_KEY_MESSAGE_USERID));


    }


    /**
     * POSTs the user id as a form field to the mark-as-read endpoint. The response is only logged,
     * and errors are ignored.
     */
    private void getConversation(final String id) {

        StringBuilder url = new StringBuilder("https://www.app-server.example/api/v2/messages/mark_as_read/");
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, Utility.encodeUrl(url.toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                return params;
            }

        };
        Log.i(TAG, jsObjRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(jsObjRequest);
    }

    /**
     * Looks for the first comment or reply by the post's author and copies its image onto the
     * post's user, then redraws the header avatar.
     */
    private void updatePostImageUrl(List<CommentsBean> updatedModelList) {
        boolean isPostUserFound = false;
        for (int index = 0; index < updatedModelList.size(); index++) {
            // Replies are checked before their parent comment. If both are by the author, the
            // parent's image is written last and is kept.
            for (int indexInner = 0; indexInner < updatedModelList.get(index).getReplies().size(); indexInner++) {
                if (postBean.getUser().getId() == updatedModelList.get(index).getReplies().get(indexInner).getUser_id()) {
                    postBean.getUser().setProfileImage(updatedModelList.get(index).getReplies().get(indexInner).getImage());
                    isPostUserFound = true;
                    break;
                }
            }

            if (postBean.getUser().getId() == updatedModelList.get(index).getUser_id()) {
                postBean.getUser().setProfileImage(updatedModelList.get(index).getImage());
                break;
            }

            if (isPostUserFound)
                break;
        }

        ImageLoader.getInstance().displayImage(postBean.getUser().getProfileImage(), imgProfile,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));

    }

    /**
     * Asks for confirmation and then opens ReportAbuseActivity with the given id as key_post_id.
     * Cancelling does nothing.
     */
    private void showReportAbuseScreen(final int commentId) {
        DialogPrompt dialogPrompt = new DialogPrompt(null, getActivity().getString(R.string.message_report_abuse), getActivity(),
                false, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.yes));
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                Intent intent = new Intent(getActivity(), ReportAbuseActivity.class);
                intent.putExtra("key_post_id", commentId);
                getActivity().startActivity(intent);
                ((BaseActivity) getActivity()).overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_nrml_up);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialogPrompt.showDialog();
    }
}
