package com.renretia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.ArchivedStylProChatAdapter;
import com.renretia.android.pojo.ArchivedChats.ArchivedChats;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates fragment to show archived list of users.
 */
public class ArchivedStylProChatFragment extends BaseFragment {

	/** Log tag */
	public static final String TAG = "ArchivedStylProChatFragment";

	/** List view for archived users listing. */
	private LoadMoreListView listView;

	/** Progress bar above listing */
	private ProgressBar progressBar;

	/** Page as service is paginated */
	private int page;

	/** Text view for no list found */
	private TextView txtNoRecordFound;

	/** Adapter to show archived listing */
	private ArchivedStylProChatAdapter adapter;

	/** Model list */
	private ArrayList<ArchivedChats> archivedList;

	/**
	 * The list and page are created once per fragment instance and survive view recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		archivedList = new ArrayList<>();
		page = 1;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_archived_styl_pro_chat,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before setData uses them.
		initializeView(getView());
		setData();

	}

	/**
	 * Initialize view objects.
	 * 
	 * @param view
	 *            View whose object will be associates.
	 */
	private void initializeView(View view) {
		listView = (LoadMoreListView) view.findViewById(R.id.list);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
	}

	/**
	 * Set initial data to views.
	 */
	private void setData() {
		// Enable and disable action bar item.
		changeVisibiltyActionBarItem(R.drawable.ic_back, true);
		// Set text to no record textview.
		txtNoRecordFound
				.setText(getString(R.string.no_archived_users_found));
		// Setting header text view
		txtHeader.setText(getString(R.string.archieved_styl_pro_chat));
		// Setting header text view visibility and color.
		if (txtHeader != null) {
			txtHeader.setVisibility(View.VISIBLE);
			txtHeader.setTextColor(ResourcesCompat.getColor(getResources(),
					R.color.text_black, null));
		}

		adapter = new ArchivedStylProChatAdapter(activity, archivedList);
		listView.setAdapter(adapter);

		// Fetch only when empty, so a recreated view reuses what is loaded.
		if (archivedList.size() == 0) {
			getArchivedListing();
		}

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// When offline, load-more only ends, with no toast.
				if (isNetworkAvailable()) {
					getArchivedListing();
				} else {
					listView.onLoadMoreComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				txtHeader.setText(adapter.getItem(position).getUser().getName());
                Fragment fragment = new ArchievedChatsFragment();

                // Stored before the chat fragment is created, since it reads these when its view
                // is set up.
                StylSharedPrefs.setSelectedCustomerImageUrl(adapter
                        .getItem(position).getUser().getProfile_image());
                StylSharedPrefs.setSelectedCustomerName(adapter.getItem(position)
                        .getUser().getName());
                Bundle bundle = new Bundle();
                // Without the chat id the chat fragment builds no URL; the flag makes its empty
                // text "No conversation found.".
                bundle.putInt(ArchievedChatsFragment.KEY_CHAT_ID, adapter
                        .getItem(position).getId());
                bundle.putBoolean(ArchievedChatsFragment.KEY_IS_ARCHIVED_CHATS, true);
                fragment.setArguments(bundle);
                addFragment(fragment, TAG);
            }
		});

	}

	/**
	 * Get archived listing for api.
	 */
	private void getArchivedListing() {
		// The page number goes into the query string.
		String url = "https://www.chat-api.example/api/v2/archive_chats/?page="
				+ page;

		// The first page shows cached data first; offline, it returns after the toast. Later pages
		// always go to the network.
		if (page == 1) {
			loadCachedData(url);
			// If no network is available, show error message
			if (!isNetworkAvailable()) {
				showNetworkErrorToast();
				return;
			}
			showHeaderProgressBar();
		}

		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						hideHeaderProgressBar();
						Log.d(TAG, response);
						archivedChatParsing(response, true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideHeaderProgressBar();
						// Resetting load-more after an error lets the list ask again.
						listView.onLoadMoreComplete();
						Utility.checkErrorResponse(error, activity);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Utility.getHeaders();
			}
		};

		// Adding request to volley request queue
		Log.i(TAG, strReq.getUrl());
		ServiceLocator.VolleyRequestQueue.add(strReq);
	}

	/**
	 * Archived chat parsing.
	 *
	 * @param response Json response coming from server
	 * @param addPage  Flag is used to increase page number.
	 */
	private void archivedChatParsing(String response, final boolean addPage) {
		try {
			JSONObject objectJsonObject = new JSONObject(response);
			JSONArray user_opinion_array = objectJsonObject
					.getJSONArray("messages");
			Gson gson = new Gson();
			List<ArchivedChats> list = Arrays.asList(gson.fromJson(
					user_opinion_array.toString(), ArchivedChats[].class));
			// The first page replaces the list; later pages append in server order, unreversed.
			if (page == 1) {
				archivedList.clear();
				adapter.notifyDataSetChanged();
			}

			if (list.size() > 0) {
				// Cached data passes false, so the page is not advanced for it.
				if (addPage) {
					page++;
				}
				archivedList.addAll(list);
				adapter.notifyDataSetChanged();
			}

			// Show no record textview acc to archived cases.
			txtNoRecordFound
					.setVisibility(((archivedList.size() == 0) ? View.VISIBLE
							: View.GONE));

			Log.d(TAG, "Archived list size = " + archivedList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing fails, so the load-more footer always resets.
		listView.onLoadMoreComplete();
	}

	/**
	 * Called with cached data for a url; parses it without increasing the
	 * page number.
	 */
	@Override
	protected void parseCachedData(String url, String data) {
		archivedChatParsing(data, false);
	}

	@Override
	public void onRefresh() {
	}

}
