/*
 * Lets DiffUtil compare two HistoryItem lists; items with equal getId count as the same and
 * unchanged.
 */
package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.HistoryItem;

import java.util.List;

public class HistoryListDiffCallback extends ModelListDiffCallback<HistoryItem> {

    public HistoryListDiffCallback(List<HistoryItem> oldItemList, List<HistoryItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
