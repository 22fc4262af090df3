/*
 * Lets DiffUtil compare two GiftItem lists; items with equal getId count as the same and
 * unchanged.
 */
package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.GiftItem;

import java.util.List;

public class GiftListDiffCallback extends ModelListDiffCallback<GiftItem> {

    public GiftListDiffCallback(List<GiftItem> oldItemList, List<GiftItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
