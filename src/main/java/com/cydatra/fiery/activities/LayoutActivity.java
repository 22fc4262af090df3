/*
 * Hosts small popups whose layout resource and behaviour both come from the Intent: the layout
 * extra names the resource to inflate, and the method extra picks which handlers to wire onto it.
 * A missing layout or method closes the activity before anything is shown, and an unknown method
 * shows the layout with nothing wired. insufficientCoins sends the user to the dashboard's
 * purchase screen or backs out of the running call. rateUs records a star rating, reports it and
 * opens the store for high ratings.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

public class LayoutActivity extends BaseActivity {

    public static String TAG = "layout";
    public static LayoutActivity selfInstance;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    /**
     * Starts at 4 to match the four yellow stars that rateUs draws at first.
     */
    public int selectedRate = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfInstance = this;


        Intent intent = getIntent();

        // 0 is the default when no layout extra is present, so any value below 1 is treated as
        // missing.
        final int layout = intent.getIntExtra("layout", 0);
        if (layout < 1) {
            finish();
            return;
        }

        String method = AppUtil.getStringExtra(intent, "method", "");
        if (method.equals("")) {
            finish();
            return;
        }

        setContentView(layout);

        if (method.equals("insufficientCoins")) {
            insufficientCoins(AppUtil.getStringExtra(intent, "from", ""));
        } else if (method.equals("rateUs")) {
            rateUs();
        }
    }

    /**
     * Shows the same popup without passing a from value on to the purchase screen.
     */
    public void insufficientCoins() {
        insufficientCoins("");
    }

    /**
     * Expects the inflated layout to contain getCoins and buttonCancel views.
     */
    public void insufficientCoins(final String from) {
        ((Button) findViewById(R.id.getCoins)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The purchase screen opens only when a DashboardActivity instance exists;
                // otherwise the popup just closes.
                if (DashboardActivity.getInstance() != null) {
                    DashboardActivity.getInstance().openPurchase(from);
                }
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also ends a running CallActivity, if one exists.
                if (CallActivity.getInstance() != null) {
                    CallActivity.getInstance().finish();
                }
                finish();
            }
        });

    }

    public void rateUs() {
        // Stored as soon as the popup is set up, before the user sends or cancels.
        Session.setKeyValue("rate_popup_showed", "yes");

        ((Button) findViewById(R.id.sendRate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.getInstance().analyticsLog("after_first_call_rate", "rate", selectedRate + "");

                // The rating goes to app_rate as a rate query parameter, and the response is not
                // read.
                CustomRequest customRequest = new CustomRequest().url(Service.getEndpoint("app_rate") + "?rate=" + selectedRate);
                RequestHandler handler = new RequestHandler(getInstance());
                handler.request(customRequest);

                // Only ratings of 4 or 5 open the store listing.
                if (selectedRate > 3) {
                    AppUtil.openMarket(getInstance());
                }

                AppUtil.flash_message_success(getResources().getString(R.string.popup_rate_after));

                finish();
            }
        });

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);

        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_gray);

        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateChange(1);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateChange(2);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateChange(3);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateChange(4);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateChange(5);
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling logs no as the rating instead of a number.
                finish();
                Logger.getInstance().analyticsLog("after_first_call_rate", "rate", "no");
            }
        });
    }

    /**
     * Paints every star yellow, then grays those above the rating; e.g. rate 2 leaves stars 1 and
     * 2 yellow and 3 to 5 gray, and rate 5 grays none.
     */
    private void rateChange(int rate) {
        selectedRate = rate;

        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_yellow);

        if (rate == 1) {
            star2.setImageResource(R.drawable.ic_star_gray);
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (rate == 2) {
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (rate == 3) {
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (rate == 4) {
            star5.setImageResource(R.drawable.ic_star_gray);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selfInstance = null;
    }


    public static LayoutActivity getInstance() {
        return selfInstance;
    }
}
