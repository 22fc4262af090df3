/*
 * Binds call history rows into a RecyclerView. An item whose username is "adplace" becomes a 100dp
 * row holding an AdMob banner, and every other item shows the user's photo, name, time label,
 * call-status and message icons, and an optional selection checkbox. Selection lives in
 * selectedList, a JSONObject keyed by item id: showHideSelect shows or hides the checkboxes,
 * setChecks selects all or none, updateList clears it, and getSelectedList hands it out. Taps go
 * to the DashboardActivity and FragmentHistory singletons to open profiles, check call status,
 * open chats and update the select-all text.
 */
package com.cydatra.fiery.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.fragments.FragmentHistory;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.HistoryItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private List<HistoryItem> itemList = new ArrayList<>();
    private FragmentHistory.HistoryListChangeListener changeListener;
    RecyclerView.OnScrollListener onScrollListener;
    private OnClickListener listener;
    /**
     * When true, every user row shows its checkbox containers; changed only through
     * showHideSelect, which rebinds all rows.
     */
    private boolean showSelect = false;
    /**
     * Keys are selected item ids and each value is "1"; only whether a key is present is ever
     * read.
     */
    private JSONObject selectedList = new JSONObject();

    public interface OnClickListener {
        void onClick(HistoryItem historyItem);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public RelativeLayout adContainer;
        public LinearLayout adView;
        public LinearLayout adOverlay;
        public TextView title;
        public TextView date_text;
        public CircleImageView photo;
        public ImageView checkbox;
        public ImageView statusImage;
        public ImageView statusMessage;
        public LinearLayout containerCheckbox;
        public LinearLayout containerCheckboxFake;
        public LinearLayout containerPhoto;

        public MyViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            adContainer = view.findViewById(R.id.adContainer);
            adView = view.findViewById(R.id.adView);
            adOverlay = view.findViewById(R.id.adOverlay);
            title = view.findViewById(R.id.title);
            date_text = view.findViewById(R.id.date_text);
            photo = view.findViewById(R.id.photo);
            checkbox = view.findViewById(R.id.checkbox);
            statusImage = view.findViewById(R.id.statusImage);
            statusMessage = view.findViewById(R.id.statusMessage);
            containerCheckbox = view.findViewById(R.id.containerCheckbox);
            containerCheckboxFake = view.findViewById(R.id.containerCheckboxFake);
            containerPhoto = view.findViewById(R.id.containerPhoto);
        }
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so getItemCount follows later
     * changes to that list.
     */
    public HistoryAdapter(List<HistoryItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final HistoryItem historyItem = itemList.get(position);
        final HistoryAdapter adapter = this;
        // Holders are recycled, so the ad container is hidden and the height reset first. A user
        // row reusing an ad row's holder would otherwise still show the banner area at its height.
        holder.adContainer.setVisibility(View.GONE);
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The username must be non-null here; the literal "adplace" marks a row that holds an ad
        // instead of a user.
        if(historyItem.getUsername().equals("adplace")) {

            // Ad rows get a fixed 100dp height, converted to pixels by AppUtil, replacing the
            // WRAP_CONTENT set above.
            holder.itemView.getLayoutParams().height = AppUtil.dpToPx(100);
            holder.itemView.invalidate();

            holder.adContainer.setVisibility(View.VISIBLE);
            // A holder that already shows a banner keeps it. Otherwise a new AdView is created and
            // a load is requested.
            if(holder.adView.getChildCount() > 0) return;
            // The banner is built on the DashboardActivity instance with the FLUID size and the ad
            // unit id from the admobHistoryBanner string resource.
            AdView adView = new AdView(DashboardActivity.getInstance());

            adView.setAdSize(AdSize.FLUID);
            adView.setAdUnitId(DashboardActivity.getInstance().getResources().getString(R.string.admobHistoryBanner));

            adView.setAdListener(new AdListener() {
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

                    // A banner is attached only while the holder's adView container is empty. A
                    // holder that already shows a banner keeps it and the later one is destroyed,
                    // and the overlay is hidden only once a banner is attached.
                    if(holder.adView.getChildCount() < 1) {
                        holder.adView.addView(adView);
                        holder.adOverlay.setVisibility(View.GONE);
                    } else {
                        adView.destroy();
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
            // Loading is asynchronous: the banner is attached only later in onAdLoaded, so the
            // overlay stays visible until then and remains if loading fails.
            adView.loadAd(adRequest);
        } else {
            // Root is made visible first because a recycled holder may have been hidden by an
            // earlier item whose isShow was false.
            holder.root.setVisibility(View.VISIBLE);

            if(!historyItem.isShow()) {
                // A hidden item still keeps its position in the list and is still counted by
                // getItemCount.
                holder.root.setVisibility(View.GONE);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message status is passed as a boolean that is true only for the string "1".
                    DashboardActivity.getInstance().openProfile(historyItem.getUserId(), historyItem.getUsername(), historyItem.getPhoto(), historyItem.getLocation(),
                            historyItem.getAge(), historyItem.getMessageStatus().equals("1"), historyItem.getVideoStatus(), historyItem.getVideo(), historyItem.getVideoThumb());
                }
            });

            // Checkbox visibility, image and tag are reset to hidden and unchecked, then set again
            // from showSelect and selectedList, so the state of the holder's previous row never
            // carries over.
            holder.containerCheckbox.setVisibility(View.GONE);
            holder.containerCheckboxFake.setVisibility(View.GONE);
            holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_unchecked);
            holder.checkbox.setTag("uncheck");

            if(showSelect) {
                holder.containerCheckbox.setVisibility(View.VISIBLE);
                holder.containerCheckboxFake.setVisibility(View.VISIBLE);
            }

            // A row shows checked while its item's id is in selectedList.
            if(selectedList.has(historyItem.getId())) {
                holder.checkbox.setTag("check");
                holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_checked);
            }

            holder.containerCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag mirrors the drawn state: a tag of "check" becomes "uncheck", and any
                    // other tag becomes "check". The tag is always set during binding, so getTag
                    // is non-null here.
                    String currentStatus = holder.checkbox.getTag().toString().equals("check") ? "uncheck" : "check";

                    try {
                        if(currentStatus.equals("check")) {
                            if(!selectedList.has(historyItem.getId())) {
                                // The has() checks skip a put for an id that is already present
                                // and a remove for one that is absent.
                                selectedList.put(historyItem.getId(), "1");
                            }
                        } else {
                            if(selectedList.has(historyItem.getId())) {
                                selectedList.remove(historyItem.getId());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    holder.checkbox.setTag(currentStatus);
                    holder.checkbox.setImageResource(currentStatus.equals("check") ? R.drawable.ic_icon_bordered_checkbox_checked : R.drawable.ic_icon_bordered_checkbox_unchecked);
                    // Passes true only when the number of selected ids equals getItemCount, which
                    // counts every held item, ad rows and hidden rows included; e.g. 4 of 5 items
                    // selected passes false.
                    FragmentHistory.getInstance().changeSelectText(selectedList.length() == adapter.getItemCount());
                }
            });

            holder.title.setText(historyItem.getUsername());
            holder.date_text.setText(historyItem.getTimelabel());

            // No photo shows the placeholder, so a recycled row drops the previous user's photo.
            if(!historyItem.getPhoto().equals(""))
                AppUtil.loadPicture(FragmentHistory.getInstance(), holder.photo, historyItem.getPhoto());
            else
                AppUtil.loadPicture(FragmentHistory.getInstance(), holder.photo, null);

            // Video status "1" shows the available icon, "2" the busy icon, and any other value
            // keeps this unavailable default.
            int statusImageResource = R.drawable.ic_list_item_user_status_unavailable;

            if(historyItem.getVideoStatus().equals("1")) {
                statusImageResource = R.drawable.ic_list_item_user_status_available;
            } else if(historyItem.getVideoStatus().equals("2")) {
                statusImageResource = R.drawable.ic_list_item_user_status_busy;
            }

            holder.statusImage.setImageResource(statusImageResource);
            holder.statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always asks for an outgoing call check with this user's id, whatever status
                    // icon is shown.
                    DashboardActivity.getInstance().checkUserCallStatus(historyItem.getUserId(), "outgoing");
                }
            });

            // The message icon is on only when message status is exactly "1", and the click
            // handler below opens a chat only in that case.
            holder.statusMessage.setImageResource(historyItem.getMessageStatus().equals("1") ? R.drawable.ic_status_message_on :  R.drawable.ic_status_message_off);
            holder.statusMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(historyItem.getMessageStatus().equals("1")) {
                        // The chat is started from the DashboardActivity instance, with the user's
                        // id, name, photo, location and video status passed as string extras.
                        Intent chatIntent = new Intent(DashboardActivity.getInstance(), ChatActivity.class);
                        chatIntent.putExtra("user_id", historyItem.getUserId());
                        chatIntent.putExtra("user_name", historyItem.getUsername());
                        chatIntent.putExtra("user_photo", historyItem.getPhoto());
                        chatIntent.putExtra("user_location", historyItem.getLocation());
                        chatIntent.putExtra("user_status", historyItem.getVideoStatus());
                        DashboardActivity.getInstance().startActivity(chatIntent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<HistoryItem> recordList) {
        updateList(recordList, true);
    }

    public void setOnChangeListener(FragmentHistory.HistoryListChangeListener changeListener) {this.changeListener = changeListener; }

    public void updateList(List<HistoryItem> recordList, Boolean keepList) {
        // The diff compares the old list with the new one, so it must run before the field is
        // reassigned.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HistoryListDiffCallback(this.itemList, recordList));
        // Every update drops the earlier selection, even for ids still present in the new list; an
        // object returned earlier by getSelectedList keeps its old keys.
        selectedList = new JSONObject();

        if(!keepList) {
            this.itemList = new ArrayList<>();
        }

        this.itemList = recordList;
        diffResult.dispatchUpdatesTo(this);
        // After the diff updates are dispatched, every row is also rebound in full.
        this.notifyDataSetChanged();
        // Invoked with no null check after the adapter has been notified, so setOnChangeListener
        // must come before the first updateList.
        this.changeListener.Invoke();
    }

    public void showHideSelect(boolean show) {
        this.showSelect = show;
        // Rebinding all rows shows or hides each row's checkbox containers according to the new
        // flag.
        this.notifyDataSetChanged();
    }

    /**
     * Clears the selection. With check true, the id of every held item is selected, drawn or
     * not; with false, all rows show unchecked.
     */
    public void setChecks(boolean check) {
        this.selectedList = new JSONObject();
        for (int i = 0; check && i < itemList.size(); i++) {
            try {
                selectedList.put(itemList.get(i).getId(), "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rebinding every row redraws each checkbox from the new selectedList.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live object, not a copy; updateList and setChecks swap in a new object, so a
     * reference held from here stops reflecting later selections.
     */
    public JSONObject getSelectedList() {
        return this.selectedList;
    }
}
