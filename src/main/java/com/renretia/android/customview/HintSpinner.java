package com.renretia.android.customview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.renretia.android.adapter.HintAdapter;

/**
 * Makes a Spinner show its HintAdapter's hint until a choice is made; the Callback hears each
 * choice, never the hint.
 */
public class HintSpinner<T> {

    public interface Callback<T> {
        void onItemSelected(int position, T itemAtPosition);
    }

    private final Spinner spinner;
    private final HintAdapter<T> adapter;
    private final Callback<T> callback;

    public HintSpinner(Spinner spinner, HintAdapter<T> adapter, Callback<T> callback) {
        this.spinner = spinner;
        this.adapter = adapter;
        this.callback = callback;
    }

    /** Sets the adapter and the selection listener on the spinner and shows the hint. */
    public void init() {
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != adapter.getHintPosition()) {
                    callback.onItemSelected(position, adapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectHint();
    }

    public void selectHint() {
        spinner.setSelection(adapter.getHintPosition());
    }
}
