/*
 * Drives HomeActivity and the screens it opens under Robolectric, using data the tests put on the
 * server through Server and Jobs. Each test seeds other users' posts, votes and comments, logs a
 * viewer in and builds the home with home(). It then taps views and waits with Jobs.waitFor until
 * the screen shows the server's answer. The helpers flow, caption and panel read the carousel's
 * adapter and the detail panel beside it, while openDemographics and bars read the voter
 * breakdown. Activities started by a tap are taken from the shadow's next started intent and built
 * separately, so intents are read in the order they were started.
 */
package com.renretia.android.feed;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.FilterActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.activity.NoProductDetailScreen;
import com.renretia.android.activity.SingleFeedActivity;
import com.renretia.android.customview.FancyCoverFlow;
import com.renretia.android.fragment.DobGenderInputDialogFragment;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** HomeActivity as a logged-in user reaches it, once the first page of the feed has come from the server. */
    static ActivityController<HomeActivity> home() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the wait begins.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The three conditions together mark a finished first load: the refresh icon shown, at
        // least one card in the carousel and a name in the panel. A viewer whose feed has no posts
        // would never pass this wait.
        Jobs.waitFor("the feed", () -> home.get().findViewById(R.id.imgRefreshFeed).getVisibility() == View.VISIBLE
                && flow(home.get()).getCount() > 0 && panel(home.get(), R.id.textView_user_name).length() > 0);
        return home;
    }

    static FancyCoverFlow flow(Activity home) {
        return home.findViewById(R.id.fancyCoverFlow);
    }

    /** The caption of the post at the position in the carousel, or null while there is none. */
    static String caption(Activity home, int position) {
        // Checking the count first returns null instead of letting getItem fail while a page is
        // still loading, so waits can compare a literal with equals.
        return flow(home).getCount() > position ? ((Post) flow(home).getAdapter().getItem(position)).getCaption() : null;
    }

    /** A text of the feed's detail panel (the cards in the carousel reuse some of its ids). */
    static String panel(Activity home, int id) {
        ViewGroup root = (ViewGroup) flow(home).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            // The panel lives among the carousel's siblings. The carousel itself is skipped
            // because its cards reuse ids such as the caption's, and the first sibling holding the
            // id wins.
            View found = root.getChildAt(i) == flow(home) ? null : root.getChildAt(i).findViewById(id);
            if (found != null) {
                return ((TextView) found).getText().toString();
            }
        }
        // Null when no sibling has the id, for example before the panel is filled.
        return null;
    }

    @Test
    public void browsesTheFeed() throws Exception {
        // Eleven posts by one author: ten solo looks, then one A/B comparison, which as the newest
        // is shown first.
        User author = User.seed("Ann Author", "feed-author@example.com");
        for (int i = 1; i <= 10; i++) {
            Server.post(author, "Look " + i, "Zara");
        }
        // The comparison's id from the returned post object is needed to comment on it, so the
        // panel's comment count later reads 1.
        int ab = Server.post(author, "Which one?", "Zara", "Mango").getInt("id");
        author.api("POST", "comments", "{\"comment\":{\"post_id\":" + ab + ",\"body\":\"Tell me\"}}");
        Jobs.login("Fay Viewer", "feed-viewer@example.com");
        HomeActivity home = home().get();

        // Eleven posts but a first page of ten, so the oldest, Look 1, is not loaded yet.
        assertEquals(10, flow(home).getCount());
        assertEquals("Ann Author", panel(home, R.id.textView_user_name));
        assertEquals("Which one?", panel(home, R.id.textView_caption));
        // No votes yet, so the comparison shows both looks as A and B at 0%.
        assertEquals("A 0%", panel(home, R.id.textView_like_A));
        assertEquals("B 0%", panel(home, R.id.textView_like_B));
        assertEquals("just now", panel(home, R.id.textView_time_history));
        assertEquals("1", panel(home, R.id.textview_post_cmnt));

        // Position 1 holds the next newest post, Look 10. A solo post shows its percentage without
        // a letter, as the 0% check shows.
        flow(home).setSelection(1);
        Jobs.waitFor("the solo post", () -> "Look 10".equals(panel(home, R.id.textView_caption)));
        assertEquals("0%", panel(home, R.id.textView_like_A));

        // Selecting the last loaded card (index 9 of 10) asks for the next page, and the one
        // remaining post, Look 1, lands at index 10.
        flow(home).setSelection(9);
        Jobs.waitFor("the next page", () -> flow(home).getCount() > 10);
        assertEquals("Look 1", caption(home, 10));

        // A twelfth post appears only after refresh, which reloads from the first page: Fresh look
        // is at 0 and the count is back to 10, dropping the second page.
        Server.post(author, "Fresh look", "Zara");
        home.findViewById(R.id.imgRefreshFeed).performClick();
        Jobs.waitFor("the refreshed feed", () -> "Fresh look".equals(caption(home, 0)));
        assertEquals(10, flow(home).getCount());
    }

    @Test
    public void filtersTheFeed() throws Exception {
        User author = User.seed("Fil Author", "filter-author@example.com");
        // The brand holds an ampersand, so the checks below exercise it in both the suggestion
        // lookup and the filter.
        Server.post(author, "Gala dress", "Filt & Co");
        Server.post(author, "Plain tee", "Otherbrand");
        Jobs.login("Fil Viewer", "filter-viewer@example.com");
        ActivityController<HomeActivity> home = home();
        // Plain tee, posted last, leads the unfiltered feed.
        assertEquals("Plain tee", caption(home.get(), 0));

        FilterActivity filter = openFilters(home.get());
        AutoCompleteTextView brand = filter.findViewById(R.id.autoCompleteBrand);
        // A partial brand must yield exactly one suggestion before the full name is typed.
        brand.setText("Filt &");
        Jobs.waitFor("brand suggestions", () -> brand.getAdapter().getCount() == 1);
        brand.setText("Filt & Co");
        filter.findViewById(R.id.txtApply).performClick();
        // Pausing and resuming the home after Apply is how the test returns to it. The wait then
        // expects only the matching post, one card.
        home.pause().resume();
        Jobs.waitFor("the filtered feed", () -> "Gala dress".equals(caption(home.get(), 0)));
        assertEquals(1, flow(home.get()).getCount());

        // Turns on posts from followed users. The viewer follows no one in this test, so nothing
        // matches and the empty-state text shows.
        FilterActivity following = openFilters(home.get());
        ((CompoundButton) following.findViewById(R.id.switch_post_from_user_follow)).setChecked(true);
        following.findViewById(R.id.txtApply).performClick();
        home.pause().resume();
        TextView none = home.get().findViewById(R.id.txtNoRecordFound);
        Jobs.waitFor("no match", () -> none.isShown() && "No posts match your filter.".equals(none.getText().toString()));
        // The panel's caption is hidden while the empty message shows.
        assertFalse(home.get().findViewById(R.id.textView_caption).isShown());

        // Reset clears both filters, so the newest unfiltered post returns at index 0.
        openFilters(home.get()).findViewById(R.id.txtReset).performClick();
        home.pause().resume();
        Jobs.waitFor("the whole feed", () -> "Plain tee".equals(caption(home.get(), 0)));
    }

    private static FilterActivity openFilters(HomeActivity home) {
        // The filter button's tap only records an intent in the shadow. Jobs.open builds
        // FilterActivity from it, so each call consumes the next started activity.
        home.findViewById(R.id.imgBttnMessage).performClick();
        return Jobs.open(FilterActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void votesAfterGivingGenderAndBirthday() throws Exception {
        User author = User.seed("Val Author", "vote-author@example.com");
        Server.post(author, "A or B?", "Zara", "Mango");
        Server.post(author, "Like it?", "Zara");
        // Signs up a user without gender and birthday and stores the login response as the app's
        // own profile, so a vote must ask for both first.
        Utility.saveUserProfileDetailsInToPreference(Server.signUp("Newbie", "vote-viewer@example.com"));
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();

        // Tapping like on the selected card is what brings up DobGenderInputDialogFragment, found
        // afterwards by its tag.
        flow(home).getSelectedView().findViewById(R.id.imageview_like).performClick();
        Jobs.waitFor("the birthday dialog", () -> home.getFragmentManager().findFragmentByTag(DobGenderInputDialogFragment.TAG) != null);
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag(DobGenderInputDialogFragment.TAG)).getDialog();
        ((Spinner) dialog.findViewById(R.id.gender_spinner)).setSelection(1);
        ((TextView) dialog.findViewById(R.id.editText_bday)).setText("03/04/2001");
        // Save sends the chosen gender and the typed birthday, and the lifecycle calls that follow
        // run before the answer arrives.
        dialog.findViewById(R.id.txtSave).performClick();
        // The user leaves the app before the server answers; the answer still closes the dialog.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Jobs.waitFor("the saved birthday", () -> !dialog.isShowing());
        // restart() brings back the same activity instance, so home and its views stay valid for
        // the checks that follow.
        controller.restart().start().resume();
        Jobs.waitFor("the vote", () -> "A or B?".equals(panel(home, R.id.textView_caption)));
        // The viewer's is the only vote, so the first look of the first post in the adapter reads
        // 100%.
        assertEquals(100, ((Post) flow(home).getAdapter().getItem(0)).getItems().get(0).getLikePercentage());

        // Tapping B's percentage opens the voter breakdown, where B's own vote button appears. The
        // wait also needs the saved gender and birthday.
        home.findViewById(R.id.textView_like_B).performClick();
        Jobs.waitFor("the demographics", () -> home.findViewById(R.id.txt_stylB) != null && Utility.isDobAndGenderAvailable());
        home.findViewById(R.id.txt_stylB).performClick();
        // With one voter, moving the vote to B gives B 100% and leaves A at 0%.
        Jobs.waitFor("the vote for B", () -> ((TextView) home.findViewById(R.id.likesTxtComparision)).getText().toString().equals("B 100% Liked"));
        assertEquals("A 0% Liked", ((TextView) home.findViewById(R.id.likesTxt)).getText().toString());
    }

    /** The percentages shown on the demographic bars of a container, by bar name. */
    static String bars(Activity home, int container) {
        ViewGroup rows = home.findViewById(container);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                // Rows without a name view are skipped. Each bar adds name, space, percentage and
                // semicolon, for example Men 50%; while an empty percentage gives Other ;.
                text.append(name.getText()).append(' ').append(((TextView) rows.getChildAt(i).findViewById(R.id.myTextProgress)).getText()).append(';');
            }
        }
        return text.toString();
    }

    /** Taps a percentage in the feed's panel and waits for DemographicFragment to show the voters. */
    static void openDemographics(HomeActivity home, int percentage) {
        home.findViewById(percentage).performClick();
        // The wait ends once the men/women container holds at least one row.
        Jobs.waitFor("the demographics", () -> home.findViewById(R.id.men_women_progress) != null
                && ((ViewGroup) home.findViewById(R.id.men_women_progress)).getChildCount() > 0);
    }

    @Test
    public void showsWhoLikedEachLook() throws Exception {
        User author = User.seed("Dem Author", "demo-author@example.com");
        // The items array gives the looks' ids, and index 0 is look A, which both voters like.
        JSONArray items = Server.post(author, "Pick one", "Zara", "Mango").getJSONArray("items");
        User woman = User.seed("Dem Woman", "demo-woman@example.com");
        // Signed up without gender or birthday, then given Male and a birthday through the profile
        // update, so the breakdown has one man and one woman.
        User man = new User(Server.signUp("Dem Man", "demo-man@example.com"));
        man.api("PUT", "users/update_gender_dob", "{\"user\":{\"gender\":\"Male\",\"date_of_birth\":\"06/01/2000\"}}");
        for (User voter : new User[]{woman, man}) {
            voter.api("POST", "posts/" + items.getJSONObject(0).getInt("id") + "/like_unlike/1", null);
        }
        Jobs.login("Dem Viewer", "demo-viewer@example.com");
        HomeActivity home = home().get();
        assertEquals("A 100%", panel(home, R.id.textView_like_A));

        openDemographics(home, R.id.textView_like_A);
        // Two voters, one per sex: each sex shows 50%, and Other, with no voters, shows no
        // percentage.
        assertEquals("Men 50%;Women 50%;Other ;", bars(home, R.id.men_women_progress));
        // The two voters fall in different age bands, each holding one of two voters, so each band
        // shows 50%.
        assertEquals("13-17 ;18-24 ;25-34 50%;35-44 50%;45-54 ;55+ ;", bars(home, R.id.progress));
        // The sex tabs narrow the age bars to that sex's voters: the man alone fills 25-34, the
        // woman alone 35-44, and Other leaves every band empty.
        home.findViewById(R.id.txtMen).performClick();
        assertEquals("13-17 ;18-24 ;25-34 100%;35-44 ;45-54 ;55+ ;", bars(home, R.id.progress));
        home.findViewById(R.id.txtWomen).performClick();
        assertEquals("13-17 ;18-24 ;25-34 ;35-44 100%;45-54 ;55+ ;", bars(home, R.id.progress));
        home.findViewById(R.id.txtOthers).performClick();
        assertEquals("13-17 ;18-24 ;25-34 ;35-44 ;45-54 ;55+ ;", bars(home, R.id.progress));
    }

    @Test
    public void editsTheCaptionOfOwnPost() throws Exception {
        // User.me makes the owner the logged-in user, so the breakdown of their own post offers
        // the caption editor.
        User owner = User.me("Cap Owner", "caption-owner@example.com");
        int id = Server.post(owner, "Old caption", "Zara").getInt("id");
        HomeActivity home = home().get();
        openDemographics(home, R.id.textView_like_A);

        home.findViewById(R.id.edit_caption).performClick();
        EditText caption = home.findViewById(R.id.editText_caption);
        caption.setText("Summer look #beach");
        // The Done action is what saves. The wait needs both the shown caption and the edit box
        // gone, so the save has finished and the editor has closed.
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Jobs.waitFor("the saved caption", () -> ((TextView) home.findViewById(R.id.txtCaption)).getText().toString().equals("Summer look #beach")
                && home.findViewById(R.id.editText_caption).getVisibility() == View.GONE);
        // Reads the post back from the server, so the caption is proven stored and not only shown.
        assertEquals("Summer look #beach", new JSONObject(owner.api("GET", "posts/" + id, null)).getJSONObject("post").getString("caption"));
    }

    @Test
    public void enlargesThePictures() throws Exception {
        User author = User.seed("Big Author", "enlarge-author@example.com");
        // Neither brand string has catalog id or keyword parts.
        Server.post(author, "Two looks", "Zara", "Enlargebrand");
        Jobs.login("Big Viewer", "enlarge-viewer@example.com");
        HomeActivity home = home().get();
        openDemographics(home, R.id.textView_like_A);

        home.findViewById(R.id.imgPost).performClick();
        // The image tap only records the intent. Building ImageEnlargeActivity from it runs the
        // viewer apart from the home.
        Intent enlarge = shadowOf(home).getNextStartedActivity();
        ImageEnlargeActivity viewer = Robolectric.buildActivity(ImageEnlargeActivity.class, enlarge).setup().get();
        // The page counter lives in the action bar's custom view and reads page over total: 1/2
        // for two looks.
        TextView count = viewer.getSupportActionBar().getCustomView().findViewById(R.id.txt_header_count);
        assertEquals("1/2", count.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", count.getText().toString());

        // Style info opens a dialog offering each look. Choosing B starts NoProductDetailScreen,
        // titled with B's brand and showing one picture.
        home.findViewById(R.id.bttnStylInfo).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.stylB).performClick();
        Intent noProduct = shadowOf(home).getNextStartedActivity();
        NoProductDetailScreen product = Robolectric.buildActivity(NoProductDetailScreen.class, noProduct).setup().get();
        assertEquals("Enlargebrand", ((TextView) product.findViewById(R.id.product_title)).getText().toString());
        assertEquals(1, ((ViewPager) product.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void opensAPostAskedForAdviceInThePager() throws Exception {
        User author = User.seed("Adv Author", "pager-author@example.com");
        User friend = User.seed("Adv Friend", "pager-friend@example.com");
        // The circle needs both sides: the author sends the request and the friend adds the
        // author, after which the author's call for feedback reaches the friend.
        author.api("POST", "inner_circles", "{\"friend_id\":" + friend.id + "}");
        friend.api("POST", "inner_circles/" + author.id + "/add_to_circle", null);
        // Logs the friend in under a device name so pushes can be addressed to it, and the saved
        // response makes the friend the app's user.
        Utility.saveUserProfileDetailsInToPreference(Jobs.loginOnDevice("pager-friend@example.com", "password1", "pager-device"));
        JSONObject post = Server.post(author, "Date night: A or B?", "Zara", "Mango");
        // The comparison posted to the circle queues exactly one push for that device.
        assertEquals(1, Jobs.deliverPushes("pager-device"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent keeps the intent it was made from, so building
        // SingleFeedActivity from it acts as the tap.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        SingleFeedActivity single = Robolectric.buildActivity(SingleFeedActivity.class, open).setup().get();
        Jobs.waitFor("the post", () -> single.findViewById(R.id.textView_caption) != null
                && "Date night: A or B?".equals(((TextView) single.findViewById(R.id.textView_caption)).getText().toString()));

        View picture = single.findViewById(R.id.imageView_content);
        // A pinch hides the picture during the zoom. Lifting the finger at time 60, after the
        // pinch's last move, shows it again.
        pinch(picture);
        assertEquals(View.INVISIBLE, picture.getVisibility());
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(View.VISIBLE, picture.getVisibility());

        single.findViewById(R.id.show_hide_caption_with_styl_a_b).performClick();
        single.findViewById(R.id.textview_like).performClick();
        // The vote finishes the single-post screen and starts the home. The server then holds the
        // one vote as 100% for look A.
        Jobs.waitFor("the vote", () -> single.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, new JSONObject(author.api("GET", "posts/" + post.getInt("id"), null)).getJSONObject("post")
                .getJSONArray("items").getJSONObject(0).getInt("like_percentage"));
    }

    /** Two fingers spread apart on the view. */
    private static void pinch(View view) {
        // Two pointers, with ids 0 and 1. The second is set explicitly because new properties
        // start at id 0.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Finger 0 goes down at (300, 300) before the second finger joins.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Each step moves the fingers 40 pixels further out on each side: 100 apart at step 0,
            // then 500 apart at step 5 (x at 100 and 600).
            at[0].x = 300 - 40 * step;
            at[0].y = 300;
            at[1].x = 400 + 40 * step;
            at[1].y = 300;
            // Step 0 announces finger 1 going down, with its index 1 packed into the action's
            // pointer-index bits. Steps 1 to 5 are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times run from 10 to 60 ms, so the test's ACTION_UP at 60 follows the last
            // move.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 + step * 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void styleInfoOfAnEnlargedComparisonSearchesTheChosenLook() throws Exception {
        User author = User.seed("Key Author", "keyword-author@example.com");
        // Each brand string carries brand, catalog id and search keyword separated by slashes, so
        // both looks link to a product.
        Server.post(author, "Jacket or dress?", "Northwind/500001/denim jacket", "Maple & Co/500002/floral dress");
        Jobs.login("Key Viewer", "keyword-viewer@example.com");
        HomeActivity home = home().get();
        // Tapping the author's name opens their posts, and the first grid cell opens that post in
        // ImageEnlargeActivity.
        home.findViewById(R.id.textView_user_name).performClick();
        Jobs.waitFor("the author's posts", () -> home.findViewById(R.id.image_column1) != null);
        home.findViewById(R.id.image_column1).performClick();
        // peekNextStartedActivity waits without consuming the intent, which the next line then
        // takes.
        Jobs.waitFor("the post", () -> shadowOf(home).peekNextStartedActivity() != null);
        ImageEnlargeActivity viewer = Robolectric.buildActivity(ImageEnlargeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        for (String look : new String[]{"500001 denim jacket", "500002 floral dress"}) {
            viewer.findViewById(R.id.bttnStylInfo).performClick();
            // The first look is chosen with stylA and the second with stylB. The started intent
            // must carry that look's catalog id and keyword, joined by a space for the check.
            ShadowDialog.getLatestDialog().findViewById(look.startsWith("500001") ? R.id.stylA : R.id.stylB).performClick();
            Intent info = shadowOf(viewer).getNextStartedActivity();
            assertEquals(look, info.getStringExtra("intent_key_catalog_id") + " " + info.getStringExtra("intent_key_search_keyword"));
        }
    }
}
