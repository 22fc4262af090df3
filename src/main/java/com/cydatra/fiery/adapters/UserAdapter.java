/*
 * Shows users as rows of one shared layout and turns entries named "adplace" into banner-ad rows.
 * An ad row loads a Google Mobile Ads banner and keeps at most one banner per holder. A user row
 * shows the camera status, the photo (blurred rows hide the details), and the name, age and
 * location. Holders are recycled, so every bind first resets visibility and height. updateList
 * replaces the list, clears the selection state, calls the change listener and then applies a
 * DiffUtil diff.
 */
package com.cydatra.fiery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.UserItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

    RecyclerView.OnScrollListener onScrollListener;

    private List<UserItem> itemList;
    private OnClickListener listener;
    private FragmentUsers.UserListChangeListener changeListener;

    private static final int ITEM_VIEW_TYPE_USER = 0;
    private static final int ITEM_VIEW_TYPE_AD = 1;
    private boolean showSelect = false;
    private boolean checkAll = false;
    /**
     * Selection state stored as a JSON object. updateList and setChecks each replace it with an
     * empty one.
     */
    private JSONObject selectedList = new JSONObject();
    public int currentPosition = 0;

    public UserAdapter(List<UserItem> itemList) {
        this.itemList = itemList;
    }

    public UserAdapter(List<UserItem> itemList, OnClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView;

        // Every view type inflates list_item_user. Ad rows and user rows differ only in how they
        // are bound.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int i) {
        final UserItem item = itemList.get(i);

        // These resets come first because a recycled ad row would otherwise keep its 100dp height
        // and its visible ad container. The user name must be non-null for the check below.
        viewHolder.adContainer.setVisibility(View.GONE);
        viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Placeholder entry that is shown as a banner ad
        if(item.getUserName().equals("adplace")) {
            viewHolder.itemView.getLayoutParams().height = AppUtil.dpToPx(100);
            viewHolder.itemView.invalidate();

            viewHolder.adContainer.setVisibility(View.VISIBLE);
            // Drops the tap a recycled user row left, so the ad row opens no user.
            viewHolder.root.setOnClickListener(null);
            // A holder that already shows a banner keeps it. Otherwise a new banner is created and
            // requested.
            if(viewHolder.adView.getChildCount() > 0) return;
            // The banner uses the dashboard activity as its context, the FLUID size and the unit
            // id from the admobListBanner string.
            AdView adViewBanner = new AdView(DashboardActivity.getInstance());
            adViewBanner.setAdSize(AdSize.FLUID);
            adViewBanner.setAdUnitId(DashboardActivity.getInstance().getResources().getString(R.string.admobListBanner));
            adViewBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only the first loaded banner is attached to a holder. Later ones are
                    // destroyed. Once a banner is attached, the overlay is removed.
                    if(viewHolder.adView.getChildCount() < 1) {
                        viewHolder.adView.addView(adViewBanner);
                        viewHolder.adOverlay.setVisibility(View.GONE);
                    } else {
                        // A second request can exist if the holder was bound as an ad row again
                        // before the first load finished, because the child-count check still saw
                        // no banner then.
                        adViewBanner.destroy();
                    }
                }
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewBanner.loadAd(adRequest);

            return;
        }

        // Undoes what a blurred row leaves on a recycled holder: hidden details and a visible
        // blurred container.
        viewHolder.userDetail.setVisibility(View.VISIBLE);
        viewHolder.blurredContainer.setVisibility(View.GONE);

        final String photo = item.getPhoto();
        if (listener != null) {
            viewHolder.root.setOnClickListener(v -> listener.onClick(item));
        }

        // The status is compared as text. "1" gives the camera-on icon and online label, "2" gives
        // busy, and any other value gives offline. A status of 2 therefore shows busy.
        String videoStatus = item.getVideoStatus() + "";
        viewHolder.userVideoStatus.setImageResource(videoStatus.equals("1") ? R.drawable.ic_camera_on_small : (videoStatus.equals("2") ? R.drawable.ic_camera_busy_small : R.drawable.ic_camera_off_small));
        viewHolder.userVideoStatusText.setText(videoStatus.equals("1") ? R.string.userListStatusOnline : (videoStatus.equals("2") ? R.string.userListStatusBusy : R.string.userListStatusOffline));
        viewHolder.root.setVisibility(View.VISIBLE);

        // Blurred rows show only the blurred photo. The return leaves the name and location
        // unbound.
        if(item.isBlurred()) {
            AppUtil.loadPictureBlurred(FragmentUsers.getInstance(), viewHolder.userImageBig, item.getPhoto());

            viewHolder.userDetail.setVisibility(View.GONE);
            viewHolder.blurredContainer.setVisibility(View.VISIBLE);

            return;
        } else {
            AppUtil.loadPicture(FragmentUsers.getInstance(), viewHolder.userImageBig, photo);
        }
        // The age is appended only when it is positive. Age 25 adds ", 25" after the name, and age
        // 0 shows the name alone.
        viewHolder.userName.setText(item.getUserName() + ( item.getAge() > 0 ? ", " + item.getAge() : "" ));

        viewHolder.locationContainer.setVisibility(View.GONE);
        // The location row is hidden first and shown only for a non-empty location. getLocation
        // must not return null, because equals is called on it.
        if(!item.getLocation().equals("")) {
            viewHolder.userLocation.setText(item.getLocation());
            viewHolder.locationContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        final UserItem item = itemList.get(position);
        int type = ITEM_VIEW_TYPE_USER;

        if(position == 3)
            type = ITEM_VIEW_TYPE_AD;

        return type;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<UserItem> recordList) {
        updateList(recordList, Boolean.valueOf(true));
    }

    public void setOnChangeListener(FragmentUsers.UserListChangeListener listener) {
        this.changeListener = listener;
    }

    public void updateList(List<UserItem> recordList, Boolean keepList) {
        // The diff must be taken between the old and new lists before the field is swapped.
        DiffUtil.DiffResult oDiff = DiffUtil.calculateDiff(new UserListDiffCallback(this.itemList, recordList));
        // The individual selection is cleared whenever the list changes, and so is the check-all
        // flag further down.
        selectedList = new JSONObject();

        if(!keepList)
            this.itemList = new ArrayList<UserItem>();

        checkAll = false;
        this.itemList = recordList;

        // changeListener has no null check, so setOnChangeListener must be called before
        // updateList.
        changeListener.Invoke();
        oDiff.dispatchUpdatesTo(this);
    }

    public void showHideSelect(boolean show) {
        showSelect = show;
    }
    /**
     * Switching check-all on or off also empties the individual selection.
     */
    public void setChecks(boolean flag) {
        selectedList = new JSONObject();
        checkAll = flag;
    }
    /**
     * Returns the adapter's own object, not a copy. Once updateList or setChecks replaces it, a
     * reference taken earlier no longer reflects the adapter's selection.
     */
    public JSONObject getSelectedList() {
        return selectedList;
    }

    public interface OnClickListener {
        void onClick(UserItem item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout root;
        public ImageView userImageBig;
        public TextView userName;
        public TextView userLocation;

        public LinearLayout locationContainer;
        public LinearLayout userDetail;
        public RelativeLayout blurredContainer;

        public ImageView userVideoStatus;
        public TextView userVideoStatusText;

        /**
         * adView receives the loaded banner, and adOverlay is hidden once the banner arrives.
         */
        public RelativeLayout adContainer;
        public LinearLayout adView;
        public LinearLayout adOverlay;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            userImageBig = itemView.findViewById(R.id.userImageBig);
            userName = itemView.findViewById(R.id.userName);
            userLocation = itemView.findViewById(R.id.userLocation);

            locationContainer = itemView.findViewById(R.id.locationContainer);
            userDetail = itemView.findViewById(R.id.userDetail);
            blurredContainer = itemView.findViewById(R.id.blurredContainer);

            userVideoStatus = itemView.findViewById(R.id.userVideoStatus);
            userVideoStatusText = itemView.findViewById(R.id.userVideoStatusText);

            adContainer = itemView.findViewById(R.id.adContainer);
            adView = itemView.findViewById(R.id.adView);
            adOverlay = itemView.findViewById(R.id.adOverlay);
        }

    }
}
