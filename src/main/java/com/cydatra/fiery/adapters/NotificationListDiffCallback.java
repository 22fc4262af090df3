package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.NotificationItem;

import java.util.List;

/**
 * Items and contents are compared by getRecordId and getType, because NotificationsActivity never
 * sets an id and getId is "" for every item.
 */
public class NotificationListDiffCallback extends ModelListDiffCallback<NotificationItem> {

    public NotificationListDiffCallback(List<NotificationItem> oldItemList, List<NotificationItem> newItemList) {
        super(oldItemList, newItemList);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        NotificationItem oldItem = oldItemList.get(oldItemPosition);
        NotificationItem newItem = newItemList.get(newItemPosition);
        return oldItem.getRecordId().equals(newItem.getRecordId()) && oldItem.getType().equals(newItem.getType());
    }
}
