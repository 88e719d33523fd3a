/*
 * Lets the user write a feedback comment about the other party and posts it to the server, then
 * clears the back stack. onActivityCreated picks the reviewed person's name and id from
 * preferences according to the user's role, binds the views, and fills the header, prompt and
 * transcript. A text watcher keeps a remaining-character counter up to date. Submitting checks the
 * network and calls submitStylProUserFeedback, which disables the button while the POST is in
 * flight and re-enables it on either outcome.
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
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = FeedbackFragment.class.getSimpleName();
    /**
     * Counter limit: the watcher shows 160 minus the current length, so 25 typed characters show
     * 135.
     */
    private static int EDIT_TEXT_LENGTH = 160;
    private TextView txtRatingPrompt,
            txtTranscript;
    private EditText edtFeedback;
    private Button btnSubmitFeedback;
    private TextView countTextView;
    private String stylistName;
    /**
     * Id of the person being reviewed, which becomes part of the review URL path.
     */
    private int stylistId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_feedback, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A pro reviews the customer and anyone else reviews the pro, so the name and id come from
        // opposite preference pairs. They are read before setData, which puts the name into the
        // transcript.
        if (StylSharedPrefs.isStylPro())
        {
            stylistName = StylSharedPrefs.getCustomerNameForFeedBack();
            stylistId = StylSharedPrefs.getCustomerIDForFeedBack();
        }
        else
        {
            stylistName = StylSharedPrefs.getStylProNameForFeedBack();
            stylistId = StylSharedPrefs.getStylProIDForFeedBack();
        }

        // getView is non-null here because onCreateView has already returned the inflated layout.
        initializeView(getView());
        setData();
    }

    private void initializeView(View view)
    {
        txtTranscript = (TextView) view.findViewById(R.id.txtTranscript);
        txtRatingPrompt = (TextView) view.findViewById(R.id.txtRatingPrompt);
        btnSubmitFeedback = (Button) view.findViewById(R.id.btnSubmitFeedback);
        edtFeedback = (EditText) view.findViewById(R.id.edtFeedback);
        countTextView = (TextView) view.findViewById(R.id.text_counter);

        btnSubmitFeedback.setOnClickListener(this);
        // imgBttnLeft comes from BaseFragment and acts as the back button, handled in onClick.
        imgBttnLeft.setOnClickListener(this);
    }

    private void setData()
    {
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        txtHeader.setText(getString(R.string.feedback));
        edtFeedback.setVisibility(View.VISIBLE);
        countTextView.setVisibility(View.VISIBLE);
        txtRatingPrompt.setText(getString(R.string.txt_issue_with_customer_or_stylist));
        edtFeedback.addTextChangedListener(txwatcher);
        // The same name fills both placeholders of the transcript format string.
        txtTranscript.setText(String.format(getString(R.string.feedback_stylpro_transcript), stylistName,
                stylistName));
    }

    //   Text Changes Watcher
    final TextWatcher txwatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Runs on every edit, so the counter stays in step with typed, pasted or deleted text.
            countTextView.setText((EDIT_TEXT_LENGTH - s.length()) + " "
                    + getString(R.string.left_character));
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Posts comments to the review endpoint for id. The button stays unclickable until a callback
     * restores it, so repeated taps do not queue duplicate reviews.
     */
    private void submitStylProUserFeedback(final int id, final String comments)
    {
        showProgressDialog();
        btnSubmitFeedback.setClickable(false);
        String url = "https://www.app.example/api/v2/users/" + id + "/review_user";
        StringRequest mRequest =
                new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e(TAG, " " + response);
                        // The stored feedback target is reset and the field cleared before any
                        // message is shown, whether or not the body parses.
                        Utility.resetPreferenceForFeedback();
                        btnSubmitFeedback.setClickable(true);
                        edtFeedback.setText("");
                        hideProgressDialog();
                        if (response != null)
                        {
                            try
                            {
                                JSONObject jObject = new JSONObject(response);
                                // Only a "message" key is shown, and a body that is not JSON is
                                // ignored by the empty catch.
                                if (jObject.has("message"))
                                {
                                    Utility.showToast(activity, jObject.getString("message"));
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        // Pops the whole back stack last: the text watcher and the toast need the
                        // fragment attached.
                        onBack();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        hideProgressDialog();
                        btnSubmitFeedback.setClickable(true);
                        Utility.checkErrorResponse(error, activity);
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        return Utility.getHeaders();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        // The comment is sent under the form key "[comment]" and may be empty,
                        // since onClick passes the field text without checking it.
                        params.put("[comment]", comments);
                        return params;
                    }
                };
        Log.d(TAG, " url -- " + mRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(mRequest);
    }

    @Override
    public void onClick(View view)
    {
        if (view == btnSubmitFeedback)
        {
            // Without a network only a toast appears and no request is made.
            if (isNetworkAvailable())
            {
                submitStylProUserFeedback(stylistId, edtFeedback.getText().toString());
            }
            else
            {
                showNetworkErrorToast();
            }
        }
        else if (view == imgBttnLeft)
        {
            onBack();
        }
    }

    /**
     * Reads the entry count once, then pops that many entries immediately, emptying the back stack
     * as it stood at the start. With no activity, nothing happens.
     */
    private void onBack()
    {
        if (activity != null)
        {
            FragmentManager fm = activity.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; ++i)
            {
                fm.popBackStackImmediate();
            }
        }
    }

    /**
     * Back leads to the same result as the header's back button.
     */
    public void onBackPressed()
    {
        onBack();
    }

    /**
     * There is nothing to reload on this screen, so refresh does nothing.
     */
    @Override
    public void onRefresh()
    {

    }
}
