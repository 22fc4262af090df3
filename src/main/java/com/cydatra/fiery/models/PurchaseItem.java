/*
 * Describes one purchasable pack: a title, a type defaulting to "inapp", a coin count, an icon
 * name, display price strings, numeric prices and a billing period. The nested Period enum maps
 * ISO 8601 duration codes to constants and month counts, and getPeriod turns a code string back
 * into a constant. Setters mostly return this for chaining, and setId is overridden to keep that
 * chain typed as PurchaseItem. Text prices and numeric prices are separate fields, and each
 * changes only through its own setter.
 */
package com.cydatra.fiery.models;

public class PurchaseItem extends ModelAbstract {

    public String title = "";
    /**
     * Defaults to "inapp"; setType stores any string without checking it.
     */
    public String type = "inapp";

    public int coins = 0;
    public String icon = "ic_coin_1";

    /**
     * The display strings start as "$6.99" and "$6.99/mo", while priceValue and monthlyPriceValue
     * start at 0.00; setting one kind never updates the other.
     */
    public String priceText = "$6.99";
    public String monthlyPriceText = "$6.99/mo";
    public String currency = "";
    public boolean popular = false;
    public boolean bestPrice = false;

    public boolean welcomeOffer = false;
    public boolean consumable = false;

    public boolean selected = false;

    /**
     * Boxed Double, so setPriceValue and setMonthlyPriceValue accept null and the getters then
     * return null; unboxing such a value into a double throws NullPointerException.
     */
    public Double priceValue = 0.00;
    public Double monthlyPriceValue = 0.00;

    /**
     * NONE until set, and getMonth on NONE gives 1.
     */
    public Period period = Period.NONE;
    public boolean discounted = false;

    public boolean referencePack = false;
    public boolean currencyPrefix = true;

    public int discountRatio = 0;
    public int order = 0;

    public boolean active = true;

    public boolean isSelected() {
        return selected;
    }

    public PurchaseItem setSelected(boolean isSelected) {
        this.selected = isSelected;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public PurchaseItem setCurrencyPrefix(boolean currencyPrefix) {
        this.currencyPrefix = currencyPrefix;
        return this;
    }

    public PurchaseItem setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isReferencePack() {
        return referencePack;
    }

    public PurchaseItem setReferencePack(boolean referencePack) {
        this.referencePack = referencePack;
        return this;
    }

    public int getDiscountRatio() {
        return discountRatio;
    }

    public PurchaseItem setDiscountRatio(int discountRatio) {
        this.discountRatio = discountRatio;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns void, so unlike most setters here it cannot be used inside a chain.
     */
    public void setActive(boolean active_) {
        this.active = active_;
    }

    public boolean isDiscounted() {
        return discounted;
    }

    public PurchaseItem setDiscounted(boolean discounted) {
        this.discounted = discounted;
        return this;
    }

    public String getMonthlyPriceText() {
        return monthlyPriceText;
    }

    public PurchaseItem setMonthlyPriceText(String monthlyPriceText) {
        this.monthlyPriceText = monthlyPriceText;
        return this;
    }

    public Double getMonthlyPriceValue() {
        return monthlyPriceValue;
    }

    public PurchaseItem setMonthlyPriceValue(Double monthlyPriceValue) {
        this.monthlyPriceValue = monthlyPriceValue;
        return this;
    }

    public Period getPeriod() {
        return period;
    }

    public PurchaseItem setPeriod(Period period) {
        this.period = period;
        return this;
    }

    public int getCoins() {
        return coins;
    }

    public PurchaseItem setCoins(int coins) {
        this.coins = coins;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PurchaseItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getType() {
        return type;
    }

    public PurchaseItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public PurchaseItem setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getPriceText() {
        return priceText;
    }

    public PurchaseItem setPriceText(String priceText) {
        this.priceText = priceText;
        return this;
    }

    public boolean isPopular() {
        return popular;
    }

    public PurchaseItem setPopular(boolean popular) {
        this.popular = popular;
        return this;
    }

    public boolean isBestPrice() {
        return bestPrice;
    }

    public PurchaseItem setBestPrice(boolean bestPrice) {
        this.bestPrice = bestPrice;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public PurchaseItem setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public Double getPriceValue() {
        return priceValue;
    }

    public PurchaseItem setPriceValue(Double priceValue) {
        this.priceValue = priceValue;
        return this;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public PurchaseItem setConsumable(boolean consumable) {
        this.consumable = consumable;
        return this;
    }

    public boolean isWelcomeOffer() {
        return welcomeOffer;
    }

    public PurchaseItem setWelcomeOffer(boolean welcomeOffer) {
        this.welcomeOffer = welcomeOffer;
        return this;
    }

    public boolean isCurrencyPrefix() {
        return true;
    }


    /**
     * Narrows the return type so chains started with setId can continue with PurchaseItem setters;
     * the cast holds because ModelAbstract.setId returns this.
     */
    @Override
    public PurchaseItem setId(String id) {
        return (PurchaseItem)super.setId(id);
    }


    /**
     * Each constant keeps an ISO 8601 duration code; NONE keeps "none", which getPeriod also
     * matches.
     */
    public enum Period {
        ONE_YEARLY("P1Y"),
        SIX_MONTHLY("P6M"),
        ONE_MONTHLY("P1M"),
        NONE("none");

        /**
         * Final and set once by the constructor, so each constant's code never changes.
         */
        private final String value;

        private Period(String str) {
            this.value = str;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals the
         * argument. getPeriod("P6M") gives SIX_MONTHLY, while an unknown code such as "P2W", or
         * null, falls through to NONE because equals(null) is false.
         */
        public static Period getPeriod(String value) {
            for (Period period : Period.values()) {
                if (period.getValue().equals(value))
                    return period;
            }
            return Period.NONE;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Starts at 1 and overrides it based on the code: ONE_YEARLY gives 12, SIX_MONTHLY gives 6
         * and ONE_MONTHLY gives 1. NONE matches no branch and keeps 1, so the result is at least 1
         * for every constant.
         */
        public int getMonth() {
            String v = this.getValue();
            int month = 1;
            if (v.equals(ONE_YEARLY.getValue())) {
                month = 12;
            } else if (v.equals(SIX_MONTHLY.getValue())) {
                month = 6;
            }
            if (v.equals("P3M")) {
                month = 3;
            } else if (v.equals("P1M")) {
                month = 1;
            }
            return month;
        }
    }
}
