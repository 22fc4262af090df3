/*
 * Lets DiffUtil compare two PurchaseItem lists, matching items by their inherited getId and
 * treating matching ids as unchanged.
 */
package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.PurchaseItem;

import java.util.List;

public class PurchaseListDiffCallback extends ModelListDiffCallback<PurchaseItem> {

    public PurchaseListDiffCallback(List<PurchaseItem> oldItemList, List<PurchaseItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
