/*
 * Binds NotificationItem objects to RecyclerView rows, which share one layout holding a
 * notification area and an ad slot. Items whose username is "adplace" become fixed-height banner
 * slots. Other items show read or unread styling, the notification text and a photo, blurred for
 * blurred items. They also show a video status icon that starts a call check and a message icon
 * that opens ChatActivity when messaging is on. Row taps go to NotificationsActivity.itemClicked.
 * Checkbox selection is a set of record ids in selectedList, which setChecks and updateList reset
 * and getSelectedList exposes. setOnChangeListener must be called before updateList.
 */
package com.cydatra.fiery.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.NotificationsActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.NotificationItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * Holds the list reference passed to the constructor or updateList, so getItemCount and
     * binding read the caller's list directly.
     */
    private List<NotificationItem> itemList;
    private OnClickListener listener;
    RecyclerView.OnScrollListener onScrollListener;
    /**
     * Read only during binding, so showHideSelect affects a row only when it is bound again.
     */
    private boolean showSelect = false;
    /**
     * Used as a set of record ids, each mapped to "1"; a duplicate key is stored once.
     */
    private JSONObject selectedList = new JSONObject();

    /**
     * Stores the list reference; row taps are handled through NotificationsActivity in
     * onBindViewHolder.
     */
    public NotificationAdapter(List<NotificationItem> list) {
        this.itemList = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // One layout serves every view type; attachToRoot is false because RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_notification, viewGroup, false);
        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final NotificationItem item = itemList.get(position);
        // Hidden and the height reset on every bind because holders are recycled. Only ad rows
        // show it again, at their fixed height.
        holder.adContainer.setVisibility(View.GONE);
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The username "adplace" marks a banner slot, and no other field of such an item is read.
        if (item.getUsername().equals("adplace")) {
            // The row takes the fixed height from AppUtil.dpToPx(100) instead of wrapping its
            // content.
            holder.itemView.getLayoutParams().height = AppUtil.dpToPx(100);
            holder.itemView.invalidate();

            holder.adContainer.setVisibility(View.VISIBLE);
            // A holder that already shows a banner keeps it, and no new one is requested.
            if (holder.adView.getChildCount() > 0) return;

            // Built on the DashboardActivity instance and loaded asynchronously. The banner is
            // attached only in onAdLoaded, so a failed load adds nothing.
            final AdView adView = new AdView(DashboardActivity.getInstance());
            adView.setAdSize(AdSize.FLUID);
            adView.setAdUnitId(DashboardActivity.getInstance().getResources().getString(R.string.admobNotificationBanner));
            adView.setAdListener(new AdListener() {
                // Apart from onAdLoaded, each callback only defers to the AdListener default.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only the first banner to load is attached to the container. Later loads from
                    // rebinding are destroyed, and the overlay is hidden once a banner is in
                    // place.
                    if (holder.adView.getChildCount() < 1) {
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
            // Each bind of an ad row whose container is still empty sends a fresh request, so one
            // holder can have several loads in flight.
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // Reset to visible first, so a recycled row hidden for an item whose isShow() was
            // false does not stay hidden.
            holder.root.setVisibility(View.VISIBLE);
            if (!item.isShow()) {
                holder.root.setVisibility(View.GONE);
            }

            // White is the read background and unread overrides it. Both are set on every bind, so
            // a recycled row drops the previous item's color.
            holder.root.setBackgroundColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.white));
            if (!item.isRead()) {
                holder.root.setBackgroundColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.veryLightPinkNine));
            }
            // The checkbox and fakeMargin switch in opposition: fakeMargin shows while selection
            // is off and hides when showSelect brings the checkbox in.
            holder.containerCheckbox.setVisibility(View.GONE);
            holder.fakeMargin.setVisibility(View.VISIBLE);
            // Reset to unchecked on every bind, then set from selectedList below, so the tag
            // always matches the selection.
            holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_unchecked);
            holder.checkbox.setTag("uncheck");
            if (showSelect) {
                holder.containerCheckbox.setVisibility(View.VISIBLE);
                holder.fakeMargin.setVisibility(View.GONE);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap on root goes to the NotificationsActivity instance with this
                    // bind's item, whether selection mode is on or not.
                    NotificationsActivity.getInstance().itemClicked(item);
                }
            });

            // A row shows checked while its record id is in selectedList.
            if (selectedList.has(item.getRecordId())) {
                holder.checkbox.setTag("check");
                holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_checked);
            }
            holder.containerCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tag state. Selection here is keyed by getRecordId(), matching
                    // the checked state drawn above.
                    String newTag = holder.checkbox.getTag().toString().equals("check") ? "uncheck" : "check";
                    // A JSONException from put or remove is printed, and the tag and image still
                    // flip.
                    try {
                        if (newTag.equals("check")) {
                            if (!selectedList.has(item.getRecordId())) {
                                selectedList.put(item.getRecordId(), "1");
                            }
                        } else {
                            if (selectedList.has(item.getRecordId())) {
                                selectedList.remove(item.getRecordId());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    holder.checkbox.setTag(newTag);
                    holder.checkbox.setImageResource(newTag.equals("check") ?
                            R.drawable.ic_icon_bordered_checkbox_checked :
                            R.drawable.ic_icon_bordered_checkbox_unchecked);
                    // Passes true only when the number of selected record ids equals the row
                    // count, ad rows included. With 6 rows and 6 ids it is true; unchecking one
                    // gives false.
                    NotificationsActivity.getInstance().changeSelectText(selectedList.length() == getItemCount());
                }
            });
            // A positive age is appended: username "u" with age 30 gives "u, 30", and age 0 gives
            // just "u".
            String titleText = item.getUsername() + (item.getAge() > 0 ? ", " + item.getAge() : "");
            holder.title.setText(titleText);
            // type_title shows the notification text from getText().
            holder.type_title.setText(item.getText());
            holder.date_text.setText(item.getTimelabel());

            // Unread styling is the default here and read styling overrides it, the reverse of the
            // background order above. Either way the date and type texts get a font and all three
            // texts get a color on every bind.
            Typeface typeFace = ResourcesCompat.getFont(BaseActivity.getInstance(), R.font.montserrat_bold);
            int titleColor = ContextCompat.getColor(BaseActivity.getInstance(), R.color.black);
            if (item.isRead()) {
                typeFace = ResourcesCompat.getFont(BaseActivity.getInstance(), R.font.montserrat);
                titleColor = ContextCompat.getColor(BaseActivity.getInstance(), R.color.brownGray);
            }
            holder.date_text.setTypeface(typeFace);
            holder.type_title.setTypeface(typeFace);
            holder.title.setTextColor(titleColor);
            holder.type_title.setTextColor(titleColor);
            holder.date_text.setTextColor(titleColor);

            // An empty photo string shows the placeholder, so a recycled row drops the previous
            // photo. Blurred items use the blurred loader.
            if (!item.getPhoto().equals("")) {
                if(item.isBlurred()) {
                    AppUtil.loadPictureBlurred(NotificationsActivity.getInstance(), holder.photo, item.getPhoto());
                }else {
                    AppUtil.loadPicture(NotificationsActivity.getInstance(), holder.photo, item.getPhoto());
                }
            } else {
                AppUtil.loadPicture(NotificationsActivity.getInstance(), holder.photo, (String) null);
            }

            // Video status "1" maps to available, "2" to busy, and any other value, including an
            // empty string, to unavailable.
            int icon = R.drawable.ic_list_item_user_status_unavailable;
            if (item.getVideoStatus().equals("1")) {
                icon = R.drawable.ic_list_item_user_status_available;
            } else if (item.getVideoStatus().equals("2")) {
                icon = R.drawable.ic_list_item_user_status_busy;
            }
            holder.statusImage.setImageResource(icon);
            // The tap asks DashboardActivity to check the user's call status with "outgoing",
            // whichever icon is shown.
            holder.statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardActivity.getInstance().checkUserCallStatus(item.getUserId(), "outgoing");
                }
            });

            // Message status "1" shows the on icon; any other value shows the off icon.
            holder.statusMessage.setImageResource(item.getMessageStatus().equals("1") ?
                    R.drawable.ic_status_message_on :
                    R.drawable.ic_status_message_off);
            holder.statusMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only message status "1" opens the chat; otherwise the tap does nothing.
                    if (item.getMessageStatus().equals("1")) {
                        // ChatActivity, started from the DashboardActivity instance, receives the
                        // user's id, name, photo, location and video status under these extra
                        // keys.
                        Intent intent = new Intent(DashboardActivity.getInstance(), ChatActivity.class);
                        intent.putExtra("user_id", item.getUserId());
                        intent.putExtra("user_name", item.getUsername());
                        intent.putExtra("user_photo", item.getPhoto());
                        intent.putExtra("user_location", item.getLocation());
                        intent.putExtra("user_status", item.getVideoStatus());
                        DashboardActivity.getInstance().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return itemList == null ? 0 : itemList.size();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onReachEndListener) {
        this.onScrollListener = onReachEndListener;
    }

    /**
     * Same as updateList(list, true).
     */
    public void updateList(List<NotificationItem> list) {
        updateList(list, true);
    }

    // Interface
    private NotificationsActivity.NotificationListChangeListener changeListener;

    public interface OnClickListener {
        void onClick(NotificationItem item);
    }

    /**
     * Must be called before updateList, which invokes changeListener without a null check.
     */
    public void setOnChangeListener(NotificationsActivity.NotificationListChangeListener listener) {
        changeListener = listener;
    }

    /**
     * DiffUtil needs both lists, so the diff is calculated before itemList is replaced. It is
     * dispatched after the swap so the adapter reports the new data. The selection is cleared on
     * every update.
     */
    public void updateList(List<NotificationItem> list, Boolean isAppend) {
        NotificationListDiffCallback diffCallback = new NotificationListDiffCallback(this.itemList, list);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        selectedList = new JSONObject();
        if (!isAppend)
            this.itemList = new ArrayList<>();
        this.itemList = list;
        // changeListener runs after the swap and before RecyclerView receives the updates.
        changeListener.Invoke();
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Only sets the flag; rows switch between checkbox and fakeMargin when next bound.
     */
    public void showHideSelect(boolean show) {
        showSelect = show;
    }

    /**
     * Empties the selection. With check true, the record id of every held item is selected, drawn
     * or not.
     */
    public void setChecks(boolean check) {
        selectedList = new JSONObject();
        // check is in the loop test, so with false the body never runs and the selection stays
        // empty.
        for (int i = 0; check && i < itemList.size(); i++) {
            try {
                selectedList.put(itemList.get(i).getRecordId(), "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live JSONObject, so changes made through it alter the selection. updateList and
     * setChecks replace it, and after that an earlier reference no longer follows the adapter.
     */
    public JSONObject getSelectedList() {
        return selectedList;
    }

    /**
     * Looks up each row view once when the holder is created, so every bind reuses the references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date_text, type_title;
        public ConstraintLayout root;
        public CircleImageView photo;
        public ImageView checkbox, statusImage, statusMessage;
        public LinearLayout fakeMargin, containerCheckbox, containerPhoto;
        /**
         * adView is a LinearLayout container, not an AdView. Its child count tells binding and
         * onAdLoaded whether a banner is already attached.
         */
        public LinearLayout adView, adOverlay;
        public RelativeLayout adContainer;

        public MyViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title);
            type_title = view.findViewById(R.id.type_title);
            date_text = view.findViewById(R.id.date_text);
            photo = view.findViewById(R.id.photo);
            checkbox = view.findViewById(R.id.checkbox);
            statusImage = view.findViewById(R.id.statusImage);
            statusMessage = view.findViewById(R.id.statusMessage);
            fakeMargin = view.findViewById(R.id.fakeMargin);
            containerCheckbox = view.findViewById(R.id.containerCheckbox);
            containerPhoto = view.findViewById(R.id.containerPhoto);

            adContainer = view.findViewById(R.id.adContainer);
            adView = view.findViewById(R.id.adView);
            adOverlay = view.findViewById(R.id.adOverlay);
        }
    }
}
