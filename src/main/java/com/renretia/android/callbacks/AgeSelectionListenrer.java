package com.renretia.android.callbacks;

/**
 * Receives the age ranges chosen in the age-range dialog.
 */
public interface AgeSelectionListenrer {
    void onNewAgeSelection(String ageRange);
}
