/*
 * Describes a gift with a coin cost and a name, and maps its id to a drawable named "gift_"
 * followed by that id.
 */
package com.cydatra.fiery.models;

import com.cydatra.fiery.utility.AppUtil;

public class GiftItem extends ModelAbstract {
    public int coins = 0;
    public String name = "";
    public String resourceName = "";
    public int resourceId = 0;

    public int getCoins() {
        return coins;
    }

    public GiftItem setCoins(int coins) {
        this.coins = coins;
        return this;
    }

    public String getName() {
        return name;
    }

    public GiftItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * The id must be set first: id "3" gives "gift_3", and resourceId is then looked up among
     * drawables.
     */
    public GiftItem setResourceName() {
        this.resourceName = "gift_" + this.getId();
        this.setResourceId();
        return this;
    }

    /**
     * Does not refresh resourceId; call setResourceId after it.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId() {
        this.resourceId = AppUtil.getResourceId(this.getResourceName(), "drawable");
    }

    @Override
    public GiftItem setId(String id) {
        return (GiftItem) super.setId(id);
    }
}
