/*
 * Robolectric tests of the inner circle screen, opened as menu entry 2. They cover its grid of
 * candidates, the circle itself, and the management tabs that a tap on the circle's centre opens.
 * Each test builds circle and follow state by calling the server as the different users involved,
 * then acts on the screen and checks the server's lists afterwards. tapCentre returns the list_top
 * list, which every management tab fills. tapInRow and waitGone then work on that same list, so
 * tapCentre has to run before any tab is clicked.
 */
package com.renretia.android.people;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.NewUserInnerCircleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inner circle from the menu: candidates, the circle, and the management tabs. */
@RunWith(RobolectricTestRunner.class)
public class InnerCircleTest {

    /** Opens the management tabs with a tap on the centre of the circle shown. */
    private static ViewGroup tapCentre(HomeActivity home) {
        // When the full circle is not shown, the disabled circle layout is tapped instead.
        View full = home.findViewById(R.id.main_circle_layout);
        View circle = full.isShown() ? full : home.findViewById(R.id.disable_main_circle_layout);
        // The centre is computed from the view's size, so the tap waits for layout. Before layout
        // the width is 0, and the tap would land at (0, 0).
        Jobs.waitFor("the circle", () -> circle.getWidth() > 0);
        // For example, a circle 400 wide and 300 high is tapped at (200, 150).
        float x = circle.getWidth() / 2f, y = circle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap is sent as raw touch events, a down and an up at the same point 50 ms apart,
        // dispatched straight to the circle view instead of through performClick.
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Jobs.waitFor("the tabs", () -> Jobs.shown(home) instanceof NewUserInnerCircleFragment);
        // All the management tabs show their rows in list_top, so the callers keep this one
        // ViewGroup across tab switches.
        return (ViewGroup) home.findViewById(R.id.list_top);
    }

    private static void tapInRow(ViewGroup list, String name, int id) {
        // Tabs load their rows asynchronously, so the row is awaited before its button is clicked.
        Jobs.waitFor(name + "'s row", () -> Others.inRow(list, R.id.txtName, name, id) != null);
        Others.inRow(list, R.id.txtName, name, id).performClick();
    }

    private static void waitGone(ViewGroup list, String name) {
        // The wait also passes when the whole list is hidden. Passing txtName as the target id
        // makes any row that shows the name count as still present.
        Jobs.waitFor(name + " leaving the list", () -> !list.isShown() || Others.inRow(list, R.id.txtName, name, R.id.txtName) == null);
    }

