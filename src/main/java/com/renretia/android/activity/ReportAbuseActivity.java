/*
 * Lets the user report a post or a comment with a chosen reason and sends the report to the
 * server. onCreate reads which item to report from the Intent extras and sets up the toolbar, the
 * reason radio group and a free-text field that only the last radio option reveals. A submit click
 * checks the reason and the network, then calls reportAbuseRequest, which posts to the comment or
 * the post endpoint with a Volley StringRequest. A reply carrying a message or a 422 error closes
 * the screen; deletion errors also update the application-wide lists of deleted posts and comments
 * before closing.
 */
package com.renretia.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

/**
 * this class is used for report abuse to server.
 */
public class ReportAbuseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra holding the post id; it is always read into post_Id, and into id when no comment id is
     * given.
     */
    public static final String KEY_POST_ID = "key_post_id";

    /**
     * The presence of this extra switches the screen to comment reporting.
     */
    public static final String KEY_COMMENT_ID = "key_comment_id";

    private ActionBar mActionBar;

    private ImageButton imgBttnCancel;

    private TextView bttnSubmitReport;

    private RadioGroup reasonRadioGroup;

    private EditText edtAbuseReason;

    /**
     * Chooses the endpoint, the id parameter name and the toast text shown for an empty reason.
     */
    private boolean isReportComment;

    /**
     * Post that owns the reported item; used to update the deleted-post list and the post's
     * comment count after a deletion error.
     */
    private int post_Id;

    /**
     * Id sent to the server: the comment id when reporting a comment, otherwise the post id.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Must run before any click can arrive, since imgBttnCancel lives in the inflated toolbar
        // layout and is assigned and given its listener there.
        setUpActionBar();

        setStatusBarColorNoOverLap();

        bttnSubmitReport = (TextView) findViewById(R.id.bttnSubmitReport);
        reasonRadioGroup = (RadioGroup) findViewById(R.id.radio_group_reason);
        edtAbuseReason = (EditText) findViewById(R.id.edtAbuseReason);

        final Bundle extras = getIntent().getExtras();
        isReportComment = extras.containsKey(KEY_COMMENT_ID);
        // Example: extras {key_comment_id=7, key_post_id=3} give isReportComment true, id 7 and
        // post_Id 3; only {key_post_id=3} gives false, 3 and 3. A missing int extra reads as 0.
        id = extras.getInt(extras.containsKey(KEY_COMMENT_ID) ? KEY_COMMENT_ID : KEY_POST_ID);
        post_Id = extras.getInt(KEY_POST_ID);

        bttnSubmitReport.setOnClickListener(this);

        reasonRadioGroup.setOnCheckedChangeListener
                (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                        // Position is the index among all children of the group; only the last
                        // child shows the free-text field, e.g. with four options index 3 shows it
                        // and indexes 0 to 2 hide it.
                        int position = reasonRadioGroup.indexOfChild(findViewById(checkedId));
                        edtAbuseReason.setVisibility(position == reasonRadioGroup.getChildCount() - 1 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor();
    }

    @Override
    public void onClick(View v) {

        // The toolbar cancel button and the submit label both route here and are told apart by
        // identity.
        if (v == imgBttnCancel) {
            finishActivity();
        } else if (v == bttnSubmitReport) {

            final RadioButton radioButton = (RadioButton) findViewById(reasonRadioGroup.getCheckedRadioButtonId());

            // Choosing the "other" option with an empty text field shows a comment- or
            // post-specific toast and sends nothing.
            if (radioButton.getText().toString().equals(getString(R.string.other_text)) && TextUtils.isEmpty(edtAbuseReason.getText().toString())) {
                if (isReportComment) {
                    Utility.showToast(this, getString(R.string.invalid_reason_for_report_comment_message));
                } else {
                    Utility.showToast(this, getString(R.string.invalid_reason_for_report_post_message));
                }
                return;
            }

            // Example: with the "other" option and typed text "spam links" the reason is "spam
            // links"; with any other option it is that option's label.
            final String reason = radioButton.getText().toString().equals(getString(R.string.other_text)) ? edtAbuseReason.getText().toString() : radioButton.getText().toString();

            // The network is checked only after validation, so an invalid reason is reported even
            // when offline.
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            }

            reportAbuseRequest(reason, id);
        }
    }

    /**
     * this method used to close activity.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.slide_nrml_up, R.anim.slide_out_up);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * this method execute report abuse request.
     */
    private void reportAbuseRequest(final String reason, final int id) {
        // Both listeners hide this dialog, so it is cleared on success and on error.
        showProgressDialog();

        // The endpoint follows isReportComment, matching the comment_id or post_id parameter built
        // in getParams.
        String url = isReportComment ? "https://www.shopapp.example/api/v2/report_comments" : "https://www.shopapp.example/api/v2/report_posts";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e("Abuse ","Flag Report Responce - " + response);
                        hideProgressDialog();

                        // Only a JSON object carrying "message" shows that text and closes the
                        // screen; any other body, or a parse failure, leaves the screen open with
                        // the dialog already hidden.
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("message")) {
                                    Utility.showToast(ReportAbuseActivity.this, object.getString("message"));
                                    finishActivity();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        hideProgressDialog();
                        // When Utility reports the target as deleted, the application-wide lists
                        // are updated and the screen closes without the generic error handling
                        // below.
                        if (Utility.checkIfDeleted(error, ReportAbuseActivity.this)) {
                            if (Utility.checkIfPostDeleted(error, ReportAbuseActivity.this)) {
                                StylApplication.getInstance().putDeleteFeedIdList(post_Id);
                                finishActivity();
                            } else {
                                // A deleted comment lowers its post's cached comment count by one,
                                // e.g. 5 becomes 4, and its id is added to the deleted-comment
                                // list.
                                StylApplication.getInstance().putIdCommentCountMapping(post_Id, StylApplication.getInstance().getIdCommentCountMapping(post_Id) - 1);
                                StylApplication.getInstance().putDeleteCommentList(id);
                                finishActivity();
                            }
                            return;
                        }
                        // Other errors go to the shared error handler; the screen stays open
                        // unless the server answered 422 with a body.
                        Utility.checkErrorResponse(error, ReportAbuseActivity.this);

                        NetworkResponse response = error.networkResponse;

                        if (response != null && response.data != null) {
                            // 422: unprocessable entity
                            if (response.statusCode == 422) {
                                finishActivity();
                            }
                        }
                    }
                }) {

            /**
             * Passing requirement headers
             *
             * @return Return the required headers with actual value.
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            /**
             * Passes parameters to post server.
             *
             * @return Return the parameters with actual values.
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Exactly one of comment_id or post_id is sent, with the id as decimal text,
                // together with the chosen reason.
                Map<String, String> params = new HashMap<>();
                if (isReportComment) {
                    params.put("comment_id", id + "");
                } else {
                    params.put("post_id", id + "");
                }
                params.put("reason", reason);
                return params;
            }
        };

        // Volley runs the request off the main thread and delivers both listeners back on it.
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * This method Initialization Setup Actionbar Layout.
     */
    private void setUpActionBar() {
        mActionBar = getSupportActionBar();

        View toolbarView = LayoutInflater.from(this).inflate(R.layout.tool_bar_report_abuse, null);

        RelativeLayout header_layout = (RelativeLayout) toolbarView.findViewById(R.id.header_layout);

        imgBttnCancel = (ImageButton) toolbarView.findViewById(R.id.imgBttnCancel);

        imgBttnCancel.setOnClickListener(this);

        // The inflated toolbar layout replaces the default title and home icon, on a transparent
        // background.
        mActionBar.setCustomView(toolbarView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, so home
        // and title stay hidden regardless of the two calls above.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }
}
