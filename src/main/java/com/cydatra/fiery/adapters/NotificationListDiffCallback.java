package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.NotificationItem;

import java.util.List;

/**
 * Items and contents are compared by getRecordId and getType, because NotificationsActivity never
 * sets an id and getId is "" for every item.
 */
public class NotificationListDiffCallback extends DiffUtil.Callback {
    private final List<NotificationItem> oldItemList;
    private final List<NotificationItem> newItemList;

    public NotificationListDiffCallback(List<NotificationItem> oldItemList, List<NotificationItem> newItemList) {
        this.oldItemList = oldItemList;
        this.newItemList = newItemList;
    }

    @Override
    public int getOldListSize() {
        return oldItemList.size();
    }

    @Override
    public int getNewListSize() {
        return newItemList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItemList != null && newItemList != null &&
                oldItemList.get(oldItemPosition).getRecordId().equals(newItemList.get(newItemPosition).getRecordId()) &&
                oldItemList.get(oldItemPosition).getType().equals(newItemList.get(newItemPosition).getType());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final NotificationItem oldItem = oldItemList.get(oldItemPosition);
        final NotificationItem newItem = newItemList.get(newItemPosition);

        return oldItem.getRecordId().equals(newItem.getRecordId()) && oldItem.getType().equals(newItem.getType());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
