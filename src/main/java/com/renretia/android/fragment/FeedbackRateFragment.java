/*
 * Shows a rating screen for the other party of a job and posts the rating to the backend.
 * onActivityCreated finds the views first, then setData reads the rated person's name and id from
 * shared preferences. It also wires a rating listener that slides a comment box in for ratings
 * below 3 and out for higher ones. Either submit button sends one POST through the shared Volley
 * queue, and the comment is attached only while the rating is under 3. A success clears the stored
 * feedback preferences and pops the whole back stack.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.R;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class FeedbackRateFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FeedbackRateFragment";
    private Button btnSubmitFeedback;
    private Button btnAnimateSubmitFeedback;
    private EditText edtFeedback;
    /**
     * Id of the person being rated. setData sets it and onClick sends it as rating[user_id].
     */
    private int stylistId;
    private TextView txtTranscript;
    private TextView txtRatingPrompt;
    private String stylistName;
    private RatingBar ratingBar;
    private RelativeLayout edtLayout;
    /**
     * Character budget behind the counter text; the text watcher shows this number minus the
     * current length.
     */
    private static int EDIT_TEXT_LENGTH = 160;
    private TextView countTextView;
    private Animation fadeInFromEdtAnimation;
    private Animation moveFromTopAnimation;
    private Animation outAnimation;

    public FeedbackRateFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_rating, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before setData runs, because setData writes to txtRatingPrompt,
        // txtTranscript and the rating bar.
        initializeView(getView());
        setData();
    }

    private void initializeView(View view) {
        txtTranscript = (TextView) view.findViewById(R.id.txtTranscript);
        txtRatingPrompt = (TextView) view.findViewById(R.id.txtRatingPrompt);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBarFeedback);
        edtFeedback = (EditText) view.findViewById(R.id.edtFeedback);
        countTextView = (TextView) view.findViewById(R.id.text_counter);
        edtLayout = (RelativeLayout) view.findViewById(R.id.rlEditBox);
        btnSubmitFeedback = (Button) view.findViewById(R.id.btnSubmitFeedback);
        btnAnimateSubmitFeedback = (Button) view.findViewById(R.id.btnAnimateSubmit_feedback);
        edtFeedback.setVisibility(View.INVISIBLE);
        btnSubmitFeedback.setOnClickListener(this);
        btnAnimateSubmitFeedback.setOnClickListener(this);
        imgBttnLeft.setOnClickListener(this);
    }

    private void setData() {
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        txtHeader.setText(getString(R.string.feedback));
        ratingBar.setVisibility(View.VISIBLE);
        // A pro rates the customer and anyone else rates the pro, so these two fields end up
        // holding whichever party is on the other side.
        if (StylSharedPrefs.isStylPro()) {
            stylistName = StylSharedPrefs.getCustomerNameForFeedBack();
            stylistId = StylSharedPrefs.getCustomerIDForFeedBack();
        } else {
            stylistName = StylSharedPrefs.getStylProNameForFeedBack();
            stylistId = StylSharedPrefs.getStylProIDForFeedBack();
        }

        txtRatingPrompt.setText(String.format(getString(R.string.feedback_rating_prompt), stylistName));
        // The name is passed twice, once for each placeholder in the transcript string.
        txtTranscript.setText(String.format(getString(R.string.feedback_stylpro_transcript), stylistName, stylistName));
        edtFeedback.addTextChangedListener(txwatcher);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // ratings below 3 reveal the comment box, higher ones hide it again
                if (ratingBar.getRating() < 3) {
                    // The visibility check keeps repeated changes below 3, such as 2 and then 1,
                    // from replaying the slide-in while the box is already shown.
                    if (edtLayout.getVisibility() == View.INVISIBLE || edtLayout.getVisibility() == View.GONE) {
                        setInAnimation();
                    }
                } else {
                    if (edtLayout.getVisibility() == View.VISIBLE) {
                        setOutAnimation();
                    }
                }
            }
        });
    }

    /**
     * A progress dialog shows and the plain submit button stops taking clicks until a listener
     * runs; both the success and the error listener make it clickable again.
     */
    private void submitStylProUserRating(final int userId, final float ratingScore) {
        showProgressDialog();
        btnSubmitFeedback.setClickable(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/api/v2/ratings/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, " Responce - " + response);
                btnSubmitFeedback.setClickable(true);
                // Success clears the stored feedback target and then leaves through onBack before
                // the toast is shown.
                Utility.resetPreferenceForFeedback();
                onBack();
                hideProgressDialog();
                // The body is read only for a "message" key, which is shown as a toast; a body
                // that is not JSON is ignored.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("message")) {
                            Utility.showToast(activity, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {

                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                btnSubmitFeedback.setClickable(true);
                Utility.checkErrorResponse(error, activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return Utility.getHeaders();
            }


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rating[user_id]", userId + "");
                // Float concatenation gives text such as "4.0" or "2.5".
                params.put("rating[score]", ratingScore + "");
                // This reads the bar when Volley builds the body, not the captured ratingScore; a
                // rating of 2.5 sends the comment text, while 3.0 sends only the id and the score.
                if (ratingBar.getRating() < 3) {
                    params.put("rating[comment]", edtFeedback.getText().toString());
                }
                return params;
            }
        };
        Log.d(TAG, "Rating url -- " + stringRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // Both buttons submit; which one is on screen depends on the last slide animation.
        if (view == btnSubmitFeedback || view == btnAnimateSubmitFeedback) {
            if (isNetworkAvailable()) {
                if (edtFeedback.getVisibility() == View.VISIBLE) {
                    submitStylProUserRating(stylistId, ratingBar.getRating());
                } else {
                    submitStylProUserRating(stylistId, ratingBar.getRating());
                }
            } else {
                showNetworkErrorToast();
            }
        } else if (view == imgBttnLeft) {
            onBack();
        }
    }

    /**
     * popBackStack only queues a pop, so the count does not drop during the loop; with three
     * entries it queues three pops and empties the stack.
     */
    private void onBack() {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
    }


    public void onBackPressed() {
        onBack();
    }

    final TextWatcher txwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // With 25 typed characters, for example, the counter shows 135 followed by the
            // left_character string.
            countTextView.setText(String.valueOf(EDIT_TEXT_LENGTH - charSequence.length()) + " " + getString(R.string.left_character));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onRefresh() {

    }

    /**
     * Both animations are loaded fresh on each call, and the listeners are attached after
     * startAnimation; a view animation begins on its next drawing pass, so the start callbacks
     * still run.
     */
    private void setInAnimation() {

        fadeInFromEdtAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_from_top);
        moveFromTopAnimation = AnimationUtils.loadAnimation(activity, R.anim.slidedown_in);

        btnSubmitFeedback.startAnimation(moveFromTopAnimation);
        edtLayout.startAnimation(fadeInFromEdtAnimation);

        fadeInFromEdtAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        moveFromTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // edtLayout becomes VISIBLE here, which is the state the rating listener checks
                // before it calls setOutAnimation.
                edtLayout.setVisibility(View.VISIBLE);
                edtFeedback.setVisibility(View.VISIBLE);
                countTextView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the animated submit button replaces the plain one, so only
                // one submit button is shown while the comment box is open.
                btnAnimateSubmitFeedback.setVisibility(View.VISIBLE);
                btnSubmitFeedback.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setOutAnimation() {
        // Visibility is switched back at once, before the slide-out plays, so the rating listener
        // sees INVISIBLE right away and a later drop below 3 can run setInAnimation again.
        edtLayout.setVisibility(View.INVISIBLE);
        btnAnimateSubmitFeedback.setVisibility(View.INVISIBLE);
        btnSubmitFeedback.setVisibility(View.VISIBLE);

        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slidedown_out);
        btnSubmitFeedback.startAnimation(outAnimation);

        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // The field and the counter hide when the slide-out begins; edtLayout was already
                // hidden before the animation started.
                edtFeedback.setVisibility(View.INVISIBLE);
                countTextView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
