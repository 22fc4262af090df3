/*
 * Lists message sessions fetched page by page from the message_session_list endpoint, opens a
 * tapped session in ChatActivity, and lets the user select and delete sessions. onCreateView
 * inflates the layout, prepareViews wires the buttons and hides the containers, and prepareList
 * builds the adapter and asks for the first page. Each getData reply fills messageItemList and
 * adapterIdList and hands the list to MessageAdapter; the adapter's change listener then picks
 * which containers show and advances pageNumber. The scroll listener, the refresh paths and the
 * delete reply all read or reset that shared pageNumber, and setting it to 1 before getData is
 * what turns a load into a full reload.
 */
package com.cydatra.fiery.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.adapters.MessageAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.MessageItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessages extends FragmentAbstract {
	private final static int START_VIDEO_CHAT = 6578;
	/**
	 * Set in onCreateView to the latest fragment whose view was created; getInstance returns it,
	 * and it is null before any view has been created.
	 */
	public static FragmentMessages selfInstance;

	public View rootView;
	public View messagesPlaceholder;
	public RecyclerView listMessages;
	public List<MessageItem> messageItemList = new ArrayList<>();
	public LinearLayout buttonBack;
	public LinearLayout buttonClearAll;
	public ImageView buttonClearAllImage;
	public LinearLayout buttonRefresh;
	public RelativeLayout buttonDeleteSelected;
	public TextView buttonSelectAllText;
	public RelativeLayout buttonSelectAll;
	public Button buttonStartVideoChat;
	public LinearLayout containerClearBottom;
	public SwipeRefreshLayout containerRootRoot;
	/**
	 * Maps each held session's id to its MessageItem; it is rebuilt on page-1 loads and, on
	 * delete, from the kept sessions only.
	 */
	public JSONObject adapterIdList = new JSONObject();
	public MessageAdapter messageAdapter;
	public boolean selectAll = false;
	/**
	 * True only for the load started by the refresh button; it is passed to CustomRequest.loading
	 * and cleared by the next reply that matches pageNumber.
	 */
	public boolean loadingDataOverlay = false;

	public LinearLayout containerRecords;
	public LinearLayout containerNoRecords;

	public int lastRecordId = 0;
	/**
	 * recordCount and pageCount come from the latest reply; pageNumber is the next page to request
	 * and starts at 1.
	 */
	public int recordCount = 0;
	public int pageNumber = 1;
	public int pageCount = 0;

	/**
	 * Initialize rootView of class
	 *
	 * @param inflater           LayoutInflater of class
	 * @param container          container of view
	 * @param savedInstanceState savedInstanceState
	 * @return rootView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_messages, container, false);
		selfInstance = this;

		prepareViews(rootView);

		return rootView;
	}

	@Override
	public void prepareViews(View view) {
		super.prepareViews(view);

		containerRootRoot = rootView.findViewById(R.id.containerRootRoot);
		containerRootRoot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The held sessions are dropped at once, and pageNumber 1 makes the reply replace
				// the list rather than append to it.
				messageItemList.clear();
				pageNumber = 1;
				getData();
			}
		});
		messagesPlaceholder = rootView.findViewById(R.id.messagesPlaceholder);
		// The placeholder stays up until the adapter's change listener first runs and hides it.
		messagesPlaceholder.setVisibility(View.VISIBLE);
		buttonClearAllImage = rootView.findViewById(R.id.buttonClearAllImage);
		buttonClearAll = rootView.findViewById(R.id.buttonClearAll);
		// The toolbar buttons and containers start hidden; the change listener decides which of
		// them show once data arrives.
		buttonClearAll.setVisibility(View.GONE);
		buttonClearAll.setOnClickListener(this);
		buttonRefresh = rootView.findViewById(R.id.buttonRefresh);
		buttonRefresh.setVisibility(View.GONE);
		buttonRefresh.setOnClickListener(this);
		buttonSelectAll = rootView.findViewById(R.id.buttonSelectAll);
		buttonSelectAll.setOnClickListener(this);
		buttonSelectAllText = rootView.findViewById(R.id.buttonSelectAllText);
		buttonStartVideoChat = rootView.findViewById(R.id.buttonStartVideoChat);
		buttonStartVideoChat.setOnClickListener(this);
		buttonDeleteSelected = rootView.findViewById(R.id.buttonDeleteSelected);
		buttonDeleteSelected.setOnClickListener(this);
		containerRecords = rootView.findViewById(R.id.containerRecords);
		containerRecords.setVisibility(View.GONE);
		containerNoRecords = rootView.findViewById(R.id.containerNoRecords);
		containerNoRecords.setVisibility(View.GONE);
		containerClearBottom = rootView.findViewById(R.id.containerClearBottom);
		containerClearBottom.setVisibility(View.GONE);

		prepareList();
	}

	public void getData() {
		if (!isAdded()) {
			return;
		}

		// Captures the page asked for, so the reply can be checked against pageNumber, which may
		// move while the request is in flight.
		final int page = pageNumber;
		CustomRequest customRequest = new CustomRequest()
				.url(Service.getEndpoint("message_session_list") + "?page=" + pageNumber)
				.loading(loadingDataOverlay);

		new RequestHandler(getLifecycleActivity()).request(customRequest, new CustomRequestCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only the reply for the page awaited is used; a page asked for again, or one asked
				// for before a reload, is dropped.
				if (page != pageNumber) return;
				loadingDataOverlay = false;

				try {
					recordCount = response.getInt("recordCount");
					pageCount = response.getInt("pageCount");
					// Page 1 replaces the sessions held, e.g. on the reload after a delete; later
					// pages are added to them.
					if (pageNumber == 1) {
						messageItemList.clear();
						adapterIdList = new JSONObject();
					}

					// With a recordCount below 1, sessionList is not read and the list stays
					// empty.
					if (recordCount < 1) {
						messageItemList.clear();
					} else {
						JSONArray jsonArray = response.getJSONArray("sessionList");

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject sessionObject = (JSONObject) jsonArray.get(i);

							MessageItem messageItem = new MessageItem()
									.setTimestamp(sessionObject.getString("timestamp"))
									.setTimelabel(sessionObject.getString("timelabel"))
									.setUsername(sessionObject.getString("user_name"))
									.setPhoto(sessionObject.getString("photo"))
									.setAge(sessionObject.getInt("age"))
									.setType(sessionObject.getString("type"))
									.setRead(sessionObject.getString("new").equals("0"))
									.setUserId(sessionObject.getString("user_id"))
									.setSenderId(sessionObject.getString("sender_id"))
									.setLocation(sessionObject.has("location") ? sessionObject.getString("location") : "")
									.setVideoStatus(sessionObject.has("video_status") ? sessionObject.getString("video_status") : "")
									.setVideo(sessionObject.has("video") ? sessionObject.getString("video") : Setting.defaultVideo)
									.setVideoThumb(sessionObject.has("video_thumb") ? sessionObject.getString("video_thumb") : Setting.defaultVideoThumb)
									.setContent(sessionObject.getString("content"))
									.setUserId(sessionObject.getString("user_id"));
							messageItem.setId(sessionObject.getString("id"));

							messageItemList.add(messageItem);
							// Index within the sessions held, e.g. the third session gets 2.
							messageItem.setListIndex(messageItemList.size() - 1);
							adapterIdList.put(messageItem.getId(), messageItem);
						}

					}

					// The second argument is true only for pages after the first, so those pages
					// add to the shown rows instead of replacing them.
					messageAdapter.updateList(messageItemList, pageNumber != 1);
					messageAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void prepareList() {
		listMessages = rootView.findViewById(R.id.listMessages);
		listMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

				int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
				// No completely visible item (e.g. empty list) means the list is not at its top
				View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
				int offset = firstVisibleView != null ? firstVisibleView.getTop() : -1;

				// Pull-to-refresh is allowed only while the first row sits fully visible at the
				// very top, so a downward drag mid-list scrolls instead of reloading.
				containerRootRoot.setEnabled(firstVisibleItemPosition == 0 && offset == 0);

				// canScrollVertically(1) is false at the bottom. The next page is fetched while
				// pageNumber <= pageCount; e.g. with pageCount 3, pages 2 and 3 are fetched, and
				// at pageNumber 4 loading stops. Since onScrolled fires repeatedly, the same page
				// can be asked for more than once.
				if (!recyclerView.canScrollVertically(1)) {
					if (pageNumber <= pageCount) {
						getData();
					}
				}
			}
		});

		messageAdapter = new MessageAdapter(messageItemList, new MessageAdapter.OnClickListener() {
			@Override
			public void onClick(MessageItem item) {
				Intent intent = new Intent(getLifecycleActivity(), ChatActivity.class);
				intent.putExtra("user_id", item.getUserId());
				intent.putExtra("user_name", item.getUsername());
				intent.putExtra("user_photo", item.getPhoto());
				intent.putExtra("user_video", item.getVideo());
				intent.putExtra("user_video_thumb", item.getVideoThumb());
				// Age is an int and is concatenated with "" so it travels as a String extra.
				intent.putExtra("user_age", "" + item.getAge());
				intent.putExtra("user_location", item.getLocation());
				intent.putExtra("user_status", item.getVideoStatus());

				startActivity(intent);
			}
		});
		// Holds the fragment's post-update work: visibility of the record and empty-state
		// containers, ending the refresh spinner, and advancing the page.
		messageAdapter.setOnChangeListener(new MessageListChangeListener() {
			@Override
			public void Invoke() {
				buttonSelectAllText.setText(R.string.message_select_all);
				messagesPlaceholder.setVisibility(View.GONE);

				if (messageAdapter.getItemCount() > 0) {
					buttonClearAll.setVisibility(View.VISIBLE);
					buttonRefresh.setVisibility(View.GONE);
					containerRecords.setVisibility(View.VISIBLE);
					containerNoRecords.setVisibility(View.GONE);
				} else {
					buttonClearAll.setVisibility(View.GONE);
					buttonRefresh.setVisibility(View.VISIBLE);
					containerRecords.setVisibility(View.GONE);
					containerClearBottom.setVisibility(View.GONE);
					containerNoRecords.setVisibility(View.VISIBLE);
				}

				containerRootRoot.setRefreshing(false);
				// Only a first page that has rows scrolls the list back to the top; appended pages
				// keep the scroll position.
				if (pageNumber == 1 && messageAdapter.getItemCount() > 0) {
					listMessages.smoothScrollToPosition(0);
				}
				// pageNumber moves here, not in getData, so it advances only when the adapter
				// reports a change; e.g. after page 1 is shown it becomes 2.
				pageNumber++;
			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
		listMessages.setLayoutManager(mLayoutManager);
		listMessages.setItemAnimator(new DefaultItemAnimator());
		listMessages.setAdapter(messageAdapter);

		getData();
	}

	/**
	 * Event listener for all clickable views of class
	 *
	 * @param view view on which click event is performed
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);

		boolean isButton = view instanceof Button;

		if (view == buttonStartVideoChat) {
			DashboardActivity.getInstance().openFragment("home", "startSearch");
		} else if (view == buttonRefresh) {
			// Reloads from page 1 with the loading overlay; the held rows stay until the reply
			// replaces them.
			pageNumber = 1;
			loadingDataOverlay = true;
			getData();
		} else if (view == buttonSelectAll) {
			// Each click flips between checking and unchecking every row.
			selectAll = !selectAll;
			buttonSelectAllText.setText(selectAll ? R.string.message_unselect_all : R.string.message_select_all);
			messageAdapter.setChecks(selectAll);
			messageAdapter.notifyDataSetChanged();
		} else if (view == buttonDeleteSelected) {
			List<MessageItem> keptList = new ArrayList<>();
			JSONObject checkedList = messageAdapter.getSelectedList();
			List<String> messageIds = new ArrayList<>();
			adapterIdList = new JSONObject();

			// Selected sessions are matched by user id, not session id, and those user ids are
			// what is sent, joined by commas in the "ids" parameter, e.g. "12,40".
			if (checkedList != null && messageAdapter.getItemCount() > 0) {
				for (int i = 0; i < messageItemList.size(); i++) {

					MessageItem item = messageItemList.get(i);

					if (checkedList.has(item.getUserId())) {
						messageIds.add(item.getUserId());
					} else {
						keptList.add(item);

						try {
							adapterIdList.put(item.getId(), item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}

			// No request is made when nothing is selected; the list is still reset to the kept
			// sessions below.
			if (messageIds.size() > 0) {
				CustomRequest customRequest = new CustomRequest().url(Service.getEndpoint("message_delete"));
				HashMap<String, String> params = new HashMap<>();
				params.put("ids", AppUtil.join(",", messageIds));
				customRequest.parameters(params);

				new RequestHandler(getLifecycleActivity()).request(customRequest, new CustomRequestCallback<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// After the server confirms the delete, the list is reloaded from page 1.
						pageNumber = 1;
						getData();
					}
				});
			}

			// The held list is swapped for the kept sessions at once, before the server replies.
			messageItemList = keptList;

			// With no sessions left, the next load starts again from page 1.
			if (messageItemList.size() == 0) {
				pageNumber = 1;
			}

			messageAdapter.updateList(messageItemList, false);
			messageAdapter.notifyDataSetChanged();
		} else if (view == buttonClearAll) {
			// Every click first restores the closed look; the branch below reopens selection mode
			// only when there are sessions.
			containerClearBottom.setVisibility(View.GONE);
			buttonClearAllImage.setImageResource(R.drawable.ic_clear_notifications);
			containerRootRoot.setEnabled(true);

			// The tag stores whether selection mode is "opened" or "closed".
			if (buttonClearAll.getTag().toString().equals("opened")) {
				buttonClearAll.setTag("closed");
				messageAdapter.showHideSelect(false);
				messageAdapter.notifyDataSetChanged();
			} else {
				if (messageAdapter.getItemCount() > 0) {
					buttonClearAll.setTag("opened");
					messageAdapter.showHideSelect(true);
					messageAdapter.notifyDataSetChanged();
					containerClearBottom.setVisibility(View.VISIBLE);
					buttonClearAllImage.setImageResource(R.drawable.close);
					containerRootRoot.setEnabled(false);
				} else {
					// With no sessions, selection mode stays closed and the button itself is
					// hidden.
					buttonClearAll.setTag("closed");
					buttonClearAll.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Keeps selectAll and the button label in step when selection changes outside this click
	 * handler, so the next select-all click flips from the right state.
	 */
	public void changeSelectText(boolean selectAll) {
		this.selectAll = selectAll;
		buttonSelectAllText.setText(selectAll ? R.string.message_unselect_all : R.string.message_select_all);
	}

	@Override
	public void isResuming() {
		super.isResuming();
		// Marks the messages tab in the dashboard navigation bar each time this fragment resumes.
		DashboardActivity.getInstance().updateNavigationBar("messages");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Callback given to the adapter through setOnChangeListener; Invoke runs the fragment's logic
	 * listed in prepareList.
	 */
	public interface MessageListChangeListener {
		void Invoke();
	}


	/**
	 * Get static instance of this class
	 *
	 * @return instance
	 */
	public static FragmentMessages getInstance() {
		return selfInstance;
	}

	/**
	 * Full reload from page 1 for callers outside the fragment; unlike swipe refresh, the held
	 * sessions stay until the reply replaces them, and nothing happens when the fragment is not
	 * attached.
	 */
	public void refreshList() {
		if (!isAdded()) {
			return;
		}

		pageNumber = 1;
		getData();
	}

}
