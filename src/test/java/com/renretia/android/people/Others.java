package com.renretia.android.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.fragment.UserSearchFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The people tests' support: users acting through the backend stand-in's API as their own app
 * would, and finding things on the screens of the app under test.
 */
final class Others {
    final int id;
    final String name, token;

    private Others(String loginJson) throws Exception {
        JSONObject login = new JSONObject(loginJson);
        token = login.getString("auth_token");
        id = login.getJSONObject("user").getInt("id");
        name = login.getJSONObject("user").getString("name");
    }

    /** The user signed in to the app under test. */
    static Others me(String name, String email) throws Exception {
        return new Others(Jobs.login(name, email));
    }

    static Others seed(String name, String email) throws Exception {
        return new Others(Backend.seedUser(name, email, "password1"));
    }

    /** One form-encoded request as this user; returns the answer's body. */
    String api(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api/v2/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("auth_token", token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

    /** Posts a solo look; a private one, unless the account is private, so no other test's feed shows it. */
    int post(String caption, boolean isPrivate) throws Exception {
        return new JSONObject(api("POST", "posts", "post[caption]=" + caption + "&post[post_type]=0&post[is_private]=" + isPrivate
                + "&item_images[0][brand]=Acme")).getJSONObject("post").getInt("id");
    }

    /** Opens a row of HomeActivity's side menu (its index, as BaseActivity.MenuItems). */
    static void menu(Activity home, int index) {
        ((LinearLayout) home.findViewById(R.id.home_menu_items)).getChildAt(index).performClick();
        Jobs.settle(300);
    }

    /** Finds a user with the Discover screen's header search and taps the result's picture. */
    static void openProfile(Activity home, String name) {
        menu(home, 4);
        home.findViewById(R.id.search_btn).performClick();
        EditText box = (EditText) home.findViewById(R.id.editText_search);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Jobs.waitFor("the search", () -> shown(home) instanceof UserSearchFragment && shown(home).getView() != null);
        Jobs.settle(200);
        inRow((ViewGroup) home.findViewById(R.id.mypost_list), R.id.txt_user_name, name, R.id.image_user).performClick();
        profileLoaded(home);
    }

    /** Waits until the profile shown has its counts and has run its opening animation. */
    static void profileLoaded(Activity home) {
        Jobs.waitFor("the profile", () -> shown(home) instanceof MyProfileFragment && home.findViewById(R.id.txtPost) != null
                && text(home, R.id.txtPost).contains("\n"));
        Jobs.settle(1500);
    }

    static Fragment shown(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The text of the app's latest (custom view) toast. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Answers the confirmation dialog shown last with its OK button. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
