/*
 * Shows a paged list of stylist users fetched from the backend, lets the user pick one to chat
 * with or pay for, and keeps an archived-chats button in step with server flags. onCreate resets
 * the list and page, then onActivityCreated binds the views and setData builds the adapter and
 * requests page 1. Each successful response goes through stylProParsing, which appends users and
 * advances page, and the list's load-more listener requests the next page. A tapped row passes
 * through startChat to selectStylistAndProcessToPayment, which uses shared-preference state to
 * open chat, a timer screen or a payment screen.
 */
package com.renretia.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.StylProsAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableStylistFragment extends BaseFragment {
	public static final String TAG = "AvailableStylistFragment";

	// variables
	private ArrayList<User> stylProList;
	/**
	 * Next page number to request. It starts at 1 and advances only after a successful parse that
	 * returned at least one user, so a failed or empty page is asked for again on the next
	 * load-more.
	 */
	private int page;

	// views
	private Button btnArchivedStylProChats;
	private LoadMoreListView listView;
	private ProgressBar progressBar;
	private StylProsAdapter adapter;
	private TextView txtNoRecordFound;
	private TextView txtStylistCharge;

	/**
	 * Redraws the rows when a local broadcast reports a changed message count. It is registered in
	 * onResume and unregistered in onPause, so it fires only while the fragment is resumed, after
	 * setData has created the adapter.
	 */
	BroadcastReceiver updateMessageCount = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};
	private View viewLine;
	private View lineViewBotton;
	private WebSocketClient mWebSocketClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stylProList = new ArrayList<User>();
		page = 1;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_availablestylist,
				null);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is non-null here because onCreateView returned the inflated root.
		initializeViews(getView());
		setData();
	}

	// ==============================================================================================================
	// Initialization
	// ==============================================================================================================

	private void initializeViews(View view) {
		listView = (LoadMoreListView) view.findViewById(R.id.list);
		btnArchivedStylProChats = (Button) view
				.findViewById(R.id.btnArchivedStylProChats);
		txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
		txtStylistCharge = (TextView) view.findViewById(R.id.txtStylistCharge);
		// The charge text and both separator lines stay hidden until a parse leaves at least one
		// row in the list.
		txtStylistCharge.setVisibility(View.GONE);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		viewLine = view.findViewById(R.id.line_view);
		lineViewBotton = view.findViewById(R.id.lineView);
		viewLine.setVisibility(View.GONE);

		lineViewBotton.setVisibility(View.GONE);
	}

	private void setData() {
		String txtNoRecordTxt = getString(R.string.no_styl_pro_found);
		txtNoRecordFound.setText(txtNoRecordTxt);

		btnArchivedStylProChats.setVisibility(View.GONE);
		// The header widgets are fields of the base fragment; the null checks let this run when
		// the host layout lacks some of them.
		txtHeader.setText(getString(R.string.styl_pro));
		txtHeader.setVisibility(View.VISIBLE);
		txtHeader.setTextColor(ResourcesCompat.getColor(getResources(),
				R.color.text_black, null));
		if (stack_icon != null)
			stack_icon.setVisibility(View.GONE);
		if (profile_image != null)
			profile_image.setVisibility(View.GONE);
		if (activity.findViewById(R.id.comaprisonlayout) != null)
			activity.findViewById(R.id.comaprisonlayout).setVisibility(
					View.GONE);
		if (stack_icon_parent_layout != null)
			stack_icon_parent_layout.setVisibility(View.GONE);

		if (imgBttnRight != null)
			imgBttnRight.setVisibility(View.GONE);

		changeVisibiltyActionBarItem(R.drawable.ic_nav_app, true);

		adapter = new StylProsAdapter(activity, stylProList,
				new StylProsAdapter.StartChatAction() {
					@Override
					public void onStartChatClicked(int position) {
						startChat(position);
					}
				});

		listView.setAdapter(adapter);

		// onActivityCreated can run again while onCreate does not, so the list and page are reset
		// here so that every rebuilt view fetches again from page 1.
		stylProList.clear();
		page = 1;
		adapter.notifyDataSetChanged();

		if (stylProList.size() == 0) {
			getStylProData();
		}

		// Each load-more requests whatever number page currently holds.
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getStylProData();
			}
		});

		btnArchivedStylProChats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArchivedStylProChatFragment joinDateFragment = new ArchivedStylProChatFragment();
				addFragment(joinDateFragment, ArchivedStylProChatFragment.TAG);
			}
		});
	}

	/**
	 * Tapping another stylist while a session is open does nothing. For example, with stylist 7
	 * selected and a session open, tapping 9 is ignored and tapping 7 continues. With no selection
	 * or no open session, any row continues.
	 */
	private void startChat(int position) {

		if ((activity != null)) {
			if (!Utility.isNetworkAvailable(activity)) {
				Utility.showNetworkErrorToast(activity);
				return;
			}
		}
		// The tapped stylist's id and name are stored for feedback before the branch, even when
		// the branch then does nothing.
		StylSharedPrefs.setStylProIDForFeedBack(stylProList.get(position)
				.getId());
		StylSharedPrefs.setStylProNameForFeedBack(stylProList.get(position)
				.getName());

		// Checking for null first lets the third branch call getId on the selected stylist without
		// a null dereference.
		if (StylSharedPrefs.getSelectedStylPro() == null) {

			selectStylistAndProcessToPayment(position);
		} else if (!StylSharedPrefs.isSessionOpen()) {
			selectStylistAndProcessToPayment(position);
		} else if (StylSharedPrefs.isSessionOpen()
				&& StylSharedPrefs.getSelectedStylPro().getId() == stylProList
						.get(position).getId()) {

			selectStylistAndProcessToPayment(position);

		}
	}

	/**
	 * Records the chosen user in the application singleton and in prefs and resets the message
	 * count to 0. An open session goes straight to ChatActivity. Otherwise a false consumed flag
	 * opens the timer screen, and also starts the socket service for non-stylist users, while a
	 * true flag opens the payment screen. Both screens get the same two bundle keys.
	 */
	private void selectStylistAndProcessToPayment(int position) {
		StylApplication.getInstance().setStylProUser(
				stylProList.get(position));
		StylSharedPrefs
				.setSelectedStylPro(stylProList.get(position));
		StylSharedPrefs.setMsgCount(0);

		if (StylSharedPrefs.isSessionOpen()) {
			// intent to pro chat screen
			Intent intent = new Intent(activity, ChatActivity.class);
			startActivity(intent);
		} else {
			Log.d(TAG, "isConsumed " + StylSharedPrefs.isConsume());
			if (!StylSharedPrefs.isConsume() ) {
				Fragment fragment = new StylProTimerFragment();
				// add data to fragment
				Bundle bundle = new Bundle();
				bundle.putString("intent_key_user_name", adapter
						.getItem(position).getName());
				bundle.putInt("intent_key_user_id", adapter
						.getItem(position).getId());
				fragment.setArguments(bundle);
				addFragment(fragment, StylProTimerFragment.TAG);

                if (!StylSharedPrefs.isStylPro() && activity != null) {
                    activity.startService(new Intent(activity, SocketConnectionService.class));

                }
			} else {
				Fragment fragment = new ConsumerPaymentFragment();
				// add data to fragment
				Bundle bundle = new Bundle();
				bundle.putString("intent_key_user_name", adapter
						.getItem(position).getName());
				bundle.putInt("intent_key_user_id", adapter
						.getItem(position).getId());
				fragment.setArguments(bundle);
				addFragment(fragment, ConsumerPaymentFragment.TAG);

			}

		}
	}

	// =============================================================================================================
	// Server Integration
	// =============================================================================================================

	private void getStylProData() {
		String url = "https://www.app-backend.example/api/v2/users/styl_pros" + "?page=" + page;
		url = Utility.encodeUrl(url);

		// Only page 1 shows cached data first and shows the progress bar. With no network it stops
		// after showing the cache. Later pages skip the network check and rely on the error
		// listener.
		if (page == 1) {
			loadCachedData(url);
			if (!isNetworkAvailable()) {
				showNetworkErrorToast();
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
		}
		StringRequest req = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// The bar is only shown for page 1, so later pages find it already hidden.
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
						Log.d(TAG, response);
						stylProParsing(response, true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        // Ends the load-more state on every failure so the listener can fire
                        // again; the empty message appears only when nothing is listed yet.
                        Utility.checkErrorResponse(error,activity);
						progressBar.setVisibility(View.GONE);
						if(stylProList.size()==0){
							txtNoRecordFound.setVisibility(View.VISIBLE);
							txtStylistCharge.setVisibility(View.GONE);
							viewLine.setVisibility(View.GONE);
							lineViewBotton.setVisibility(View.GONE);
						}

						listView.onLoadMoreComplete();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Every page request, including load-more, carries the headers from Utility.
				return Utility.getHeaders();
			}
		};

		Log.i(TAG, req.getUrl());
		// Volley delivers both listeners on the main thread, so they may touch the views directly.
		ServiceLocator.VolleyRequestQueue.add(req);
	}

	// ===============================================================
	// Cached Data Parsing
	// ===============================================================
	private void setArchivedChatButtonForCachedData(String response) {
		// Only the archive flag is taken from the cache, not the consumed flag. The value is read
		// as a string, so anything but "true" in any case counts as false. A malformed response is
		// only logged.
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(response);

			if (jsonObj.has("archive_chat")) {
				StylSharedPrefs.setArchive(Boolean.parseBoolean(jsonObj
						.getString("archive_chat")));
				setVisibleBottomBtn();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===============================================================
	// Parsing
	// ===============================================================
	private void stylProParsing(String response, boolean isIncrementPageCount) {
		// Flags are updated only when both keys are present. The inner try lets a bad flag value
		// still allow the users to be parsed. A missing "users" array throws, leaves the list
		// unchanged, and still reaches onLoadMoreComplete below.
		try {
			JSONObject jsonObj = new JSONObject(response);
			try {
				if (jsonObj.has("archive_chat")
						&& jsonObj.has("is_consumed")) {
					Log.d(TAG, "archive_chat status  "
							+ jsonObj.getString("archive_chat"));
					Log.d(TAG, "is_consumed status "
							+ jsonObj.getString("is_consumed"));
					StylSharedPrefs.setArchive(Boolean.parseBoolean(jsonObj
							.getString("archive_chat")));
					StylSharedPrefs.setConsume(Boolean.parseBoolean(jsonObj
							.getString("is_consumed")));
					setVisibleBottomBtn();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONArray userArray = (JSONArray) jsonObj.getJSONArray("users");
			Gson gson = new Gson();
			// This local list shadows the field; "this." marks the field.
			List<User> stylProList = Arrays.asList(gson.fromJson(
					userArray.toString(), User[].class));

			// Page 1 replaces the list and, during an open session, pins the selected stylist at
			// the top. The dedupe below then drops that stylist from the fetched users, so it
			// appears once. For example, with 7 selected and ids 3, 7, 9 fetched, the list becomes
			// 7, 3, 9.
			if (page == 1) {
				this.stylProList.clear();

				if (StylSharedPrefs.isSessionOpen()) {
					this.stylProList.add(0,
							StylSharedPrefs.getSelectedStylPro());
				}

			}

			// The size is checked before the dedupe, so a page holding only the selected stylist
			// still advances page.
			if (stylProList.size() > 0) {

				if (StylSharedPrefs.isSessionOpen()) {
					stylProList = checkForStylProInList(stylProList);
				}

				if (isIncrementPageCount) {
					page++;
				}

				this.stylProList.addAll(stylProList);
				adapter.notifyDataSetChanged();
			}

			txtNoRecordFound.setVisibility(
					this.stylProList.size() == 0 ? View.VISIBLE : View.GONE);
			txtStylistCharge.setVisibility(
					this.stylProList.size() == 0 ? View.GONE : View.VISIBLE);
			viewLine.setVisibility(
					this.stylProList.size() == 0 ? View.GONE : View.VISIBLE);
			lineViewBotton.setVisibility(
					this.stylProList.size() == 0 ? View.GONE : View.VISIBLE);
			Log.d(TAG, "Messages size = " + this.stylProList.size());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.onLoadMoreComplete();
	}

	/**
	 * Copies the input first because the list built by Arrays.asList is fixed-size and remove on
	 * it would throw. Only the first matching id is removed.
	 */
	private List<User> checkForStylProInList(List<User> stylProList) {
		List<User> arrayList = new ArrayList<User>();
		arrayList.addAll(stylProList);
		for (int i = 0; i < arrayList.size(); i++) {

			if (arrayList.get(i).getId() == StylSharedPrefs.getSelectedStylPro()
					.getId()) {
				arrayList.remove(i);
				break;
			}
		}
		return arrayList;
	}

	/**
	 * When the archive flag is off, the button is hidden and also made unclickable and dimmed to
	 * 0.4 alpha.
	 */
	private void setVisibleBottomBtn() {
			if (StylSharedPrefs.isArchive()) {
				btnArchivedStylProChats.setVisibility(View.VISIBLE);
				btnArchivedStylProChats.setClickable(true);
				btnArchivedStylProChats.setAlpha(1);
			} else {
				btnArchivedStylProChats.setVisibility(View.GONE);
				btnArchivedStylProChats.setClickable(false);
				btnArchivedStylProChats.setAlpha((float) 0.4);
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Refreshing here shows counts that changed while the receiver was unregistered.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateMessageCount,
				new IntentFilter("com.renretia.android.stylpro.chat.msg.count.updated"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateMessageCount);
	}

	@Override
	protected void parseCachedData(String url, String response) {
		setArchivedChatButtonForCachedData(response);
	}

	@Override
	public void onRefresh() {
		// Only a HomeActivity host is affected, and no data is fetched again.
		if (activity != null && (activity instanceof HomeActivity)) {
			((HomeActivity) activity).setOverLayTheme(false);
		}
	}

	/**
	 * A span whose click does nothing. updateDrawState skips super, so the default link colour and
	 * underline are not applied.
	 */
	class MyCustomSpannable extends ClickableSpan {

		String Url;

		public MyCustomSpannable(String url) {
			this.Url = url;
		}

		public String getUrl() {
			return Url;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// no underline
		}
	}
}
