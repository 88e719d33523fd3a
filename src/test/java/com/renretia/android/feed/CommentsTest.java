package com.renretia.android.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renretia.android.Jobs;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** The comment screen opened from the comment bar of the post shown in the feed, once its thread is listed. */
    static CommentScreenActivity openComments(HomeActivity home, int comments) {
        home.findViewById(R.id.layout_post_cmnt).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, intent).setup().get();
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter().getGroupCount() == comments);
        return screen;
    }

    static ExpandableListView list(CommentScreenActivity screen) {
        return screen.findViewById(R.id.comment_list);
    }

    /** The row the list shows for a comment. */
    static View row(CommentScreenActivity screen, int comment) {
        return list(screen).getExpandableListAdapter().getGroupView(comment, true, null, list(screen));
    }

    static void send(CommentScreenActivity screen, String text) {
        EditText edit = screen.findViewById(R.id.edtComment);
        edit.append(text);
        screen.findViewById(R.id.imgBttnCommentSend).performClick();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentsRepliesAndDeletes() throws Exception {
        String owner = Jobs.login("Coat Owner", "comments-owner@example.com");
        int post = Server.post(owner, "Rate my coat", "Zara").getInt("id");
        String guest = Backend.seedUser("Coat Guest", "comments-guest@example.com", "password1");
        for (int i = 1; i <= 11; i++) {
            Server.call("POST", "comments", guest, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Warm " + i + "\"}}");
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
        JSONObject thread = Server.call("GET", "comments/with_reply?post_id=" + post + "&page=2", owner, null);
        assertEquals("glad you like it", thread.getJSONArray("comments").getJSONObject(1).getJSONArray("replies").getJSONObject(0).getString("body"));
        assertEquals(12, thread.getInt("comment_count"));

        row(screen, 0).findViewById(R.id.imgAction).performClick();
        confirm();
        Jobs.waitFor("the guest's comment deleted", () -> list(screen).getExpandableListAdapter().getGroupCount() == 11);
        row(screen, 10).findViewById(R.id.imgAction).performClick();
        confirm();
        Jobs.waitFor("my comment deleted", () -> list(screen).getExpandableListAdapter().getGroupCount() == 10);
        assertEquals(10, Server.call("GET", "comments/with_reply?post_id=" + post, owner, null).getInt("comment_count"));

        screen.finish();
        home.pause().resume();
        FeedTest.flow(home.get()).setSelection(0);
        Jobs.waitFor("the count in the feed", () -> "10".equals(FeedTest.panel(home.get(), R.id.textview_post_cmnt)));
    }

    @Test
    public void openedFromAMessageMarksItRead() throws Exception {
        String owner = Jobs.login("Inbox Owner", "inbox-owner@example.com");
        int post = Server.post(owner, "Inbox look", "Zara").getInt("id");
        String guest = Backend.seedUser("Inbox Guest", "inbox-guest@example.com", "password1");
        Server.call("POST", "comments", guest, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Nice!\"}}");
        HomeActivity home = FeedTest.home().get();
        ((ViewGroup) home.findViewById(R.id.home_menu_items)).getChildAt(7).performClick(); // the menu row My Profile
        Jobs.waitFor("the profile", () -> home.findViewById(R.id.imgBttnMessage_in) != null);
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.waitFor("the messages", () -> home.findViewById(R.id.list) instanceof ListView && ((ListView) home.findViewById(R.id.list)).getCount() > 0);
        ListView messages = home.findViewById(R.id.list);
        messages.performItemClick(null, 0, 0);
        Jobs.waitFor("the comment screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the message read", () -> unread(owner) == 0);
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter() != null
                && list(screen).getExpandableListAdapter().getGroupCount() == 1);
    }

    private static int unread(String login) {
        try {
            JSONArray messages = Server.call("GET", "messages/all_messages", login, null).getJSONArray("messages");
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
        String author = Backend.seedUser("Thread Author", "thread-author@example.com", "password1");
        int post = Server.post(author, "Thread look", "Zara").getInt("id");
        String me = Backend.seedUser("Thread Me", "thread-me@example.com", "password1");
        int mine = Server.call("POST", "comments", me, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Mine\"}}").getJSONObject("comment").getInt("id");
        Utility.saveUserProfileDetailsInToPreference(Server.login("thread-me@example.com", "thread-device"));
        Server.call("POST", "comments", author, "{\"comment\":{\"post_id\":" + post + ",\"parent_id\":" + mine
                + ",\"tagged_id\":" + new JSONObject(me).getJSONObject("user").getInt("id") + ",\"message_type\":3,\"body\":\"Thanks\"}}");
        Server.call("POST", "comments", author, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Later\"}}");
        StylApplication.setmCurrentActivity(null); // no screen of the app in front
        assertEquals(1, Jobs.deliverPushes("thread-device"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        Jobs.waitFor("the comment screen", () -> shadowOf(home).peekNextStartedActivity() != null
                && shadowOf(home).peekNextStartedActivity().getComponent().getClassName().equals(CommentScreenActivity.class.getName()));
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the thread", () -> list(screen).getExpandableListAdapter().getGroupCount() == 2);
        Jobs.settle(300);
        assertEquals(ExpandableListView.getPackedPositionForChild(0, 0), list(screen).getSelectedPosition());
    }

    /** Answers Yes to "Report this ...?" and opens the report screen the app starts. */
    static ReportAbuseActivity report(Activity from) {
        confirm();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ReportAbuseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReportAbuseActivity.class, intent).setup().get();
    }

    /** The text of the app's last toast (a custom view). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    static void submit(ReportAbuseActivity screen, String reason) {
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radio_group_reason)).getChildAt(reason == null ? 0 : 3)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edtAbuseReason)).setText(reason == null ? "" : reason);
        screen.findViewById(R.id.bttnSubmitReport).performClick();
    }

    @Test
    public void reportsAPostAndAComment() throws Exception {
        String author = Backend.seedUser("Rep Author", "report-author@example.com", "password1");
        int post = Server.post(author, "Report me", "Zara").getInt("id");
        Server.call("POST", "comments", author, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Rude words\"}}");
        String viewer = Jobs.login("Rep Viewer", "report-viewer@example.com");
        HomeActivity home = FeedTest.home().get();

        FeedTest.flow(home).getSelectedView().findViewById(R.id.imgReportAbuse).performClick();
        ReportAbuseActivity screen = report(home);
        assertEquals(R.id.radio_reason_spam, ((RadioGroup) screen.findViewById(R.id.radio_group_reason)).getCheckedRadioButtonId());
        submit(screen, "");
        assertEquals("Please say why you report this post.", toast());
        submit(screen, null);
        Jobs.waitFor("the post reported", screen::isFinishing);
        assertEquals("Thank you for reporting. We will review this post.", toast());

        CommentScreenActivity comments = openComments(home, 1);
        row(comments, 0).findViewById(R.id.imgAction).performClick();
        ReportAbuseActivity commentReport = report(comments);
        submit(commentReport, "Insults");
        Jobs.waitFor("the comment reported", commentReport::isFinishing);
        assertEquals("Thank you for reporting. We will review this comment.", toast());
        assertEquals("You have already reported this post.", Server.call("POST", "report_posts", viewer,
                "{\"post_id\":" + post + ",\"reason\":\"Spam\"}").getJSONObject("errors").getJSONArray("post").getString(0));
    }

    @Test
    public void reportOfAPostOrCommentDeletedMeanwhileMarksItDeleted() throws Exception {
        String author = Backend.seedUser("Gone Author", "gone-author@example.com", "password1");
        int post = Server.post(author, "Soon gone", "Zara").getInt("id");
        int comment = Server.call("POST", "comments", author, "{\"comment\":{\"post_id\":" + post + ",\"body\":\"Gone too\"}}")
                .getJSONObject("comment").getInt("id");
        Jobs.login("Gone Viewer", "gone-viewer@example.com");
        ActivityController<HomeActivity> home = FeedTest.home();
        CommentScreenActivity comments = openComments(home.get(), 1);
        row(comments, 0).findViewById(R.id.imgAction).performClick();
        ReportAbuseActivity commentReport = report(comments);
        Server.call("DELETE", "comments/" + comment, author, null);
        submit(commentReport, null);
        Jobs.waitFor("the comment marked deleted", () -> StylApplication.getInstance().isCommentDeleted(comment));
        assertEquals(0, StylApplication.getInstance().getIdCommentCountMapping(post));

        FeedTest.flow(home.get()).getSelectedView().findViewById(R.id.imgReportAbuse).performClick();
        ReportAbuseActivity postReport = report(home.get());
        Server.call("DELETE", "posts/" + post, author, null);
        submit(postReport, null);
        Jobs.waitFor("the post marked deleted", postReport::isFinishing);
        assertEquals("This post has been deleted.", toast());
        home.pause().resume();
        Jobs.waitFor("the post gone from the feed", () -> FeedTest.flow(home.get()).getCount() == 0 || !"Soon gone".equals(FeedTest.caption(home.get(), 0)));
    }
}
