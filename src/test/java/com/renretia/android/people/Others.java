package com.renretia.android.people;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.fragment.UserSearchFragment;

import static org.robolectric.Shadows.shadowOf;

/** The people tests' support: finding people and things on the screens of the app under test. */
final class Others {

    private Others() {
    }

    /** Finds a user with the Discover screen's header search and taps the result's picture. */
    static void openProfile(Activity home, String name) {
        Jobs.menu(home, 4);
        search(home, name);
        Jobs.waitFor("the search", () -> Jobs.shown(home) instanceof UserSearchFragment && Jobs.shown(home).getView() != null);
        Jobs.settle(200);
        inRow((ViewGroup) home.findViewById(R.id.mypost_list), R.id.txt_user_name, name, R.id.image_user).performClick();
        profileLoaded(home);
    }

    /** Searches users with the header's search box. */
    static void search(Activity home, String text) {
        home.findViewById(R.id.search_btn).performClick();
        EditText box = (EditText) home.findViewById(R.id.editText_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the profile shown has its counts and has run its opening animation. */
    static void profileLoaded(Activity home) {
        Jobs.waitFor("the profile", () -> Jobs.shown(home) instanceof MyProfileFragment && home.findViewById(R.id.txtPost) != null
                && Jobs.text(home, R.id.txtPost).contains("\n"));
        Jobs.settle(1500);
    }

    /** The drawable resource an ImageView shows. */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The view of the given id in the list row whose text view nameId shows text, or null. */
    static View inRow(ViewGroup list, int nameId, String text, int id) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(nameId);
            if (name instanceof TextView && text.equals(((TextView) name).getText().toString())) {
                return row.findViewById(id);
            }
        }
        return null;
    }
}
