/*
 * Lets DiffUtil compare two MessageItem lists; items with equal getId count as the same and
 * unchanged.
 */
package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.MessageItem;

import java.util.List;

public class MessageListDiffCallback extends ModelListDiffCallback<MessageItem> {

    public MessageListDiffCallback(List<MessageItem> oldItemList, List<MessageItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
