/*
 * Shows a full-screen dialog of age-range checkboxes, pre-checks the ranges named in a
 * comma-separated string, and reports the confirmed choice back through a listener as a
 * comma-separated string. getSelectedPositions turns the saved names into indexes of
 * AppConstants.ageRanges. Those indexes are also used as child positions in items_layout, so the
 * layout's checkboxes must follow the array order, with "All" first. The check listeners keep the
 * "All" box and the other boxes in step, and they are detached while boxes are changed from code
 * so that one change does not set off a chain of callbacks.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.callbacks.AgeSelectionListenrer;

import java.util.ArrayList;

public class AgeRangeUtil {

    /**
     * Comma-separated range names such as "18-24,25-34". It must not be null, because
     * getSelectedPositions calls split on it.
     */
    private String previousSelections;
    private Activity activity;
    private AgeSelectionListenrer listenrer;
    /**
     * Each index here is also the child position of the matching checkbox in items_layout. Index 0
     * must be the "All" box, since the check listeners treat child 0 as that box.
     */
    private String[] ageRange = AppConstants.ageRanges;
    public static final String TAG = AgeRangeUtil.class.getSimpleName();

    public AgeRangeUtil(Activity activity, String previousSelections) {
        this.activity = activity;
        this.previousSelections = previousSelections;
    }

    public void showAgeRangeDialog() {
        final ArrayList<Integer> values = getSelectedPositions();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        final AlertDialog imageDialog = builder.create();
        // Window features must be requested before the dialog's content is installed, which here
        // happens at show().
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageDialog.setCancelable(true);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_age_range, null);
        final LinearLayout itemsLayout = (LinearLayout) dialogLayout.findViewById(R.id.items_layout);
        TextView textOk = (TextView) dialogLayout.findViewById(R.id.txtOk);
        TextView textCancel = (TextView) dialogLayout.findViewById(R.id.txtCancel);
        // Listeners are attached before the pre-check loop, so restoring saved choices runs the
        // same sync logic. A saved "All" (index 0) checks every other box, and saving all six
        // ranges without "All" ticks "All" once the last box is checked.
        setListenrerOnCheckChange(itemsLayout);
        for (int i = 0; i < values.size(); i++) {
            Log.i(TAG, values.get(i) + "");
            ((CheckBox) itemsLayout.getChildAt(values.get(i))).setChecked(true);
        }
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects checked positions in layout order. The loop stops once a checked box
                // reading "All" is found, so selecting everything yields just [0] and reports
                // "All".
                ArrayList<Integer> user_choice = new ArrayList<Integer>();
                for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                    if (((CheckBox) itemsLayout.getChildAt(i)).isChecked()) {
                        user_choice.add(i);
                        if (((CheckBox) itemsLayout.getChildAt(i)).getText().toString().equalsIgnoreCase("All"))
                            break;
                    }
                }
                // An empty choice only shows a toast: nothing is reported, but the dialog is still
                // dismissed below.
                if (user_choice.size() == 0) {
                    Utility.showToast(activity, "Please select atleast on value.");
                } else {
                    // With no listener set, the choice is dropped and the dialog simply closes.
                    if (listenrer != null) {
                        // Joins the chosen names with commas and no spaces, e.g. [2, 3] gives
                        // "18-24,25-34". This is the format getSelectedPositions parses, so the
                        // result can be passed back in as previousSelections.
                        StringBuilder strStringBuilder = new StringBuilder("");
                        for (int index = 0; index < user_choice.size(); index++) {
                            if (index == user_choice.size() - 1)
                                strStringBuilder.append(ageRange[user_choice.get(index)]);
                            else
                                strStringBuilder.append(ageRange[user_choice.get(index)]).append(",");
                        }
                        listenrer.onNewAgeSelection(strStringBuilder.toString());
                    }
                }
                imageDialog.dismiss();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });
        imageDialog.setView(dialogLayout);
        imageDialog.show();

    }

    public void setAgeSelectionListenrer(AgeSelectionListenrer listenrer) {
        this.listenrer = listenrer;
    }

    /**
     * Compares each comma-separated name with every entry of ageRange, ignoring case, so "all,55+"
     * gives [0, 6]. Unknown names are skipped. Spaces are not trimmed, so " 18-24" matches
     * nothing. A name given twice adds its index twice.
     */
    public ArrayList<Integer> getSelectedPositions() {
        final ArrayList<Integer> values = new ArrayList<Integer>();
        Log.i(TAG, previousSelections);
        String[] splits = previousSelections.split(",");
        for (int index = 0; index < splits.length; index++) {
            for (int index2 = 0; index2 < ageRange.length; index2++) {
                if (((ageRange[index2])).equalsIgnoreCase(splits[index])) {
                    values.add(index2);
                }
            }
        }
        return values;
    }

    /**
     * Installs the sync listener on one box. The "All" box, recognised by its text, copies its new
     * state onto every other box; any other box instead recomputes whether "All" should be ticked.
     */
    private void setCheckChangeListenrer(final CheckBox cb, final LinearLayout linearLayout) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cb.getText().toString().equalsIgnoreCase("all")) {
                    // Listeners are stripped first so that checkAll and uncheckAll do not fire
                    // this callback again for each box. They are reattached afterwards.
                    removeAllCheckListenrer(linearLayout);
                    if (b) {
                        checkAll(linearLayout);
                    } else {
                        uncheckAll(linearLayout);
                    }
                    setListenrerOnCheckChange(linearLayout);
                } else {
                    // keep the "All" box in sync with the other boxes
                    CheckBox allItem = (CheckBox) linearLayout.getChildAt(0);
                    // The listener is detached while "All" is updated so that its own branch does
                    // not run. Otherwise unchecking one range would clear "All", and uncheckAll
                    // would then clear every box.
                    allItem.setOnCheckedChangeListener(null);
                    allItem.setChecked(checkAllSelected(linearLayout));
                    setCheckChangeListenrer(allItem, linearLayout);
                }
            }
        });
    }

    private void checkAll(LinearLayout linearLayout) {
        // Starts at 1 to leave the "All" box alone. The listeners removed here are restored by the
        // caller's setListenrerOnCheckChange.
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(true);
        }
    }

    private void uncheckAll(LinearLayout linearLayout) {
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
        }
    }

    private void removeAllCheckListenrer(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ((CheckBox) linearLayout.getChildAt(i)).setOnCheckedChangeListener(null);
        }
    }

    /**
     * Replaces the listener on every child, so every child of the container must be a CheckBox or
     * the cast fails.
     */
    private void setListenrerOnCheckChange(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            setCheckChangeListenrer((CheckBox) linearLayout.getChildAt(i), linearLayout);
        }

    }

    /**
     * Returns true when every box from position 1 onward is checked. Position 0 is ignored, so a
     * container holding only the "All" box returns true.
     */
    private boolean checkAllSelected(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
            if (i != 0 && !checkBox.isChecked())
                return false;
        }
        return true;
    }
}
