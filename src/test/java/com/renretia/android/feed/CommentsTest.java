/*
 * Tests the comment screen against the backend: paging, posting, replying, deleting, opening from
 * a message or a push notification, and reporting posts and comments. Data is seeded through
 * User.api and Server.post, and the feed comes from FeedTest.home. Each CommentScreenActivity is
 * built from the intent that the feed or Home started. openComments, row and send drive the
 * thread, while report and submit drive the report screen. Results are checked on screen and
 * through backend reads.
 */
package com.renretia.android.feed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ReportAbuseActivity;
import com.renretia.android.app.StylApplication;
import com.renretia.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** The comment screen opened from the comment bar of the post shown in the feed, once its thread is listed. */
    static CommentScreenActivity openComments(HomeActivity home, int comments) {
        home.findViewById(R.id.layout_post_cmnt).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The started intent is only recorded, so the activity is built from it. The wait lasts
        // until the list shows exactly the expected number of top-level comments.
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, intent).setup().get();
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter().getGroupCount() == comments);
        return screen;
    }

    static ExpandableListView list(CommentScreenActivity screen) {
        return screen.findViewById(R.id.comment_list);
    }

    /** The row the list shows for a comment. */
    static View row(CommentScreenActivity screen, int comment) {
        // Passing a null convertView asks the adapter for a new row view instead of a recycled
        // one. Rows run oldest first, so after "Load more" row 0 is "Warm 1".
        return list(screen).getExpandableListAdapter().getGroupView(comment, true, null, list(screen));
    }

    static void send(CommentScreenActivity screen, String text) {
        EditText edit = screen.findViewById(R.id.edtComment);
        // append keeps text already in the box, such as the "@Coat Guest " that the reply button
        // leaves, so the reply body follows the tag.
        edit.append(text);
        screen.findViewById(R.id.imgBttnCommentSend).performClick();
    }

    @Test
    public void commentsRepliesAndDeletes() throws Exception {
        User owner = User.me("Coat Owner", "comments-owner@example.com");
        int post = Server.post(owner, "Rate my coat", "Zara").getInt("id");
        User guest = User.seed("Coat Guest", "comments-guest@example.com");
        for (int i = 1; i <= 11; i++) {
            guest.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Warm " + i + "\"}}");
        }
        ActivityController<HomeActivity> home = FeedTest.home();
        assertEquals("11", FeedTest.panel(home.get(), R.id.textview_post_cmnt));
        CommentScreenActivity screen = openComments(home.get(), 10);
        screen.findViewById(R.id.txtLoadMore).performClick();
        Jobs.waitFor("the older comments", () -> list(screen).getExpandableListAdapter().getGroupCount() == 11);
        assertEquals("Warm 1", ((TextView) row(screen, 0).findViewById(R.id.captionTxt)).getText().toString());

        send(screen, "Thanks all");
        Jobs.waitFor("my comment", () -> list(screen).getExpandableListAdapter().getGroupCount() == 12);
        row(screen, 0).findViewById(R.id.imgReply).performClick();
        assertEquals("@Coat Guest ", ((EditText) screen.findViewById(R.id.edtComment)).getText().toString());
        send(screen, "glad you like it");
        Jobs.waitFor("my reply", () -> list(screen).getExpandableListAdapter().getChildrenCount(0) == 1);
        // comment_count 12 is 11 guest comments plus "Thanks all". The reply is not counted, since
        // 13 would be expected if it were.
        JSONObject thread = new JSONObject(owner.api("GET", "comments/with_reply?post_id=" + post + "&page=2", null));
        assertEquals("glad you like it", thread.getJSONArray("comments").getJSONObject(1).getJSONArray("replies").getJSONObject(0).getString("body"));
        assertEquals(12, thread.getInt("comment_count"));

        row(screen, 0).findViewById(R.id.imgAction).performClick();
        Jobs.confirm();
        Jobs.waitFor("the guest's comment deleted", () -> list(screen).getExpandableListAdapter().getGroupCount() == 11);
        // After the guest's comment is gone, the owner's "Thanks all" is the last of 11 rows, at
        // index 10.
        row(screen, 10).findViewById(R.id.imgAction).performClick();
        Jobs.confirm();
        Jobs.waitFor("my comment deleted", () -> list(screen).getExpandableListAdapter().getGroupCount() == 10);
        assertEquals(10, new JSONObject(owner.api("GET", "comments/with_reply?post_id=" + post, null)).getInt("comment_count"));

        screen.finish();
        // Pausing and resuming Home after the comment screen closes, and selecting the first post
        // again, lets the feed show the new count.
        home.pause().resume();
        FeedTest.flow(home.get()).setSelection(0);
        Jobs.waitFor("the count in the feed", () -> "10".equals(FeedTest.panel(home.get(), R.id.textview_post_cmnt)));
    }

    @Test
    public void openedFromAMessageMarksItRead() throws Exception {
        User owner = User.me("Inbox Owner", "inbox-owner@example.com");
        int post = Server.post(owner, "Inbox look", "Zara").getInt("id");
        User guest = User.seed("Inbox Guest", "inbox-guest@example.com");
        guest.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Nice!\"}}");
        HomeActivity home = FeedTest.home().get();
        // The menu index leads to the profile, whose message button opens the message list.
        // Clicking the first message starts the comment screen, and the guest's comment must then
        // count as opened.
        Jobs.menu(home, 7); // the menu row My Profile
        Jobs.waitFor("the profile", () -> home.findViewById(R.id.imgBttnMessage_in) != null);
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.waitFor("the messages", () -> home.findViewById(R.id.list) instanceof ListView && ((ListView) home.findViewById(R.id.list)).getCount() > 0);
        ListView messages = home.findViewById(R.id.list);
        messages.performItemClick(null, 0, 0);
        Jobs.waitFor("the comment screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the message read", () -> unread(owner) == 0);
        // The adapter is checked for null first, because the list can exist before its adapter is
        // set.
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter() != null
                && list(screen).getExpandableListAdapter().getGroupCount() == 1);
    }

    /**
     * Counts messages whose is_opened is false. Any failure is rethrown as an unchecked
     * IllegalStateException, so callers, the waitFor condition among them, declare nothing.
     */
    private static int unread(User login) {
        try {
            JSONArray messages = new JSONObject(login.api("GET", "messages/all_messages", null)).getJSONArray("messages");
            int unread = 0;
            for (int i = 0; i < messages.length(); i++) {
                unread += messages.getJSONObject(i).getBoolean("is_opened") ? 0 : 1;
            }
            return unread;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aReplyNotificationOpensTheThreadAtTheReply() throws Exception {
        // A reply tagging "me" under my comment, then a plain comment, lead to exactly one push
        // for "thread-device". Its notification opens Home, which starts the comment screen with
        // two comments listed.
        User author = User.seed("Thread Author", "thread-author@example.com");
        int post = Server.post(author, "Thread look", "Zara").getInt("id");
        User me = User.seed("Thread Me", "thread-me@example.com");
        int mine = new JSONObject(me.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Mine\"}}"))
                .getJSONObject("comment").getInt("id");
        Utility.saveUserProfileDetailsInToPreference(Jobs.loginOnDevice("thread-me@example.com", "password1", "thread-device"));
        author.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"parent_id\":" + mine
                + ",\"tagged_id\":" + me.id + ",\"message_type\":3,\"body\":\"Thanks\"}}");
        author.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Later\"}}");
        StylApplication.setmCurrentActivity(null); // no screen of the app in front
        assertEquals(1, Jobs.deliverPushes("thread-device"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent, and its saved intent is the intent
        // used to build Home.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        Jobs.waitFor("the comment screen", () -> shadowOf(home).peekNextStartedActivity() != null
                && shadowOf(home).peekNextStartedActivity().getComponent().getClassName().equals(CommentScreenActivity.class.getName()));
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter().getGroupCount() == 2);
        Jobs.settle(300);
        // The selection must be the packed position of child 0 in group 0, which is the reply
        // under the first comment.
        assertEquals(ExpandableListView.getPackedPositionForChild(0, 0), list(screen).getSelectedPosition());
    }

    /** Answers Yes to "Report this ...?" and opens the report screen the app starts. */
    static ReportAbuseActivity report(Activity from) {
        Jobs.confirm();
        return Jobs.open(ReportAbuseActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /**
     * A null reason checks child 0 and leaves the text empty; any other value checks child 3 and
     * types it in. For example, submit(screen, "") checks child 3 with no text and is refused,
     * while submit(screen, null) goes through.
     */
    static void submit(ReportAbuseActivity screen, String reason) {
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radio_group_reason)).getChildAt(reason == null ? 0 : 3)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edtAbuseReason)).setText(reason == null ? "" : reason);
        screen.findViewById(R.id.bttnSubmitReport).performClick();
    }

    @Test
    public void reportsAPostAndAComment() throws Exception {
        User author = User.seed("Rep Author", "report-author@example.com");
        int post = Server.post(author, "Report me", "Zara").getInt("id");
        author.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Rude words\"}}");
        User viewer = User.me("Rep Viewer", "report-viewer@example.com");
        HomeActivity home = FeedTest.home().get();

        // The flow's selected view is the post row on screen, which holds its report button.
        FeedTest.flow(home).getSelectedView().findViewById(R.id.imgReportAbuse).performClick();
        ReportAbuseActivity screen = report(home);
        // The report screen opens with the spam reason already checked.
        assertEquals(R.id.radio_reason_spam, ((RadioGroup) screen.findViewById(R.id.radio_group_reason)).getCheckedRadioButtonId());
        submit(screen, "");
        assertEquals("Please say why you report this post.", Jobs.toast());
        submit(screen, null);
        Jobs.waitFor("the post reported", screen::isFinishing);
        assertEquals("Thank you for reporting. We will review this post.", Jobs.toast());

        CommentScreenActivity comments = openComments(home, 1);
        row(comments, 0).findViewById(R.id.imgAction).performClick();
        ReportAbuseActivity commentReport = report(comments);
        submit(commentReport, "Insults");
        Jobs.waitFor("the comment reported", commentReport::isFinishing);
        assertEquals("Thank you for reporting. We will review this comment.", Jobs.toast());
        assertEquals("You have already reported this post.", new JSONObject(viewer.api("POST", "report_posts",
                "{\"post_id\":" + post + ",\"reason\":\"Spam\"}")).getJSONObject("errors").getJSONArray("post").getString(0));
    }

    @Test
    public void reportOfAPostOrCommentDeletedMeanwhileMarksItDeleted() throws Exception {
        User author = User.seed("Gone Author", "gone-author@example.com");
        int post = Server.post(author, "Soon gone", "Zara").getInt("id");
        int comment = new JSONObject(author.api("POST", "comments", "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Gone too\"}}"))
                .getJSONObject("comment").getInt("id");
        Jobs.login("Gone Viewer", "gone-viewer@example.com");
        ActivityController<HomeActivity> home = FeedTest.home();
        CommentScreenActivity comments = openComments(home.get(), 1);
        row(comments, 0).findViewById(R.id.imgAction).performClick();
        ReportAbuseActivity commentReport = report(comments);
        author.api("DELETE", "comments/" + comment, null);
        submit(commentReport, null);
        Jobs.waitFor("the comment marked deleted", () -> StylApplication.getInstance().isCommentDeleted(comment));
        assertEquals(0, StylApplication.getInstance().getIdCommentCountMapping(post));

        FeedTest.flow(home.get()).getSelectedView().findViewById(R.id.imgReportAbuse).performClick();
        ReportAbuseActivity postReport = report(home.get());
        author.api("DELETE", "posts/" + post, null);
        submit(postReport, null);
        Jobs.waitFor("the post marked deleted", postReport::isFinishing);
        assertEquals("This post has been deleted.", Jobs.toast());
        home.get().findViewById(R.id.layout_post_cmnt).performClick();
        assertTrue(Robolectric.buildActivity(CommentScreenActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get().isFinishing());
        home.pause().resume();
        // The wait ends once the feed is empty or its first caption is no longer the deleted
        // post's.
        Jobs.waitFor("the post gone from the feed", () -> FeedTest.flow(home.get()).getCount() == 0 || !"Soon gone".equals(FeedTest.caption(home.get(), 0)));
    }
}
