/*
 * Tests the signed-in user's own posts grid on the profile. It creates eleven private posts
 * through the API and checks that the grid loads them in two pages, with the second page fetched
 * when the outer scroll view reaches its end. It then deletes the newest post from the grid and
 * checks both the post counter and the server's list. Finally it opens a post and expects
 * DemographicFragment.
 */
package com.renretia.android.people;

import android.support.v7.widget.RecyclerView;
import android.widget.ScrollView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.DemographicFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A user's posts grid on the profile, paged. */
@RunWith(RobolectricTestRunner.class)
public class PostsGridTest {

    @Test
    public void ownGridPagesDeletesAndOpensPosts() throws Exception {
        User me = User.me("Gina Grid", "gina.grid@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Keeps the id of the last post created, which the later delete is expected to remove.
        int newest = 0;
        for (int i = 0; i < 11; i++) {
            newest = me.post("&post[caption]=look" + i + "&post[is_private]=true").getInt("id");
        }
        Jobs.menu(home, 7);
        Others.profileLoaded(home);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.list);
        // The adapter counts one more item than there are posts, so a first page of 10 posts shows
        // 11 items.
        Jobs.waitFor("page 1", () -> grid.getAdapter().getItemCount() == 10 + 1);
        // Scrolled to the end; a drawn frame reports the scroll to the tree's listeners.
        ScrollView scroll = (ScrollView) home.findViewById(R.id.parent_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // This ViewTreeObserver method is not public API, so it is called through reflection to
        // fire the scroll listeners that load the next page.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The eleventh post arrives in the second page, so the count goes from 11 to 12.
        Jobs.waitFor("page 2", () -> grid.getAdapter().getItemCount() == 11 + 1);

        // The first cell holds the newest post, which the assertions below expect to be gone.
        grid.getChildAt(0).findViewById(R.id.img_delete_post).performClick();
        Jobs.confirm();
        // The post counter text starts with the count, so after the delete it begins with "10\n".
        Jobs.waitFor("the delete", () -> Jobs.text(home, R.id.txtPost).startsWith("10\n"));
        JSONObject left = new JSONObject(me.api("GET", "posts/" + me.id + "/user_posts", null));
        assertEquals(10, left.getJSONArray("posts").length());
        // The trailing comma stops a partial match: with newest = 11, an id of 110 would also
        // contain "\"id\":11" but not "\"id\":11,".
        assertFalse(left.toString().contains("\"id\":" + newest + ","));

        grid.getChildAt(0).findViewById(R.id.image_column1).performClick();
        Jobs.waitFor("the post", () -> Jobs.shown(home) instanceof DemographicFragment);
    }
}
