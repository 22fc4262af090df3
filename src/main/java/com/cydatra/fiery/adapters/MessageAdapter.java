/*
 * Binds a list of MessageItem objects to RecyclerView rows, all inflated from one layout that
 * holds both a message area and an ad slot. An item whose username is "adplace" turns its row into
 * a banner slot with a fixed height. Every other item is drawn as a message with read or unread
 * styling, an optional selection checkbox and a photo. The selection lives in selectedList, a
 * JSONObject used as a set of user ids: checkbox clicks add and remove keys, setChecks and
 * updateList rebuild it, and getSelectedList hands it out. updateList diffs the new list against
 * the held one and needs setOnChangeListener to have been called first.
 */
package com.cydatra.fiery.adapters;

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
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.MessageItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
    /**
     * Both constructors and updateList store the caller's list reference without copying it, so
     * getItemCount and binding read that same list.
     */
    private List<MessageItem> itemList = new ArrayList<>();
    private OnClickListener listener;
    RecyclerView.OnScrollListener onScrollListener;
    /**
     * Read only during binding, so a change made through showHideSelect reaches a row only when
     * that row is bound again.
     */
    private boolean showSelect = false;
    /**
     * Used as a set: keys are user ids, each mapped to "1", so the same key selected twice is
     * stored once.
     */
    private JSONObject selectedList = new JSONObject();

    /**
     * Leaves listener null, so rows bound by this adapter get no click handler on root.
     */
    public MessageAdapter(List<MessageItem> list) {
        this.itemList = list;
    }

    /**
     * When root is tapped, each row passes the item it is bound to to onClickListner.onClick.
     */
    public MessageAdapter(List<MessageItem> list, OnClickListener onClickListner) {
        this.itemList = list;
        this.listener = onClickListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout whatever the view type; attachToRoot is false because
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_message, viewGroup, false);
        return new MessageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final MessageItem item = itemList.get(position);

        // Holders are recycled, so the ad container is hidden and the height reset on every bind;
        // ad rows show it again at their own height.
        holder.adContainer.setVisibility(View.GONE);
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The username "adplace" marks a banner slot, and no other field of such an item is read.
        if (item.getUsername().equals("adplace")) {
            // Ad rows take the fixed height from AppUtil.dpToPx(100) instead of wrapping their
            // content.
            holder.itemView.getLayoutParams().height = AppUtil.dpToPx(100);
            holder.itemView.invalidate();

            holder.adContainer.setVisibility(View.VISIBLE);

            // A holder that already shows a banner keeps it. Otherwise a new AdView is built and
            // requested; only the first one to load is attached.
            if (holder.adView.getChildCount() > 0) return;
            // The banner is built on the DashboardActivity instance and loads asynchronously. It
            // is attached from onAdLoaded, not here, so nothing is added when a load fails.
            final AdView adView = new AdView(DashboardActivity.getInstance());
            adView.setAdSize(AdSize.FLUID);
            adView.setAdUnitId(DashboardActivity.getInstance().getResources().getString(R.string.admobSessionBanner));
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
                    // If the container already holds a banner, a later load is destroyed, so
                    // rebinding never stacks two banners. The overlay stays until a banner is
                    // attached.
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
            // Each bind of an ad row whose container is still empty sends a new request, so
            // several loads can be in flight for one holder until the first one lands.
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // Visibility is reset to visible first, so a recycled row that was hidden for an item
            // whose isShow() was false does not stay hidden.
            holder.root.setVisibility(View.VISIBLE);
            if (!item.isShow()) {
                holder.root.setVisibility(View.GONE);
            }

            // Read styling is applied first and unread styling overrides it. Every bind therefore
            // sets the background, fonts and colors, and none carry over from the previous item.
            holder.root.setBackgroundColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.white));
            Typeface typeFace = ResourcesCompat.getFont(BaseActivity.getInstance(), R.font.montserrat);
            int titleColor = ContextCompat.getColor(BaseActivity.getInstance(), R.color.brownGray);
            if (!item.isRead()) {
                holder.root.setBackgroundColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.veryLightPinkNine));
                typeFace = ResourcesCompat.getFont(BaseActivity.getInstance(), R.font.montserrat_bold);
                titleColor = ContextCompat.getColor(BaseActivity.getInstance(), R.color.black);
            }
            holder.date_text.setTypeface(typeFace);
            holder.last_text.setTypeface(typeFace);
            holder.title.setTextColor(titleColor);
            holder.last_text.setTextColor(titleColor);
            holder.date_text.setTextColor(titleColor);

            if (listener != null) {
                // Set only when a listener exists. The lambda captures this bind's item, so a
                // recycled row reports its current item.
                holder.root.setOnClickListener(view -> listener.onClick(item));
            }
            holder.last_text.setText(item.getContent());
            // Checkbox visibility, image and tag are reset to unchecked on every bind and then
            // taken from selectedList below, which keeps the drawn state, the tag and the
            // selection in step.
            holder.containerCheckbox.setVisibility(View.GONE);
            holder.containerCheckboxFake.setVisibility(View.GONE);
            holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_unchecked);
            holder.checkbox.setTag("uncheck");
            if (showSelect) {
                holder.containerCheckbox.setVisibility(View.VISIBLE);
                holder.containerCheckboxFake.setVisibility(View.VISIBLE);
            }

            // A row shows checked while its key is in selectedList.
            if (selectedList.has(item.getUserId())) {
                holder.checkbox.setTag("check");
                holder.checkbox.setImageResource(R.drawable.ic_icon_bordered_checkbox_checked);
            }
            holder.containerCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag, not selectedList, decides the toggle: a row tagged "check" yields
                    // "uncheck", and its user id is removed. A JSONException from put is printed,
                    // and the tag and image still flip.
                    String newTag = holder.checkbox.getTag().toString().equals("check") ? "uncheck" : "check";
                    try {
                        if (newTag.equals("check")) {
                            if (!selectedList.has(item.getUserId())) {
                                selectedList.put(item.getUserId(), "1");
                            }
                        } else {
                            if (selectedList.has(item.getUserId())) {
                                selectedList.remove(item.getUserId());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    holder.checkbox.setTag(newTag);
                    holder.checkbox.setImageResource(newTag.equals("check") ?
                            R.drawable.ic_icon_bordered_checkbox_checked :
                            R.drawable.ic_icon_bordered_checkbox_unchecked);
                    // Passes true only when the number of selected keys equals the row count, ad
                    // rows included. With 5 rows and 4 keys it passes false; checking the fifth
                    // row makes it true.
                    FragmentMessages.getInstance().changeSelectText(selectedList.length() == getItemCount());
                }
            });
            // A positive age is appended, so username "u" with age 24 gives "u, 24", while age 0
            // gives just "u".
            String titleText = item.getUsername() + (item.getAge() > 0 ? ", " + item.getAge() : "");
            holder.title.setText(titleText);
            holder.date_text.setText(item.getTimelabel());

            // An empty string shows the placeholder, so a recycled row drops the previous photo.
            if (!item.getPhoto().equals(""))
                AppUtil.loadPicture(FragmentMessages.getInstance(), holder.photo, item.getPhoto());
            else
                AppUtil.loadPicture(FragmentMessages.getInstance(), holder.photo, null);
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
    public void updateList(List<MessageItem> list) {
        updateList(list, true);
    }

    // Interface
    private FragmentMessages.MessageListChangeListener changeListener;

    public interface OnClickListener {
        void onClick(MessageItem item);
    }

    /**
     * Must be called before updateList, which invokes changeListener without a null check.
     */
    public void setOnChangeListener(FragmentMessages.MessageListChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The diff is computed from the old and new lists before itemList is replaced. Updates are
     * dispatched only after the swap, so the adapter already reports the new contents when
     * RecyclerView applies them. The selection is cleared on every update.
     */
    public void updateList(List<MessageItem> list, Boolean isAppend) {
        MessageListDiffCallback diffCallback = new MessageListDiffCallback(this.itemList, list);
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
     * Only sets the flag; a row shows or hides its checkbox when it is next bound.
     */
    public void showHideSelect(boolean show) {
        showSelect = show;
    }

    /**
     * Clears the selection. With check true, the key of every held item is selected, drawn or not.
     */
    public void setChecks(boolean check) {
        selectedList = new JSONObject();
        // check is part of the loop test, so with false the body never runs and the selection
        // stays empty.
        for (int i = 0; check && i < itemList.size(); i++) {
            try {
                selectedList.put(itemList.get(i).getUserId(), "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live JSONObject, so changes made through it alter the adapter's selection.
     * updateList and setChecks replace it with a new object, and after that an earlier reference
     * no longer follows the adapter.
     */
    public JSONObject getSelectedList() {
        return selectedList;
    }

    /**
     * Looks up each row view once when the holder is created, so binding reuses the references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date_text, last_text;
        public ConstraintLayout root;
        public CircleImageView photo;
        public ImageView checkbox, statusImage;
        public LinearLayout containerCheckboxFake, containerCheckbox, containerPhoto;
        /**
         * adView is a LinearLayout container, not an AdView. Its child count serves as the flag
         * for whether a banner is already attached.
         */
        public LinearLayout adView, adOverlay;
        public RelativeLayout adContainer;

        public MyViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title);
            date_text = view.findViewById(R.id.date_text);
            last_text = view.findViewById(R.id.last_text);
            photo = view.findViewById(R.id.photo);
            checkbox = view.findViewById(R.id.checkbox);
            containerCheckbox = view.findViewById(R.id.containerCheckbox);
            containerCheckboxFake = view.findViewById(R.id.containerCheckboxFake);
            containerPhoto = view.findViewById(R.id.containerPhoto);

            adContainer = view.findViewById(R.id.adContainer);
            adView = view.findViewById(R.id.adView);
            adOverlay = view.findViewById(R.id.adOverlay);
        }
    }
}
