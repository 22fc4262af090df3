/*
 * Holds money and subscription state per instance and fills it from a JSON object in prepare.
 * setCredit stores the number and notifies the home and settings fragments when they exist, so
 * those screens show the new credit; the other setters only store. Credit arrives as formatted
 * text, which is kept as creditText and also reduced to its digits for the integer credit.
 */
package com.cydatra.fiery.user;

import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.fragments.FragmentSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance {

    public boolean discount_popup = false;

    public boolean forceSubscription = false;

    public String currency = "";

    public int credit = 0;

    public String creditText = "";

    public boolean subscription = false;

    public boolean restore = false;

    public boolean showAd = false;

    public boolean isForceSubscription() {
        return forceSubscription;
    }

    public Finance setForceSubscription(boolean forceSubscription) {
        this.forceSubscription = forceSubscription;
        return this;
    }

    public boolean isDiscountPopup() {
        return discount_popup;
    }

    public Finance setDiscountPopup(boolean discount_popup) {
        this.discount_popup = discount_popup;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public Finance setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public int getCredit() {
        return credit;
    }

    /**
     * Each fragment is checked for null because either screen may not be open when credit changes.
     */
    public Finance setCredit(int credit) {
        this.credit = credit;

        if(FragmentHome.getInstance() != null) FragmentHome.getInstance().valueChanged("credit", credit);
        if(FragmentSettings.getInstance() != null) FragmentSettings.getInstance().creditChanged(credit);

        return this;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public Finance setSubscription(boolean subscription) {
        this.subscription = subscription;
        return this;
    }

    public boolean isRestore() {
        return restore;
    }

    public Finance setRestore(boolean restore) {
        this.restore = restore;
        return this;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public Finance setShowAd(boolean showAd) {
        this.showAd = showAd;
        return this;
    }

    public void prepare(JSONObject finance) {
        if(finance != null && !finance.toString().equals("") && !finance.toString().equals("{}") && !finance.toString().equals("[]")) {
            try {
                // Unlike the other keys, these two are reset to false when the key is missing
                // rather than keeping their earlier value.
                setDiscountPopup(finance.has("discount_popup") && finance.getBoolean("discount_popup"));

                setForceSubscription(finance.has("force_subscription") && finance.getBoolean("force_subscription"));

                if(finance.has("currency"))         setCurrency(finance.getString("currency"));

                if(finance.has("credit")) {
                    // The raw text is stored before parsing, so creditText is updated even if the
                    // digit parsing below fails.
                    String creditText = finance.getString("credit");
                    setCreditText(creditText);
                    // keep only the digits of the formatted credit text
                    creditText = creditText.replaceAll("[^\\d]", "");
                    // Example: a credit of "1,250 coins" is kept as creditText and becomes 1250
                    // here; a minus sign or decimal point is stripped too, so "-3.5" gives 35.
                    setCredit(Integer.parseInt(creditText));
                }

                if(finance.has("subscription"))     setSubscription(finance.getBoolean("subscription"));

                if(finance.has("restore"))          setRestore(finance.getBoolean("restore"));

                // A JSONException on any earlier key skips this and all later keys.
                if(finance.has("showAd"))           setShowAd(finance.getBoolean("showAd"));
            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

    public String getCreditText() {
        return creditText;
    }

    public void setCreditText(String creditText) {
        this.creditText = creditText;
    }
}
