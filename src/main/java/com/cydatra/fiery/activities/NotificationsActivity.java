/*
 * Shows the user's notifications as a paged list fetched from the "notification_list" endpoint,
 * with pull-to-refresh, load-more on scroll, multi-select delete and links to profiles or the
 * purchase page. onCreate calls prepareViews, which ends in prepareList; that builds the adapter
 * and calls getData for the first page. getData parses each page into notificationItemList and
 * hands it to the adapter, and the change listener registered on the adapter updates the empty and
 * records containers and advances pageNumber. reload, the refresh button and a finished delete all
 * reset pageNumber to 1, and a page-1 response clears the rows already held. The static
 * selfInstance is set in onCreate and cleared in onDestroy, and getInstance returns it.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydatra.fiery.adapters.NotificationAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.NotificationItem;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {
	private static final int START_VIDEO_CHAT = 4578;
	public static String TAG = "notifications";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the screen is
	 * destroyed.
	 */
	public static NotificationsActivity selfInstance = null;

	public View notificationsPlaceholder;

	public RelativeLayout joinContainer;

    public LinearLayout containerRecords;
	public LinearLayout containerNoRecords;
	public LinearLayout containerClearBottom;

	public TextView buttonSelectAllText;

	public Button buttonStartVideoChat;

	public RecyclerView listNotifications;

	public NotificationAdapter notificationAdapter;

	/**
	 * Backing list given to the adapter; a delete swaps in a new list, so every change is pushed
	 * to the adapter through updateList.
	 */
	public List<NotificationItem> notificationItemList = new ArrayList<>();

	public boolean selectAll = false;

	public LinearLayout buttonBack;
	public LinearLayout buttonClearAll;
	public LinearLayout buttonRefresh;

	public RelativeLayout buttonSelectAll;
	public RelativeLayout buttonDeleteSelected;

	public SwipeRefreshLayout containerRootRoot;

	/**
	 * Passed to CustomRequest.loading for the next request; only the refresh button sets it, and
	 * any response resets it to false.
	 */
	public boolean loadingDataOverlay = false;
	/**
	 * Loaded from the Session key "notification_last_record_id", which defaults to "0".
	 */
	public int lastRecordId = 0;
	public int recordCount = 0;
	/**
	 * 1-based number of the next page to request, compared against the server's pageCount before
	 * loading more.
	 */
	public int pageNumber = 1;
	public int pageCount = 0;

	public ShimmerFrameLayout placeholderShimmer;

	public ImageView buttonClearAllImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		logAcitivity(TAG);

		selfInstance = this;

		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
		lastRecordId = Integer.parseInt(Session.getKeyValue("notification_last_record_id", "0"));

		// Paired with showHideNavigation(false) in onDestroy.
		BaseActivity.getInstance().showHideNavigation(true);

		prepareTopBottom();
		prepareViews();
	}

	@Override
	protected void prepareViews() {
		super.prepareViews();

		containerRootRoot = findViewById(R.id.containerRootRoot);
		containerRootRoot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});

		notificationsPlaceholder = findViewById(R.id.notificationsPlaceholder);
		// Stays visible until the adapter's change listener first runs and hides it.
		notificationsPlaceholder.setVisibility(View.VISIBLE);

		buttonBack = findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);

		buttonClearAllImage = findViewById(R.id.buttonClearAllImage);

		buttonClearAll = findViewById(R.id.buttonClearAll);
		buttonClearAll.setVisibility(View.GONE);
		buttonClearAll.setOnClickListener(this);

		buttonRefresh = findViewById(R.id.buttonRefresh);
		buttonRefresh.setVisibility(View.GONE);
		buttonRefresh.setOnClickListener(this);

		buttonSelectAll = findViewById(R.id.buttonSelectAll);
		buttonSelectAll.setOnClickListener(this);

		buttonSelectAllText = findViewById(R.id.buttonSelectAllText);

		buttonStartVideoChat = findViewById(R.id.buttonStartVideoChat);
		buttonStartVideoChat.setOnClickListener(this);

		buttonDeleteSelected = findViewById(R.id.buttonDeleteSelected);
		buttonDeleteSelected.setOnClickListener(this);

		joinContainer = findViewById(R.id.joinContainer);
		// Shown only to users without a subscription; reload checks this again, for example after
		// a purchase.
		joinContainer.setVisibility(User.getFinance().isSubscription() ? View.GONE : View.VISIBLE);
		joinContainer.setOnClickListener(this);

		containerRecords = findViewById(R.id.containerRecords);
		containerRecords.setVisibility(View.GONE);

		containerNoRecords = findViewById(R.id.containerNoRecords);
		containerNoRecords.setVisibility(View.GONE);

		containerClearBottom = findViewById(R.id.containerClearBottom);
		containerClearBottom.setVisibility(View.GONE);

		// Runs last because the list's listeners use views looked up above.
		prepareList();
	}

	/**
	 * Starts over from page 1, clearing the rows and re-checking the subscription before fetching.
	 */
	private void reload() {
		joinContainer.setVisibility(User.getFinance().isSubscription() ? View.GONE : View.VISIBLE);

		notificationItemList.clear();
		pageNumber = 1;

		getData();
	}

	/**
	 * Requests page pageNumber but does not advance it; only the adapter's change listener
	 * increments it.
	 */
	private void getData() {
		CustomRequest request = new CustomRequest()
				.url(Service.getEndpoint("notification_list") + "?page=" + pageNumber)
				.loading(loadingDataOverlay);

		new RequestHandler(this).request(request, new CustomRequestCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingDataOverlay = false;

				try {
					recordCount = response.getInt("recordCount");
					pageCount = response.getInt("pageCount");
					// Page 1 replaces the rows held, e.g. on the reload after a delete.
					if (pageNumber == 1) notificationItemList.clear();
					// A count below 1 empties the list even if notificationList carries entries.
					if (recordCount < 1) {
						notificationItemList.clear();
					} else {
						JSONArray notificationList = response.getJSONArray("notificationList");

						for (int i = 0; i < notificationList.length(); i++) {
							// Required keys use getString or getInt, so one missing key throws
							// JSONException and stops the whole page, while optional keys fall
							// back to defaults through has().
							JSONObject record = (JSONObject) notificationList.get(i);

							NotificationItem item = new NotificationItem()
									.setTimestamp(record.getString("timestamp"))
									.setTimelabel(record.getString("timelabel"))
									.setTime(record.getString("time"))
									.setDate(record.getString("date"))
									.setText(record.getString("text"))
									.setUsername(record.getString("user_name"))
									.setType(record.getString("type"))
									.setPhoto(record.getString("photo"))
									.setUserId(record.getString("user_id"))
									.setGiftId(record.getInt("gift_id"))
									.setAge(record.getInt("age"))
									.setRecordId(record.getString("record_id"))
									.setRead(record.getString("new").equals("0"))
									.setUnlocked(record.getInt("unlocked") == 1)
									.setBlurred(record.has("blurred") && record.getBoolean("blurred"))
									.setShowInfo(record.has("show_info") && record.getBoolean("show_info"))
									.setVideoStatus(record.has("video_status") ? record.getString("video_status") : "")
									.setVideo(record.has("video") ? record.getString("video") : Setting.defaultVideo)
									.setVideoThumb(record.has("video_thumb") ? record.getString("video_thumb") : Setting.defaultVideoThumb)
									.setMessageStatus(record.has("chat_status") ? record.getString("chat_status") : "1")
									.setLocation(record.has("location") ? record.getString("location") : "");

							// Rows are appended, so on pages after the first the list grows, e.g.
							// 20 rows held plus 20 parsed gives 40.
							notificationItemList.add(item);
						}
					}

					// The second argument is true for every page after the first.
					notificationAdapter.updateList(notificationItemList, pageNumber != 1);
					notificationAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// On a parse error the adapter is not updated, so the rows added before the
					// failure are not passed to it.
					e.printStackTrace();
				}
			}
		});
	}

	private void prepareList() {
		listNotifications = findViewById(R.id.listNotifications);
		listNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Returns -1 when no row is fully visible; findViewByPosition then yields null and
				// the offset falls back to 0.
				int topPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
				View firstItemView = layoutManager.findViewByPosition(topPosition);
				int topOffset = firstItemView != null ? firstItemView.getTop() : 0;
				// Pull-to-refresh only while the list is scrolled fully to the top
				containerRootRoot.setEnabled(topPosition == 0 && topOffset == 0);

				// canScrollVertically(1) is false at the bottom of the list. With pageCount 3,
				// pages 1 to 3 are requested, and once the listener moves pageNumber to 4 no more
				// loads start.
				if (!recyclerView.canScrollVertically(1)) {
					if (pageNumber <= pageCount) {
						getData();
					}
				}
			}
		});

		notificationAdapter = new NotificationAdapter(notificationItemList);
		// Runs whenever the adapter reports a change. It resets the select-all label, shows either
		// the records or the empty view, stops the refresh spinner, scrolls to the top after page
		// 1 and advances the page.
		notificationAdapter.setOnChangeListener(new NotificationListChangeListener() {
			@Override
			public void Invoke() {
				buttonSelectAllText.setText(R.string.notification_select_all);

				notificationsPlaceholder.setVisibility(View.GONE);

				if (notificationAdapter.getItemCount() > 0) {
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

				// pageNumber has not yet been incremented here, so 1 means the data just shown
				// came from the first page.
				if (pageNumber == 1 && notificationAdapter.getItemCount() > 0) {
					listNotifications.smoothScrollToPosition(0);
				}

				// The only place the page advances, so the next load-more asks for the following
				// page.
				pageNumber++;
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		listNotifications.setLayoutManager(layoutManager);
		listNotifications.setItemAnimator(new DefaultItemAnimator());
		listNotifications.setAdapter(notificationAdapter);
		getData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		boolean isButton = view instanceof Button;

		if (view == buttonStartVideoChat) {
			DashboardActivity.getInstance().openFragment("home", "startSearch");
			finish();
		} else if (view == joinContainer) {
			openPurchasePage();
		} else if (view == buttonBack) {
			finish();
		} else if (view == buttonRefresh) {
			// Unlike reload, this keeps the rows until the response arrives; the page-1 branch in
			// getData then clears them before adding the new rows.
			pageNumber = 1;
			loadingDataOverlay = true;
			getData();
		} else if (view == buttonSelectAll) {
			selectAll = !selectAll;
			buttonSelectAllText.setText(selectAll ? R.string.notification_unselect_all : R.string.notification_select_all);

			notificationAdapter.setChecks(selectAll);
			notificationAdapter.notifyDataSetChanged();
		} else if (view == buttonDeleteSelected) {
			// The keys of the returned object are record ids, matched with has() below.
			JSONObject ids = notificationAdapter.getSelectedList();

			List<NotificationItem> tempNotificationItemList = new ArrayList<>();
			List<String> idArray = new ArrayList<>();

			// If ids is null or the adapter is empty, nothing is copied, so the list becomes empty
			// and no delete request is sent.
			if (ids != null && notificationAdapter.getItemCount() > 0) {
				for (int i = 0; i < notificationItemList.size(); i++) {
					NotificationItem item = notificationItemList.get(i);

					if (ids.has(item.getRecordId())) {
						// The server gets type and id joined, e.g. type "gift" and record "42"
						// give "gift_42".
						idArray.add(item.getType() + "_" + item.getRecordId());
					} else {
						tempNotificationItemList.add(item);
					}
				}
			}

			// Selected rows leave the screen at once, before the server answers.
			notificationItemList = tempNotificationItemList;
			notificationAdapter.updateList(notificationItemList, false);
			notificationAdapter.notifyDataSetChanged();

			if (idArray.size() > 0) {
				CustomRequest request = new CustomRequest()
						.url(Service.getEndpoint("notification_delete"));
				HashMap<String, String> data = new HashMap<>();
				// Comma-joined, e.g. "gift_42,chat_7".
				data.put("ids", AppUtil.join(",", idArray));
				request.parameters(data);

				new RequestHandler(this).request(request, new CustomRequestCallback<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// After the server answers, the list is fetched again from page 1, so it
						// shows what remains on the server.
						pageNumber = 1;

						getData();
					}
				});
			}
		} else if (view == buttonClearAll) {
			// These resets run on every tap, so closing selection mode needs only the tag change
			// below.
			containerClearBottom.setVisibility(View.GONE);
			buttonClearAllImage.setImageResource(R.drawable.ic_clear_notifications);
			containerRootRoot.setEnabled(true);

			// The tag holds the selection-mode state as "opened" or "closed"; getTag().toString()
			// throws if the view carries no tag.
			if (buttonClearAll.getTag().toString().equals("opened")) {
				buttonClearAll.setTag("closed");
				notificationAdapter.showHideSelect(false);
				notificationAdapter.notifyDataSetChanged();
			} else {
				if (notificationAdapter.getItemCount() > 0) {
					buttonClearAll.setTag("opened");
					notificationAdapter.showHideSelect(true);
					notificationAdapter.notifyDataSetChanged();

					containerClearBottom.setVisibility(View.VISIBLE);
					buttonClearAllImage.setImageResource(R.drawable.close);
					// Pull-to-refresh stays off while rows are being selected, so a refresh cannot
					// replace the list during a selection.
					containerRootRoot.setEnabled(false);
				} else {
					buttonClearAll.setTag("closed");
					buttonClearAll.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Updates the flag and label without touching the adapter's checks, so other code can keep the
	 * label in step with the rows.
	 */
	public void changeSelectText(boolean value) {
		selectAll = value;
		buttonSelectAllText.setText(value ? R.string.notification_unselect_all : R.string.notification_select_all);
	}

	public static NotificationsActivity getInstance() {
		if (selfInstance != null) {
			return selfInstance;
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		BaseActivity.getInstance().showHideNavigation(false);

		selfInstance = null;
	}

	/**
	 * Opens the sender's profile when show_info is set and sends the user to the purchase page
	 * otherwise.
	 */
	public void itemClicked(NotificationItem info) {
		if (info.isShowInfo()) {
			openProfile(
					NotificationsActivity.getInstance(),
					info.getUserId(),
					info.getUsername(),
					info.getPhoto(),
					info.getLocation(),
					info.getAge(),
					info.getMessageStatus().equals("1"),
					info.getVideoStatus(),
					"notifications",
					info.getVideo(),
					info.getVideoThumb()
			);
		} else {
			openPurchasePage();
		}
	}

	private void openPurchasePage() {
		Intent goIntent = new Intent(NotificationsActivity.getInstance(), PurchaseActivity.class);
		goIntent.putExtra("is_sub_page", true);
		// Request code 1234 is used for the purchase page.
		startActivityForResult(goIntent, 1234);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Only the result code is compared with 1234, so the list reloads only when the purchase
		// screen returns that code; the request code is not checked.
		if (resultCode == 1234) {
			reload();
		}
	}

	/**
	 * Callback that NotificationAdapter invokes through setOnChangeListener.
	 */
	public interface NotificationListChangeListener {
		void Invoke();
	}
}
