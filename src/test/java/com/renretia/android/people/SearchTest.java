/*
 * Tests the user search in the home header. A query matching a seeded user shows
 * UserSearchFragment with that user's row, and going back returns to IamFollowingFragment. A blank
 * query is refused at once with a toast, while a query with no match is answered by a toast after
 * the server replies.
 */
package com.renretia.android.people;

import android.view.ViewGroup;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.IamFollowingFragment;
import com.renretia.android.fragment.UserSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Searching users from the header's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFromTheDiscoverHeader() throws Exception {
        User.me("Sam Seeker", "sam.seeker@example.com");
        User.seed("Quentin Quarry", "quentin.quarry@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The search starts from the screen reached through this menu entry, which back returns to
        // later.
        Jobs.menu(home, 4);
        Others.search(home, "quarry");
        Jobs.waitFor("the results", () -> Jobs.shown(home) instanceof UserSearchFragment);
        // Lets the result list lay out its rows before they are searched.
        Jobs.settle(300);
        // The row is matched by the name text and must also hold the user's image view.
        assertNotNull(Others.inRow((ViewGroup) home.findViewById(R.id.mypost_list), R.id.txt_user_name, "Quentin Quarry", R.id.image_user));

        home.onBackPressed();
        Jobs.settle(300);
        assertTrue(Jobs.shown(home) instanceof IamFollowingFragment);
        // A blank query gets its toast straight away, so there is no wait before the check.
        Others.search(home, " ");
        assertEquals("Please provide username to search.", Jobs.toast());
        Others.search(home, "nobody-such");
        // An unmatched query only gets its toast once the server has answered, hence the wait.
        Jobs.waitFor("the toast", () -> "No Record found!".equals(Jobs.toast()));
    }
}
