/*
 * Lists the followers of the account id passed in the arguments, fetched through twitter4j in
 * cursor-based pages of up to 200 on a background thread. getTwitterFriends runs the request,
 * wraps each user in a TwitterStatusBean, posts the additions to userList onto the UI thread, and
 * then calls notifyListview to refresh the adapter and end the load-more state. The
 * LoadMoreListView asks for further pages until a short page removes its listener. A text watcher
 * filters the adapter, and the adapter reports its count back through getFriendCount to update the
 * header text.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.FriendsAdapter;
import com.renretia.android.pojo.TwitterStatusBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class FriendsFragment extends BaseFragment implements View.OnClickListener,
        FriendsAdapter.GetFriendCountListener {


    public static final String TAG = FriendsFragment.class.getSimpleName();
    public static final String KEY_TWITTER_ID = "key_twitter_id";
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private TextView txtNoRecords, headerText;
    private ArrayList<TwitterStatusBean> userList;
    private FriendsAdapter listAdapter;
    /**
     * twitter4j cursor for the next page, with -1 meaning the first page. It is advanced only
     * after a non-empty page.
     */
    private long pageCursor;
    /**
     * Account whose followers are listed; it stays 0 when the argument key is absent.
     */
    private long twitterId;

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userList = new ArrayList<>();
        pageCursor = -1;
        if (getArguments() != null && getArguments().containsKey(KEY_TWITTER_ID)) {
            twitterId = getArguments().getLong(KEY_TWITTER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        txtHeader.setText(getString(R.string.header_friends));
        imgBttnLeft.setOnClickListener(this);
        setTextChangeListenrer();
        inItView(getView());
    }

    private void inItView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listAdapter = new FriendsAdapter(activity, userList, this);
        listView.setAdapter(listAdapter);
        headerText = (TextView) view.findViewById(R.id.textview_header_text);
        headerText.setVisibility(View.VISIBLE);
        txtNoRecords = (TextView) getView().findViewById(R.id.txtNoRecordFound);
        txtNoRecords.setText(getString(R.string.no_twitter_friend_found));

        // Fetches only when nothing is loaded yet, so recreating the view over an already filled
        // list does not refetch page 1.
        if (userList.size() == 0) {
            getTwitterFriends();
        }

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTwitterFriends();
            }
        });

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtnLeft:
                activity.getSupportFragmentManager().popBackStackImmediate();
                break;
        }
    }


    private void getTwitterFriends() {

        // The full-screen progress bar is shown only for the first page; later pages use the
        // list's own load-more indicator.
        if (pageCursor == -1) {
            progressBar.setVisibility(View.VISIBLE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (activity == null)
                    return;

                Twitter twitter = getTwitterFactory().getInstance();
                try {
                    Log.i(TAG, "" + twitterId);
                    // Requests up to 200 users starting at pageCursor, on this background thread,
                    // with a factory freshly built from the stored credentials.
                    PagableResponseList<User> userPageableResponseList = twitter.getFollowersList(twitterId, pageCursor, 200);
                    Log.i(TAG, "Twitter list size >> " + userPageableResponseList.size());

                    // A page shorter than 200 is treated as the last one. For example, 150 results
                    // remove the load-more listener, so no further requests are made.
                    if (userPageableResponseList.size() < 200) {
                        listView.setOnLoadMoreListener(null);
                    }

                    if (userPageableResponseList.size() > 0) {
                        final ArrayList<TwitterStatusBean> friendsArrayList = new ArrayList<>();
                        for (int i = 0; i < userPageableResponseList.size(); i++) {
                            TwitterStatusBean twitterStatusBean = new TwitterStatusBean(false, userPageableResponseList.get(i));
                            friendsArrayList.add(twitterStatusBean);
                        }
                        if (activity != null) {
                            // The additions are posted to the UI thread. notifyListview posts its
                            // own runnable afterwards from the same thread, so the list is
                            // extended before the adapter is notified.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userList.addAll(friendsArrayList);
                                }
                            });
                        } else {
                            userList.addAll(friendsArrayList);
                        }
                        // The cursor is updated only when users came back; an empty page leaves it
                        // unchanged.
                        pageCursor = userPageableResponseList.getNextCursor();
                    }
                    notifyListview();
                } catch (final TwitterException e) {
                    // On a twitter4j error the cursor is unchanged, so the next load-more retries
                    // the same page. A toast is shown only when the error carries a message.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyListview();
                                if (e.getErrorMessage() != null) {
                                    Log.i(TAG, e.getMessage());
                                    Utility.showToast(activity, e.getErrorMessage());
                                }

                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread and returns early when activity is null. It shows the empty message if
     * no users are loaded, hides the first-page progress bar, refreshes the adapter and ends the
     * list's loading state.
     */
    private void notifyListview() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userList.size() == 0) {
                    txtNoRecords.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
                listView.onLoadMoreComplete();
            }
        });
    }

    /**
     * A new configuration is built on each call, from the stored OAuth access token and secret
     * plus the consumer key and secret held in string resources. JSON storing is enabled on it.
     */
    public TwitterFactory getTwitterFactory() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthAccessToken(StylSharedPrefs.getTwitterOauthToken());
        builder.setOAuthAccessTokenSecret(StylSharedPrefs.getOauthSecret());
        builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
        builder.setJSONStoreEnabled(true);
        builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
        Configuration configuration = builder.build();
        //instance of the twitter factory

        return new TwitterFactory(configuration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the shared header to its previous title and navigation icon. It also
        // re-registers navigation on the host, which is cast to HomeActivity.
        txtHeader.setText(getString(R.string.sidebar_inner_circle));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        ((HomeActivity) activity).setNavigationListenrer();
        hideSearchButtonFromHeader();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    /**
     * Each text change passes the current query to the adapter's Filter, which narrows the shown
     * users; with no adapter yet, the change is only logged.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listAdapter != null) {
                listAdapter.getFilter().filter(s);
            } else {
                Log.d("filter", "no filter availible");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    };

    /**
     * Called by FriendsAdapter. For example, with 3 visible items the header shows the count-found
     * string formatted with "3"; with 0 items it shows the no-contact message instead.
     */
    @Override
    public void getFriendCount() {
        headerText.setText((listAdapter.getCount() > 0) ? String.format(getString(R.string.text_twitter_contact_found), String.valueOf(listAdapter.getCount())) : getString(R.string.no_twitter_contact_found));
        headerText.setVisibility(View.VISIBLE);
    }
}
