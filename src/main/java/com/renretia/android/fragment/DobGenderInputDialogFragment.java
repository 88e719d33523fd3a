/*
 * Shows a full-screen, title-less dialog that asks the signed-in user for whichever of gender and
 * birthday the stored login details lack, and sends the answers to the server with a PUT request.
 * onCreateDialog binds the views. setWidgetVisibility then hides the fields already known,
 * setGenderData fills the spinner, and setDateTimeField builds the picker that the birthday field
 * opens. Save checks only the visible fields before updateDobGender queues the request. A
 * successful response notifies the GenderDobInputListener, writes the returned values to
 * preferences on a background thread and dismisses the dialog. The activity reference and the
 * listener are held between onAttach and onDetach.
 */
package com.renretia.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.adapter.HintAdapter;
import com.renretia.android.customview.HintSpinner;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class DobGenderInputDialogFragment extends DialogFragment
{

    public static final String TAG = DobGenderInputDialogFragment.class.getSimpleName();
    private TextView mSaveButton;

    private TextView mSkipButton;

    private TextView mTextviewMessage;

    private EditText txtBday;

    /**
     * Gender picked in the spinner. It is null from onCreate until the user selects an item, and
     * Save treats null as no answer when the spinner is visible.
     */
    private String selectedGender;
    private Spinner spinnerGender;
    /**
     * Set in onAttach and cleared in onDetach, so the network callbacks below check it for null
     * before using it.
     */
    private Activity activity;
    /**
     * Built by setDateTimeField during onCreateDialog, before any click can reach the birthday
     * field's listener, which only shows it.
     */
    private DatePickerDialog datePickerDialog;
    private GenderDobInputListener genderDobInputListener;

    public DobGenderInputDialogFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selectedGender = null;
    }

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //create dialog object
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView below, because a window feature cannot
        // be requested once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_dob_gender_input_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Views are looked up only after setContentView, since the dialog has no content before
        // it.
        mSaveButton = (TextView) dialog.findViewById(R.id.txtSave);
        mSkipButton = (TextView) dialog.findViewById(R.id.txtSkip);
        mTextviewMessage = (TextView) dialog.findViewById(R.id.textview_msg);
        spinnerGender = (Spinner) dialog.findViewById(R.id.gender_spinner);
        txtBday = (EditText) dialog.findViewById(R.id.editText_bday);
        // With no key listener the field cannot be typed into, so its text only ever comes from
        // the date picker.
        txtBday.setKeyListener(null);
        txtBday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utility.hideSoftInputKeyboard(activity, txtBday);
                datePickerDialog.show();
            }
        });

        // Save checks only fields left visible, so visibility has to be settled here first.
        // setGenderData and setDateTimeField use the activity set in onAttach, which runs before
        // onCreateDialog.
        setWidgetVisibility();
        setGenderData();
        setDateTimeField();

        mSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity == null)
                {
                    return;
                }
                // Example: stored details with a gender but no birthday hide the spinner, so a
                // null selectedGender passes this check and only the birthday is required.
                if (spinnerGender.getVisibility() == View.VISIBLE && TextUtils.isEmpty(selectedGender))
                {
                    Utility.showToast(activity, "Please select gender.");
                    spinnerGender.requestFocus();
                    return;
                }

                if (txtBday.getVisibility() == View.VISIBLE && TextUtils.isEmpty(txtBday.getText().toString()
                        .trim()))
                {
                    Utility.showToast(activity, "Please enter your birthday.");
                    txtBday.requestFocus();
                    return;
                }

                updateDobGender();
            }
        });

        mSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Sends the answers through the shared Volley queue. The progress dialog shown here is hidden
     * again in both the success and the error callback.
     */
    private void updateDobGender()
    {
        if (activity != null)
        {
            ((BaseActivity) activity).showProgressDialog();
        }

        StringRequest mRequest = new StringRequest(Request.Method.PUT, "https://www.app.example/api/v2/users/update_gender_dob", new
                Response.Listener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                Log.d(TAG, "response : " + response);
                if (activity != null)
                {
                    ((BaseActivity) activity).hideProgressDialog();
                }

                // The listener hears of the update before the preference write below starts, so it
                // cannot count on the new values being stored yet.
                if (genderDobInputListener != null)
                {
                    genderDobInputListener.profileUpdated();
                }

                // Parses the response off the main thread. optString yields an empty string for a
                // missing key, so the preference update still runs with whatever fields came back.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(response);
                            Utility.updateGenderDobToPref(obj.optString("gender"), obj.optString("date_of_birth"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

                // Dismissed only on success; after an error the dialog stays open with its input,
                // so the user can retry. The answer may come after the app has gone to the
                // background, or after the dialog has left its activity.
                if (isAdded())
                {
                    dismissAllowingStateLoss();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                if (activity != null)
                {
                    ((BaseActivity) activity).hideProgressDialog();
                }
                Utility.checkErrorResponse(error, activity);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // Only non-empty answers are sent, so a field hidden because the server already
                // had it is left out of the body.
                if (!TextUtils.isEmpty(selectedGender))
                {
                    params.put("user[gender]", selectedGender);
                }

                if (!TextUtils.isEmpty(txtBday.getText().toString().trim()))
                {
                    params.put("user[date_of_birth]", txtBday.getText().toString().trim());
                }

                Log.d(TAG, "params " + params);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return Utility.getHeaders();
            }
        };

        try
        {
            // getBody builds the form body from getParams, so this also logs the params. Both
            // catches keep a logging failure from stopping the request from being queued.
            Log.d(TAG, mRequest.getBody().toString());
            Log.d(TAG, mRequest.getHeaders().toString());
        }
        catch (AuthFailureError e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ServiceLocator.VolleyRequestQueue.add(mRequest);
    }

    /**
     * Decides which fields to ask for from the login details JSON kept in preferences, parsed with
     * Gson into UserDetails. With no stored details the dialog is dismissed instead.
     */
    private void setWidgetVisibility()
    {
        if (StylSharedPrefs.getUserLoginDetails() != null)
        {
            Log.i("User details", StylSharedPrefs.getUserLoginDetails());
            try
            {
                final JSONObject userDetlaisJson = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                UserDetails userDetails = new Gson().fromJson(userDetlaisJson.toString(), UserDetails.class);
                // Each field is shown only when its stored value is empty.
                spinnerGender.setVisibility(TextUtils.isEmpty(userDetails.getUser().getGender()) ? View.VISIBLE :
                        View.GONE);
                txtBday.setVisibility(TextUtils.isEmpty(userDetails.getUser().getDateOfBirth()) ? View.VISIBLE : View
                        .GONE);

                // Message choice: both values empty gives BOTH_GENDER_DOB_FOUND. Otherwise a
                // non-empty gender gives ONLY_GENDER_FOUND (for example, gender set and birthday
                // empty), and an empty gender gives ONLY_DOB_FOUND.
                mTextviewMessage.setText(
                        TextUtils.isEmpty(userDetails.getUser().getGender()) && TextUtils.isEmpty(userDetails.getUser
                                ().getDateOfBirth()) ? Utility.Message.BOTH_GENDER_DOB_FOUND.getMessage() :
                                !TextUtils.isEmpty(userDetails.getUser().getGender()) ? Utility.Message
                                        .ONLY_GENDER_FOUND.getMessage() : Utility.Message.ONLY_DOB_FOUND.getMessage());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            dismiss();
        }
    }

    private void setGenderData()
    {
        // HintSpinner shows a "Gender" hint over AppConstants.genderList. The callback stores the
        // selected item's text as selectedGender.
        final HintSpinner<String> spinner = new HintSpinner<>(spinnerGender,
                new HintAdapter<>(activity, R.layout.spinner_item, "Gender",
                        AppConstants.genderList),
                new HintSpinner.Callback<String>()
                {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition)
                    {

                        selectedGender = spinnerGender.getSelectedItem().toString();
                        Log.d(TAG, "position : " + position + "itemAtPosition : " + itemAtPosition);
                        Log.d(TAG, "spinnerGender.getSelectedItem() : " + spinnerGender.getSelectedItem().toString());
                    }
                });
        spinner.init();
    }

    private void setDateTimeField()
    {
        // A fixed US locale keeps the MM/dd/yyyy text the same whatever the device locale, and
        // this is the form sent to the server.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.YEAR, -13);
        newCalendar.add(Calendar.DATE, -1);

        // The cutoff is now minus 13 years. It caps the picker below and is checked again in
        // onDateSet.
        final Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.YEAR, -13);
        final Date currentDateToCheckWithEnteredDate = currentDate.getTime();

        datePickerDialog = new DatePickerDialog(activity, R.style.DialogTheme, new DatePickerDialog
                .OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Date enteredD = newDate.getTime();
                // A date after the cutoff, meaning a user younger than 13, gets a toast and leaves
                // the field unchanged.
                if (enteredD.after(currentDateToCheckWithEnteredDate))
                {
                    Utility.showToast(activity, "You must be of minimum 13 years old for using STYL.");
                }
                else
                {
                    txtBday.setText(dateFormatter.format(newDate.getTime()));
                }
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // setMaxDate takes epoch milliseconds, so the picker cannot move past the cutoff.
        datePickerDialog.getDatePicker().setMaxDate(currentDateToCheckWithEnteredDate.getTime());

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The listener is cleared along with the activity, so it has to be set again if the
        // fragment is attached anew.
        this.genderDobInputListener = null;
        this.activity = null;
    }

    public interface GenderDobInputListener
    {
        void profileUpdated();
    }

    public GenderDobInputListener getGenderDobInputListener()
    {
        return genderDobInputListener;
    }

    public void setGenderDobInputListener(GenderDobInputListener genderDobInputListener)
    {
        this.genderDobInputListener = genderDobInputListener;
    }
}
