/*
 * Shows the user's history records in a pull-to-refresh list fetched page by page from the
 * "history_list" endpoint, and lets the user select rows and delete them on the server. getData
 * requests pageNumber, turns the JSON reply into HistoryItem rows and hands them to the adapter.
 * The adapter's change listener then switches between the records and no-records views and
 * advances pageNumber, so reaching the bottom of the list asks for the next page until pageCount
 * is passed. Pull to refresh, the refresh button and a confirmed delete all restart at page 1. A
 * static selfInstance lets other code reach the last created fragment.
 */
package com.cydatra.fiery.fragments;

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

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.adapters.HistoryAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.HistoryItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHistory extends FragmentAbstract
{
	/**
	 * Set in each onCreateView; null until a view has been created.
	 */
	public static FragmentHistory selfInstance;
	
	public SwipeRefreshLayout containerRootRoot;
  
	public View historysPlaceholder;
	public RecyclerView listHistorys;

	public ImageView buttonClearAllImage;
	public LinearLayout buttonClearAll;
	public LinearLayout buttonRefresh;
	public LinearLayout buttonBack;

	public LinearLayout containerRecords;
	public LinearLayout containerNoRecords;

	public RelativeLayout buttonSelectAll;
	public TextView buttonSelectAllText;
	public Button buttonStartVideoChat;
	public LinearLayout clearButtonsContainer;
	public RelativeLayout buttonDeleteSelected;
	public LinearLayout containerClearBottom;
	/**
	 * Hides the base class field of the same name; prepareViews reads this field, so onCreateView
	 * must assign it before calling prepareViews.
	 */
	public View rootView;

	public List<HistoryItem> historyItemList = new ArrayList<>();
	public HistoryAdapter historyAdapter;

	public boolean selectAll = false;
	/**
	 * When true, the next request shows its loading overlay; set by the refresh button and cleared
	 * by the first reply that is used.
	 */
	public boolean loadingDataOverlay = false;

	public int lastRecordId = 0;
	public int recordCount = 0;
	/**
	 * Page the next getData asks for; starts at 1, is set back to 1 by reloads, and is advanced
	 * only by the adapter change listener.
	 */
	public int pageNumber = 1;
	/**
	 * Comes from the last reply; it is 0 until the first reply, so scrolling cannot start page
	 * loads before then.
	 */
	public int pageCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootView         = inflater.inflate(R.layout.fragment_history, container, false);
		selfInstance     = this;
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
		lastRecordId     = Integer.parseInt(Session.getKeyValue("history_last_record_id", "0"));
		prepareViews(rootView);
		return rootView;
	}

	@Override
	public void prepareViews(View view)
	{
		super.prepareViews(view);

		containerRootRoot = rootView.findViewById(R.id.containerRootRoot);
		containerRootRoot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull to refresh drops the rows held and restarts at page 1.
				historyItemList.clear();
				pageNumber = 1;
				getData();
			}
		});

		historysPlaceholder           = rootView.findViewById(R.id.historysPlaceholder            );
		// The placeholder stays visible until the adapter's first change report hides it.
		historysPlaceholder.setVisibility(View.VISIBLE);

		buttonClearAllImage           = rootView.findViewById(R.id.buttonClearAllImage            );
		buttonClearAll                = rootView.findViewById(R.id.buttonClearAll                 );
		// The clear-all and refresh buttons start hidden; the change listener later shows exactly
		// one of them, depending on whether rows exist.
		buttonClearAll.setVisibility(View.GONE);
		buttonClearAll.setOnClickListener(this);

		buttonRefresh                = rootView.findViewById(R.id.buttonRefresh                 );
		buttonRefresh.setVisibility(View.GONE);
		buttonRefresh.setOnClickListener(this);

		// select all
		buttonSelectAll             = rootView.findViewById(R.id.buttonSelectAll               );
		buttonSelectAll.setOnClickListener(this);
		buttonSelectAllText         = rootView.findViewById(R.id.buttonSelectAllText            );

		// start video chat
		buttonStartVideoChat          = rootView.findViewById(R.id.buttonStartVideoChat             );
		buttonStartVideoChat.setOnClickListener(this);

		// delete
		buttonDeleteSelected          = rootView.findViewById(R.id.buttonDeleteSelected             );
		buttonDeleteSelected.setOnClickListener(this);

		containerRecords              = rootView.findViewById(R.id.containerRecords          );
		containerRecords.setVisibility(View.GONE);
		containerNoRecords            = rootView.findViewById(R.id.containerNoRecords        );
		containerNoRecords.setVisibility(View.GONE);

		clearButtonsContainer       = rootView.findViewById(R.id.clearButtonsContainer         );
		containerClearBottom       = rootView.findViewById(R.id.containerClearBottom         );
		containerClearBottom.setVisibility(View.GONE);

		// prepareList also sends the first page request, so every view above must be found before
		// it runs.
		prepareList();
	}

	public void getData()
	{
		// The page asked for is captured so the reply can be checked against pageNumber, which may
		// have moved on by the time the reply arrives.
		final int page = pageNumber;
		CustomRequest customRequest = new CustomRequest()
			.url(Service.getEndpoint("history_list") + "?page=" + pageNumber)
			.loading(loadingDataOverlay);
		RequestHandler requestHandler = new RequestHandler(getLifecycleActivity());
		requestHandler.request(customRequest, new CustomRequestCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only the reply for the page awaited is used; a page asked for again, or one
				// asked for before a reload, is dropped.
				if (page != pageNumber) return;
				loadingDataOverlay = false;
				try
				{
					// A missing key makes getInt or getString throw, and the catch only prints the
					// trace, so the adapter is not updated for that reply.
					recordCount = response.getInt("recordCount");

					pageCount = response.getInt("pageCount");

					// Page 1 replaces the rows held, e.g. on the reload after a delete.
					if (pageNumber == 1) historyItemList.clear();

					// A recordCount below 1 leaves the list empty, even on later pages, and
					// logList is not read.
					if (recordCount < 1)
					{
						historyItemList.clear();
					}
					else
					{
						JSONArray list = response.getJSONArray("logList");
						int recordLimit = list.length();
						for (int i = 0; i < recordLimit; i++)
						{
							JSONObject item = (JSONObject) list.get(i);

							// Optional keys fall back: video and video_thumb to the Setting
							// defaults, video_status and location to "", chat_status to "1"; every
							// other key is required.
							HistoryItem historyItem = new HistoryItem()
									.setTimestamp(item.getString("timestamp"))
									.setTimelabel(item.getString("timelabel"))
									.setUsername(item.getString("user_name"))
									.setPhoto(item.getString("photo"))
									.setAge(item.getInt("age"))
									.setType(item.getString("type"))
									.setUserId(item.getString("user_id"))
									.setVideo(item.has("video")?item.getString("video"):Setting.defaultVideo)
									.setVideoThumb(item.has("video_thumb")?item.getString("video_thumb"):Setting.defaultVideoThumb)
									.setVideoStatus(item.has("video_status")?item.getString("video_status"):"")
									.setMessageStatus(item.has("chat_status")?item.getString("chat_status"):"1")
									.setLocation(item.has("location")?item.getString("location"):"");
							historyItem.setId(item.getString("id"));
							historyItemList.add(historyItem);
						}
					}
					// The second argument is true for every page after the first.
					historyAdapter.updateList(historyItemList, pageNumber != 1);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	private void prepareList()
	{
		listHistorys = rootView.findViewById(R.id.listHistorys);
		listHistorys.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

				int firstPosition  = mLayoutManager.findFirstCompletelyVisibleItemPosition();
				// No completely visible row (an emptied list) means the list is not at its top.
				View firstView     = mLayoutManager.findViewByPosition(firstPosition);
				int topPosition    = firstView != null ? firstView.getTop() : -1;

				// pull to refresh
				containerRootRoot.setEnabled(firstPosition == 0 && topPosition == 0);

				// load items
				if (!recyclerView.canScrollVertically(1))
				{
					if (pageNumber <= pageCount) getData();
				}
			}
		});

		historyAdapter = new HistoryAdapter(historyItemList);
		// Runs on each adapter change report: it resets the select-all label, hides the
		// placeholder, shows either the records view with clear-all or the no-records view with
		// refresh, stops the refresh spinner, and advances pageNumber.
		historyAdapter.setOnChangeListener(new HistoryListChangeListener() {
			@Override
			public void Invoke() {
				buttonSelectAllText.setText(R.string.history_select_all);
				historysPlaceholder.setVisibility(View.GONE);
				if (historyAdapter.getItemCount() > 0)
				{
					buttonClearAll.setVisibility(View.VISIBLE);
					buttonRefresh.setVisibility(View.GONE);
					containerRecords.setVisibility(View.VISIBLE);
					containerNoRecords.setVisibility(View.GONE);
				}
				else
				{
					buttonClearAll.setVisibility(View.GONE);
					buttonRefresh.setVisibility(View.VISIBLE);
					containerRecords.setVisibility(View.GONE);
					containerClearBottom.setVisibility(View.GONE);
					containerNoRecords.setVisibility(View.VISIBLE);
				}
				containerRootRoot.setRefreshing(false);

				// Checked before the increment below, so the list scrolls to the top only after a
				// first page that has rows.
				if (pageNumber == 1 && historyAdapter.getItemCount() > 0) listHistorys.smoothScrollToPosition(0);

				// For example, after page 1 loads with pageCount 2, pageNumber becomes 2 and the
				// next bottom scroll fetches page 2.
				pageNumber++;
			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
		listHistorys.setLayoutManager(mLayoutManager);
		listHistorys.setItemAnimator(new DefaultItemAnimator());
		listHistorys.setAdapter(historyAdapter);

		// Initial load of page 1.
		getData();
	}

	@Override
	public void onClick(View view)
	{
		// The base class logs the tap before it is handled here.
		super.onClick(view);

		boolean isButton = view instanceof Button;

		if (view == buttonStartVideoChat)
		{
			DashboardActivity.getInstance().openFragment("home", "startSearch");
		}
		else if (view == buttonRefresh)
		{
			pageNumber = 1;
			// The rows held are replaced only when the page-1 reply arrives, and this time the
			// loading overlay is shown.
			loadingDataOverlay = true;
			getData();
		}
		else if (view == buttonSelectAll)
		{
			// Flips the select-all state and applies it to every row through the adapter.
			selectAll = !selectAll;
			buttonSelectAllText.setText((selectAll)?R.string.history_unselect_all:R.string.history_select_all);
			historyAdapter.setChecks(selectAll);
		}
		else if (view == buttonDeleteSelected)
		{
			/* delete on the server */
			List<HistoryItem> currentListUpdated = new ArrayList<>();
			// The keys of this JSON object are read as the ids of the checked rows.
			JSONObject checkedIds                 = historyAdapter.getSelectedList();
			List<String> withTypesIds             = new ArrayList<>();
			if (checkedIds != null)
			{
				if (historyAdapter.getItemCount() > 0)
				{
					for (int i = 0; i < this.historyItemList.size(); i++)
					{
						HistoryItem item = this.historyItemList.get(i);
						/* is the record checked */
						if (checkedIds.has(item.getId()))
						{
							/* delete it */
							withTypesIds.add(item.getType() + "_" + item.getId());
						}
						else
						{
							/* keep it */
							currentListUpdated.add(item);
						}
					}
				}
				// No request is sent when nothing is checked.
				if (withTypesIds.size() > 0)
				{
					CustomRequest customRequest = new CustomRequest()
						.url(Service.getEndpoint("history_delete"));
					HashMap<String, String> params = new HashMap<>();
					params.put("ids", AppUtil.join(",", withTypesIds));
					customRequest.parameters(params);
					RequestHandler requestHandler = new RequestHandler(getLifecycleActivity());
					requestHandler.request(customRequest, new CustomRequestCallback<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Once the server replies, the list is reloaded from page 1 so it
							// matches the server.
							pageNumber = 1;
							getData();
						}
					});
				}
			}
			/* UI change */
			historyItemList = currentListUpdated;
			if (historyItemList.size() == 0) pageNumber = 1;
			historyAdapter.updateList(historyItemList, false);
		}
		else if (view == buttonClearAll)
		{
			// Every tap first closes the bottom delete bar, restores the clear icon and re-enables
			// pull to refresh; the opening branch below undoes these.
			containerClearBottom.setVisibility(View.GONE);

			buttonClearAllImage.setImageResource(R.drawable.ic_clear_notifications);
			containerRootRoot.setEnabled(true);
			BaseActivity.getInstance().showHideNavigation();

			// The button's tag holds the mode, "opened" or "closed", and must be set before the
			// first tap or toString throws. Selection mode opens only when rows exist; otherwise
			// the button hides itself.
			if (buttonClearAll.getTag().toString().equals("opened"))
			{
				buttonClearAll.setTag("closed");
				historyAdapter.showHideSelect(false);
			}
			else
			{
				if (historyAdapter.getItemCount() > 0)
				{
					buttonClearAll.setTag("opened");
					historyAdapter.showHideSelect(true);
					containerClearBottom.setVisibility(View.VISIBLE);
					buttonClearAllImage.setImageResource(R.drawable.close);
					containerRootRoot.setEnabled(false);
				}
				else
				{
					buttonClearAll.setTag("closed");
					buttonClearAll.setVisibility(View.GONE);
				}
			}

		}
	}

	public void changeSelectText(boolean check)
	{
		// Does nothing while the fragment is not added to an activity.
		if (!isAdded()) return;

		// Keeps selectAll in step with the state reported from outside, so the next select-all tap
		// flips from it.
		selectAll = check;
		buttonSelectAllText.setText((selectAll)?R.string.history_unselect_all:R.string.history_select_all);
	}

	/* after the fragment becomes visible this will get called */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void isResuming()
	{
		super.isResuming();

		/* update the navigation bar bottom */
		DashboardActivity.getInstance().updateNavigationBar("history");
	}

	/**
	 * Callback set on the HistoryAdapter through setOnChangeListener in prepareList.
	 */
	public interface HistoryListChangeListener {
		void Invoke();
	}

	/* Getter */
	public static FragmentHistory getInstance()
	{
		// Returns the fragment from the most recent onCreateView, or null if there has been none.
		return selfInstance;
	}
	private static final int START_VIDEO_CHAT = 6578;
}
