/*
 * Shows purchasable products as rows in one of two layouts: "inapp" coin packs or "subs"
 * subscriptions, chosen by skuType. Binding hides inactive items, then fills each row in stages:
 * background, badge, subscription highlight, colours, and price and amount text. Later stages can
 * replace the background an earlier stage picked. A tap records selectedPosition and passes the
 * item to the OnClickListener. updateList swaps in a new list, calls the change listener and then
 * applies a DiffUtil diff against the old list.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.PurchaseItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.MyViewHolder> {

    RecyclerView.OnScrollListener onScrollListener;

    private List<PurchaseItem> itemList;
    private OnClickListener listener;
    private PurchaseActivity.PurchaseListChangeListener changeListener;
    /**
     * onCreateViewHolder reads this to pick the row layout, so it must be set before the first
     * holders are created. Any value other than "inapp" selects the subscription layout.
     */
    public String skuType = "inapp";
    /**
     * Position of the highlighted subscription row. It starts at 0, so the first row is
     * highlighted before any tap.
     */
    public int selectedPosition = 0;

    public PurchaseAdapter(List<PurchaseItem> itemList) {
        this.itemList = itemList;
    }

    public PurchaseAdapter(List<PurchaseItem> itemList, OnClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(skuType.equals("inapp") ? R.layout.list_item_purchase : R.layout.list_item_purchase_subscription, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int position) {
        final PurchaseItem item = itemList.get(position);

        // Inactive items stay in the list but collapse to GONE, and the return skips all further
        // binding for them.
        if (!item.isActive()) {
            viewHolder.root.setVisibility(View.GONE);
            return;
        }
        viewHolder.root.setVisibility(View.VISIBLE);

        if (listener != null) {
            // The lambda captures this bind's position. selectedPosition is read only while
            // binding, so the highlight moves on screen only when rows are bound again.
            viewHolder.root.setOnClickListener(v -> {
                selectedPosition = position;
                listener.onClick(item);
            });
        }

        // The subscription branch, the in-app badge branch and the selection check can each
        // replace this value. It is applied once, at the end.
        int bgDrawable = R.drawable.ic_product_bg;
        if(item.getType().equals("subs")) {
            bgDrawable = R.drawable.bg_product_sub;
            // Hidden first so that a recycled holder drops a discount label left from an earlier
            // item.
            viewHolder.discountContainer.setVisibility(View.GONE);

            viewHolder.periodText.setText("" + item.getPeriod().getMonth());
            // Any period above one month uses the plural string. For example, 3 shows "3" with
            // purchase_months and 1 shows purchase_month.
            viewHolder.monthText.setText(PurchaseActivity.getInstance().getResources().getString(item.getPeriod().getMonth() > 1 ? R.string.purchase_months : R.string.purchase_month));

            if(item.isDiscounted()) {
                // The save label appears only when the item is discounted and its ratio is
                // positive. A ratio of 20 turns "{NUM}" in purchase_save into "20".
                if(item.getDiscountRatio() > 0) {
                    String _save = BaseActivity.getInstance().getResources().getString(R.string.purchase_save);
                    viewHolder.saveText.setText(_save.replace("{NUM}", "" + item.getDiscountRatio()));

                    viewHolder.discountContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        // When both flags are set, best price wins: the row gets the green badge and the
        // best-price text.
        boolean showBadge = item.isPopular() || item.isBestPrice();
        int color = R.color.black;
        if (showBadge) {
            if(item.getType().equals("inapp"))
                bgDrawable = R.drawable.bg_product;

            color = item.getType().equals("inapp") ? R.color.white : R.color.black;

            int badgeBg = R.drawable.ic_top_badge_blue;
            int badgeTxt = R.string.purchase_most_popular;
            int textColor = R.color.black;

            if (item.isBestPrice()) {
                badgeBg = R.drawable.ic_top_badge_green;
                badgeTxt = R.string.purchase_best_price;
            } else {
                textColor = R.color.white;
            }

            viewHolder.badgeBg.setImageResource(badgeBg);
            viewHolder.badgeText.setText(badgeTxt);
            viewHolder.badgeText.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), textColor));
        }

        if(item.getType().equals("subs")) {
            // This comes after the badge step, so the selected subscription's active background
            // replaces any earlier choice.
            if(selectedPosition == position)
                bgDrawable = R.drawable.bg_product_sub_active;

            viewHolder.footerSeperator.setBackgroundColor(BaseActivity.getInstance().getResources().getColor(selectedPosition == position ? R.color.marigoldTwo : R.color.veryLightPinkFourteen));
            // The selected row gets a 2dp marigold separator and the other rows a 1dp light one.
            // requestLayout makes the new height take effect.
            viewHolder.footerSeperator.getLayoutParams().height = AppUtil.dpToPx(selectedPosition == position ? 2 : 1);
            viewHolder.footerSeperator.requestLayout();
        }
        viewHolder.containerBg.setBackgroundResource(bgDrawable);
        // This runs on every bind, so a recycled holder loses a badge shown for its earlier item.
        viewHolder.badgeContainer.setVisibility(showBadge ? View.VISIBLE : View.GONE);

        if(item.getType().equals("inapp"))
            viewHolder.coinImage.setImageResource(AppUtil.getResId(item.getIcon(), R.drawable.class));

        viewHolder.coinAmount.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), color));
        viewHolder.coinsText.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), color));
        viewHolder.coinPrice.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), color));

        // The price is built with the currency in front, then rebuilt with the currency after the
        // number when isCurrencyPrefix is false.
        String price = item.getCurrency() + AppUtil.numberFormat(item.getPriceValue());
        if (!item.isCurrencyPrefix())
            price = AppUtil.numberFormat(item.getPriceValue().doubleValue()) + item.getCurrency();

        viewHolder.coinPrice.setText(price);

        String amount = "" + item.getCoins();
        // Subscription amounts get a leading plus sign, so 500 coins shows as "+500".
        if(item.getType().equals("subs"))
            amount = "+" + amount;

        viewHolder.coinAmount.setText(amount);

        if(item.getType().equals("subs")) {
            viewHolder.coinPriceMonthly.setText(item.getMonthlyPriceText());
            // The per-month price shows only for periods of two months or more.
            viewHolder.coinPriceMonthly.setVisibility(item.getPeriod().getMonth() < 2 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<PurchaseItem> recordList) {
        updateList(recordList, Boolean.valueOf(true));
    }

    public void setOnChangeListener(PurchaseActivity.PurchaseListChangeListener listener) {
        this.changeListener = listener;
    }

    public void updateList(List<PurchaseItem> recordList, Boolean keepList) {
        // The diff must be computed before the field is replaced, because DiffUtil needs both the
        // old and the new contents.
        DiffUtil.DiffResult oDiff = DiffUtil.calculateDiff(new PurchaseListDiffCallback(this.itemList, recordList));
        if(!keepList)
            this.itemList = new ArrayList<PurchaseItem>();

        this.itemList = recordList;

        // changeListener has no null check, so setOnChangeListener must be called before any
        // updateList. It fires before the diff is dispatched.
        changeListener.Invoke();
        oDiff.dispatchUpdatesTo(this);
    }

    public interface OnClickListener {
        void onClick(PurchaseItem item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout root;
        public View containerBg;
        public RelativeLayout badgeContainer;
        public ImageView badgeBg;
        public ImageView coinImage;
        public TextView badgeText;
        public TextView coinAmount;
        public TextView coinsText;
        public TextView coinPrice;
        public TextView coinPriceMonthly;

        public LinearLayout discountContainer;
        public TextView saveText;
        public TextView periodText;
        public TextView monthText;
        public LinearLayout footerSeperator;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            containerBg = itemView.findViewById(R.id.containerBg);
            badgeContainer = itemView.findViewById(R.id.badgeContainer);
            badgeBg = itemView.findViewById(R.id.badgeBg);
            coinImage = itemView.findViewById(R.id.coinImage);
            badgeText = itemView.findViewById(R.id.badgeText);
            coinAmount = itemView.findViewById(R.id.coinAmount);
            coinsText = itemView.findViewById(R.id.coinsText);
            coinPrice = itemView.findViewById(R.id.coinPrice);

            coinPriceMonthly = itemView.findViewById(R.id.coinPriceMonthly);
            discountContainer = itemView.findViewById(R.id.discountContainer);
            saveText = itemView.findViewById(R.id.saveText);
            periodText = itemView.findViewById(R.id.periodText);
            monthText = itemView.findViewById(R.id.monthText);
            footerSeperator = itemView.findViewById(R.id.footerSeperator);

            int deviceWidth = BaseActivity.getInstance().screenWidth;
            // The minimum item width is 165dp for in-app items and 120dp otherwise. It is read
            // from PurchaseActivity's skuType, not from the adapter's field.
            int minRoomItemWidth = AppUtil.dpToPx(PurchaseActivity.getInstance().skuType.equals("inapp") ? 165 : 120);

            // Shrink items when two of them do not fit side by side
            if(minRoomItemWidth * 2 > deviceWidth) {
                // Example: if dpToPx(165) is 330 and screenWidth is 640, then 660 > 640. The width
                // becomes 330 minus dpToPx(30), the root is dpToPx(10) taller than it is wide, and
                // the background stays square.
                int _w = minRoomItemWidth - AppUtil.dpToPx(30);
                root.getLayoutParams().width = _w;
                root.getLayoutParams().height = _w + AppUtil.dpToPx(10);

                containerBg.getLayoutParams().width = _w;
                containerBg.getLayoutParams().height = _w;

                root.requestLayout();
                containerBg.requestLayout();
            }
        }

    }
}