    @Test
    public void addFriendsAndRemoveOneFromTheCircle() throws Exception {
        User me = User.me("Ivy Inner", "ivy.inner@example.com");
        User ann = User.seed("Ann Anchor", "ann.anchor@example.com");
        User bob = User.seed("Bob Buddy", "bob.buddy@example.com");
        for (String name : new String[] {"Cal Cousin", "Dot Dear"}) {
            me.api("POST", "users/" + User.seed(name, name.replace(' ', '.').toLowerCase() + "@example.com").id + "/follow", "");
        }
        // Ann is followed and Bob follows back, so both appear among the candidates.
        me.api("POST", "users/" + ann.id + "/follow", "");
        bob.api("POST", "users/" + me.id + "/follow", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.menu(home, 2);
        GridView grid = home.findViewById(R.id.innercircle_list);
        // The candidates are listed below the circle's header: the grid is scrolled to its end as a
        // finger does. Bob, the fourth, stands alone in the last row, and that row shows whole.
        Jobs.waitFor("the candidates", () -> {
            // The loop scrolls by a quarter of the grid's height each time and stops when the grid
            // cannot scroll further down. The cap of 50 steps keeps the loop bounded.
            for (int i = 0; i < 50 && grid.canScrollList(1); i++) {
                grid.scrollListBy(grid.getHeight() / 4);
            }
            return Others.inRow(grid, R.id.txt_user_name, ann.name, R.id.img_follow_status) != null
                    && Others.inRow(grid, R.id.txt_user_name, bob.name, R.id.img_follow_status) != null;
        });
        View bobsCell = Others.inRow(grid, R.id.txt_user_name, bob.name, R.id.img_follow_status);
        // The loop climbs from Bob's icon to the cell that is a direct child of the grid, so the
        // check covers the whole cell and not just the icon.
        while (bobsCell.getParent() != grid) {
            bobsCell = (View) bobsCell.getParent();
        }
        assertTrue(bobsCell.getTop() >= 0 && bobsCell.getBottom() <= grid.getHeight());
        // Tapping Ann's icon sends an inner circle request. The icon turns to ic_send_heart, and
        // the server lists her among the requested friends.
        Others.inRow(grid, R.id.txt_user_name, ann.name, R.id.img_follow_status).performClick();
        Jobs.waitFor("the request", () -> Others.image(Others.inRow(grid, R.id.txt_user_name, ann.name, R.id.img_follow_status)) == R.drawable.ic_send_heart);
        assertTrue(me.api("GET", "inner_circles/requested_inner_circle_friends", null).contains(ann.name));

        // Ann accepts from her side. Reopening the menu entry reloads the circle, whose centre
        // text ends with the count, here 1.
        ann.api("POST", "inner_circles/" + me.id + "/add_to_circle", "");
        Jobs.menu(home, 2);
        Jobs.waitFor("the circle", () -> ((TextView) home.findViewById(R.id.center_text)).getText().toString().endsWith("\n1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_user_1).getVisibility());
        // Ann is removed from the circle through the management tab, with a confirmation, after
        // which the server's circle list is empty.
        ViewGroup list = tapCentre(home);
        tapInRow(list, ann.name, R.id.remove_user);
        Jobs.confirm();
        waitGone(list, ann.name);
        assertEquals("{\"users\":[]}", me.api("GET", "inner_circles/inner_circle_friend_list", null));
    }

    @Test
    public void requestTabsAndTheBadge() throws Exception {
        User me = User.me("Una Tabs", "una.tabs@example.com");
        User bob = User.seed("Bo Asked", "bo.asked@example.com");
        User cara = User.seed("Cara Circle", "cara.circle@example.com");
        User dan = User.seed("Dan Circle", "dan.circle@example.com");
        // After setup, bob holds a request from the signed-in user, and dan has asked and been
        // added to the circle, so each tab has one row.
        me.api("POST", "inner_circles", "friend_id=" + bob.id);
        dan.api("POST", "inner_circles", "friend_id=" + me.id);
        me.api("POST", "inner_circles/" + dan.id + "/add_to_circle", "");
        // The app's device from here on: pushes reach it.
        Jobs.loginOnDevice("una.tabs@example.com", "password1", "una-device");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cara's request is made after the activity exists, so it only reaches the screen through
        // the delivered push.
        cara.api("POST", "inner_circles", "friend_id=" + me.id);
        Jobs.deliverPushes("una-device");
        Jobs.settle(300);
        // The badge sits on the third menu item, index 2, the same index that Jobs.menu uses to
        // open the inner circle. It counts Cara's one request.
        View badge = ((LinearLayout) home.findViewById(R.id.home_menu_items)).getChildAt(2).findViewById(R.id.sale_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());

        Jobs.menu(home, 2);
        ViewGroup list = tapCentre(home);
        home.findViewById(R.id.tv_tab_friend_request).performClick();
        // Accepting Cara on the requests tab puts each user in the other's circle and clears the
        // badge.
        tapInRow(list, cara.name, R.id.iv_accept_req);
        waitGone(list, cara.name);
        assertTrue(cara.api("GET", "inner_circles/inner_circle_friend_list", null).contains(me.name));
        assertEquals(View.GONE, badge.getVisibility());

        home.findViewById(R.id.tv_tab_friend_inner_circle).performClick();
        // Removing Dan from the circle tab needs a confirmation. Afterwards Dan's own circle list
        // is empty too.
        tapInRow(list, dan.name, R.id.remove_user);
        Jobs.confirm();
        waitGone(list, dan.name);
        assertEquals("{\"users\":[]}", dan.api("GET", "inner_circles/inner_circle_friend_list", null));

        home.findViewById(R.id.tv_tab_my_request).performClick();
        // On the tab of the signed-in user's own requests, the same remove button withdraws the
        // request to Bob.
        tapInRow(list, bob.name, R.id.remove_user);
        Jobs.confirm();
        waitGone(list, bob.name);
        assertEquals("{\"users\":[]}", me.api("GET", "inner_circles/requested_inner_circle_friends", null));
    }

    /** The cached pages of "requests to me" were parsed as another tab's and dropped. */
    @Test
    public void requestsToMeShowFromTheCacheOffline() throws Exception {
        User me = User.me("Otto Offline", "otto.offline@example.com");
        User dee = User.seed("Dee Dialer", "dee.dialer@example.com");
        dee.api("POST", "inner_circles", "friend_id=" + me.id);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.menu(home, 2);
        ViewGroup list = tapCentre(home);
        home.findViewById(R.id.tv_tab_friend_request).performClick();
        // The requests tab is loaded once while online, so its pages are cached.
        Jobs.waitFor("requests to me", () -> Others.inRow(list, R.id.txtName, dee.name, R.id.txtName) != null);
        home.findViewById(R.id.tv_tab_my_inner_circle).performClick();
        Jobs.settle(500);
        // Clearing the active network info makes the app see no connection, so the next load of
        // the tab has only the cache to use.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tv_tab_friend_request).performClick();
        Jobs.settle(300);
        // The list must still be shown and still hold Dee's request read from the cache.
        assertTrue(list.isShown());
        assertNotNull(Others.inRow(list, R.id.txtName, dee.name, R.id.txtName));
    }
}
