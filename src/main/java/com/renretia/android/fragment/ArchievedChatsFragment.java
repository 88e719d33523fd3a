package com.renretia.android.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.StylProConversationAdapter;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a archived chats fragment for showing chat history of a conversation
 * which is archived.
 */
public class ArchievedChatsFragment extends BaseFragment {

	/**
	 * Argument keys. Without KEY_CHAT_ID no request URL is built; KEY_IS_ARCHIVED_CHATS picks the
	 * empty-list text.
	 */
	public static final String KEY_IS_ARCHIVED_CHATS = "key_is_archived_chats";
	public static final String KEY_CHAT_ID = "key_chat_id";

	/** Log tag */
	public static final String TAG = "ArchievedChatsFragment";

	/** List view of archived chats. */
	private ListView listView;

	/** Header progress bar and progress bar above load more */
	private ProgressBar progressBar, pbLoadMore;

	/** Text view for load more button */
	private TextView txtLoadMore;

	/**
	 * Starts at 1 and advances only after a network reply that holds at least one message.
	 */
	private int page;
	/**
	 * isLoadcomplete gates the "show older" button; hasMoreData turns false once a page returns
	 * fewer than 10 messages.
	 */
	private boolean isLoadcomplete, hasMoreData;
	private StylProConversationAdapter adapter;

	/** List of archived chats */
	private ArrayList<ConversationBean> conversationList;

	/**
	 * Set only when the archived flag is passed; otherwise the layout's own text stays.
	 */
	private String no_coversation_text;

	/** Text view for no list text view */
	private TextView txtNoRecordFound;

	/**
	 * Set in onAttach and used as the context for network checks, toasts and the adapter.
	 */
	private Activity activity;

	private boolean isArchivedChats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State lives here rather than in the view methods, so loaded messages survive the view
		// being recreated.
		conversationList = new ArrayList<ConversationBean>();
		isLoadcomplete = false;
		hasMoreData = true;
		page = 1;
		if (getArguments() != null) {
			if (getArguments().containsKey(KEY_IS_ARCHIVED_CHATS)) {
				isArchivedChats = getArguments().getBoolean(
						KEY_IS_ARCHIVED_CHATS);
				no_coversation_text = isArchivedChats ? "No conversation found."
						: "Let's start messaging!";
			}

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chats, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity != null)
			ServiceLocator.ensureInitialized(activity);
		listView = (ListView) getView().findViewById(R.id.list);
		txtLoadMore = (TextView) getView().findViewById(R.id.txtLoadMore);
		// The header progress bar belongs to the activity, not to this fragment's layout.
		progressBar = (ProgressBar)  activity.findViewById(R.id.header_progress_bar);
		pbLoadMore = (ProgressBar) getView().findViewById(R.id.pbLoadMore);
		txtNoRecordFound = (TextView) getView().findViewById(
				R.id.txtNoRecordFound);
		txtLoadMore.setText(getString(R.string.show_older_messages));

		setListViewScrollListenrer();

		adapter = new StylProConversationAdapter(activity, conversationList);

		listView.setAdapter(adapter);
		// Fetch only when nothing is loaded yet, so a recreated view reuses the existing list.
		if (conversationList.size() == 0)
			getConversations();
		if (no_coversation_text != null)
			txtNoRecordFound.setText(no_coversation_text);
		adapter.setOtherUserImage(StylSharedPrefs
				.getSelectedCustomerImageUrl());
		adapter.setOtherUserName(StylSharedPrefs.getSelectedCustomerName());

		txtLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getConversations();
			}
		});

	}

	/**
	 * Show and hide load more button acc to scroll position
	 */
	private void setListViewScrollListenrer() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (conversationList.size() > 0) {
					// With the top row visible and the last load finished, offer older messages
					// unless a load is already spinning; scrolling to row 2 hides both.
					if (0 == firstVisibleItem && isLoadcomplete) {
						if (hasMoreData
								&& pbLoadMore.getVisibility() == View.GONE)
							txtLoadMore.setVisibility(View.VISIBLE);
					} else if (2 == firstVisibleItem) {
						pbLoadMore.setVisibility(View.GONE);
						txtLoadMore.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Reload chat history from the first page.
	 */
	public void updateChatHistory() {
		// Restarts paging from scratch; the list is cleared before the new first page arrives.
		page = 1;
		isLoadcomplete = false;
		hasMoreData = true;
		conversationList.clear();
		adapter.notifyDataSetChanged();
		getConversations();
	}

	/**
	 * Get chat listing
	 */
	private void getConversations() {
		if (activity != null)
			if (!Utility.isNetworkAvailable(activity) && page != 1)
				return;
		String url = null;

		// The chat id and page number go into the URL; without the id, url stays null.
		if (getArguments().containsKey(KEY_CHAT_ID)) {
			url = Utility.encodeUrl("https://www.chat-api.example/api/v2/archive_chats/"
					+ getArguments().getInt(KEY_CHAT_ID) + "?page=" + page);
		}

		// Mark loading and hide the button so a second tap cannot start a duplicate request.
		isLoadcomplete = false;
		txtLoadMore.setVisibility(View.GONE);

		// The first page shows any cached copy before the network reply.
		if (page == 1) {
			loadCachedData(url);
			// If no network is available, show error message
			if (!Utility.isNetworkAvailable(activity)) {
				Utility.showNetworkErrorToast(activity);
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
		}

		// The spinner above the list appears only when rows already exist, i.e. when fetching
		// older messages.
		if (conversationList.size() == 0)
			enableLoadMore(false);
		else
			enableLoadMore(true);

		StringRequest strReq = new StringRequest(Request.Method.GET,
				Utility.encodeUrl(url), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				conversationParsing(response, true);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);

				if (conversationList.size() == 0)
					txtNoRecordFound.setVisibility(View.VISIBLE);

				isLoadcomplete = true;
				enableLoadMore(false);
				Utility.checkErrorResponse(volleyError, activity);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Utility.getHeaders();
			}
		};

		// Adding request to volley request queue
		Log.i(TAG, strReq.getUrl());
		// Cached so that loadCachedData can show this page before the next network reply.
		strReq.setShouldCache(true);
		ServiceLocator.VolleyRequestQueue.add(strReq);
	}

	/**
	 * Load data from cache for a url.
	 * 
	 * @param url
	 *            URL the URL for which data is required
	 */
	@Override
	protected void loadCachedData(String url) {
		// A cache miss shows the no-record text until the network reply arrives.
		Cache.Entry entry = ServiceLocator.VolleyRequestQueue.getCache().get(url);
		if (entry != null) {
			try {
				// A decoding failure is caught below and leaves the list unchanged.
				String data = new String(entry.data, "UTF-8");
				// handle data, like converting it to xml, json, bitmap etc.,
				if (!TextUtils.isEmpty(data)) {
					conversationParsing(data, false);
				} else {

					// cached response does not exists
					Log.e(TAG, "Url in cache not found!");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// cached response does not exists
			Log.e(TAG, "Url in cache not found!");
			if (txtNoRecordFound != null)
				txtNoRecordFound.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hide stylpro icon.
	 */
	@Override
	public void onRefresh() {
		try {
			if (stack_icon != null)
				stack_icon.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parse conversation json response.
	 * 
	 * @param response
	 *            Json response coming from server
	 * @param addPage
	 *            Flag used to increase page number and used to set listview
	 *            position
	 */
	private void conversationParsing(String response, final boolean addPage) {
		if (progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.GONE);
		enableLoadMore(false);
		Log.d(TAG, response);
		try {
			JSONObject objectJsonObject = new JSONObject(response);
			// The first page replaces the list; later pages are merged in.
			if (page == 1) {
				conversationList.clear();
				adapter.notifyDataSetChanged();
			}

			JSONArray user_opinion_array = objectJsonObject
					.getJSONArray("messages");
			Gson gson = new Gson();

			List<ConversationBean> list_conversation = Arrays.asList(gson
					.fromJson(user_opinion_array.toString(),
							ConversationBean[].class));
			// A short page means the last one: 7 messages stops further "show older" offers, 10
			// does not.
			if (list_conversation.size() == 0
					|| list_conversation.size() < 10) {
				hasMoreData = false;
			}
			if (list_conversation.size() > 0) {
				// Cached data passes addPage false, so showing it never skips a page.
				if (addPage)
					page++;

				// Getting the conversation from last as latest conversation
				// have to show at bottom.
				final List<ConversationBean> reverseList = new ArrayList<>();
				// Reverses the received chunk so the newest message sits lowest: [m3, m2, m1]
				// becomes [m1, m2, m3], then goes above the rows already shown.
				for (int i = 0; i < list_conversation.size(); i++) {
					reverseList
							.add(list_conversation.get(list_conversation.size()
									- 1 - i));
				}

				conversationList.addAll(0, reverseList);

				adapter.notifyDataSetChanged();

				// Keeps the previously top row just below the screen; repeated after layout, and
				// only then is loading marked done, so scroll events during repositioning don't
				// show the button.
				listView.setSelection(reverseList.size() - 1);
				listView.clearFocus();
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(reverseList.size() - 1);
						if (addPage)
							isLoadcomplete = true;
					}
				});

			}

			// Show no record text when there is no archived conversation.
			txtNoRecordFound
					.setVisibility((conversationList.size() == 0) ? View.VISIBLE
							: View.GONE);

			Log.d(TAG, "conversations size = " + conversationList.size());
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Try to show and hide load more button when loading conversation history.
	 * 
	 * @param disable
	 *            Flag used to determine visibility
	 */
	private void enableLoadMore(boolean disable) {

		// Despite the name, true shows the spinner.
		pbLoadMore.setVisibility(disable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Add new conversation into conversation list.
	 * 
	 * @param bean
	 *            Conversation bean model
	 */
	public void addConversation(ConversationBean bean) {
		// A null bean is ignored; a new message goes to the bottom and is scrolled into view.
		if (bean != null) {
			conversationList.add(bean);
			adapter.notifyDataSetChanged();
			listView.setSelection(conversationList.size() - 1);
			txtNoRecordFound.setVisibility(View.GONE);
		}

	}

	/**
	 * Set local image path as thumbnail of a conversation.
	 * 
	 * @param imagePath
	 *            Local image path
	 * @param currentIconPos
	 *            Current position in conversation which has to change.
	 */
	public void setLocalImage(String imagePath, int currentIconPos) {
		// Does nothing before the adapter exists; currentIconPos must be a valid list index.
		if (adapter != null) {
			String url = Uri.fromFile(new File(imagePath)).toString();
			String decodedUrl = Uri.decode(url);
			conversationList.get(currentIconPos).setThumb_image(decodedUrl);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Set image url as body of a conversation.
	 * 
	 * @param url
	 *            Image url
	 * @param currentIconPos
	 *            Current position in conversation which has to change.
	 */
	public void addImageUrl(String url, int currentIconPos) {
		if (adapter != null) {
			conversationList.get(currentIconPos).setBody(url);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Get current conversation size.
	 * 
	 * @return Conversation Size
	 */
	public int getConversationSize() {
		return conversationList.size();
	}

	/**
	 * Set image url and name of the other user of the conversation.
	 * 
	 * @param name
	 *            Users name
	 * @param profilePic
	 *            User image url
	 */
	public void addUserImageAndName(String name, String profilePic) {
		if (adapter != null) {
			adapter.setOtherUserImage(profilePic);
			adapter.setOtherUserName(name);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The header bar is the activity's, so it is hidden here or it would stay visible.
		progressBar.setVisibility(View.GONE);
	}

}
