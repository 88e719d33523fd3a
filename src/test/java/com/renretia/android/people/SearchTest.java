package com.renretia.android.people;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.IamFollowingFragment;
import com.renretia.android.fragment.UserSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J28: searching users from the header's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void search(HomeActivity home, String text) {
        home.findViewById(R.id.search_btn).performClick();
        EditText box = (EditText) home.findViewById(R.id.editText_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromTheDiscoverHeader() throws Exception {
        Others.me("Sam Seeker", "sam.seeker@example.com");
        Others.seed("Quentin Quarry", "quentin.quarry@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Others.menu(home, 4);
        search(home, "quarry");
        Jobs.waitFor("the results", () -> Others.shown(home) instanceof UserSearchFragment);
        Jobs.settle(300);
        assertNotNull(Others.inRow((ViewGroup) home.findViewById(R.id.mypost_list), R.id.txt_user_name, "Quentin Quarry", R.id.image_user));

        home.onBackPressed();
        Jobs.settle(300);
        assertTrue(Others.shown(home) instanceof IamFollowingFragment);
        search(home, "nobody-such");
        Jobs.waitFor("the toast", () -> "No Record found!".equals(Others.toast()));
    }
}
