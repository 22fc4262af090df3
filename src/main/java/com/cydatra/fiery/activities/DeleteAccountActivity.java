/*
 * Lets a signed-in user delete their account. A sorted list of reasons from
 * Variables.getCancellationReason() is shown in a RecyclerView, and picking one stores its key in
 * selectedReason. The delete button asks for confirmation, then endMembership posts the reason to
 * the "delete_account" endpoint. Reason key "99" also reveals a free-text box whose text is sent
 * along. A global layout listener watches for the soft keyboard and resizes the root container,
 * sharing keyboardOpened, scrollViewLastPosition and lastViewHeight with changeViewHeight.
 */
package com.cydatra.fiery.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.adapters.DeleteReasonAdapter;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Variables;
import com.cydatra.fiery.custom.CustomDialog;
import com.cydatra.fiery.custom.CustomDialogClickCallback;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.DeleteReasonItem;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountActivity extends BaseActivity {

    public static String TAG = "delete_account";
    public LinearLayout buttonBack;
    public ScrollView scrollView;
    public LinearLayout containerRecords;
    public RecyclerView listDeleteReasons;
    public DeleteReasonAdapter deleteReasonAdapter;
    /**
     * Filled once by prepareList in sorted key order; the adapter is built over this same list.
     */
    public List<DeleteReasonItem> deleteReasonItemList = new ArrayList<>();
    public Button buttonDeleteAccount;
    /**
     * Key of the chosen reason; an empty string means none is picked, which blocks the delete
     * button.
     */
    public String selectedReason = "";
    public CustomDialog confirmDialog;
    public LinearLayout cancelReason;
    public EditText endReason;
    /**
     * Scroll offset saved when the keyboard opens and restored when it closes.
     */
    public int scrollViewLastPosition = 0;
    public boolean keyboardOpened = false;
    /**
     * Height last applied to the root container; it starts at screenHeight, so a first request for
     * the full height does nothing.
     */
    public int lastViewHeight = screenHeight;


    /**
     * Callback type handed to the adapter's setOnChangeListener; the listener given here does
     * nothing.
     */
    public interface DeleteReasonListChangeListener {
        void Invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);
        // Log screen.
        logAcitivity(TAG);

        // Paired with showHideNavigation(false) in onDestroy.
        BaseActivity.getInstance().showHideNavigation(true);
        prepareTopBottom();
        prepareViews();

        // Must run after prepareViews because the listener reads scrollView and cancelReason.
        checkKeyboard();

    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        // Initializing Views.
        scrollView = findViewById(R.id.scrollView);
        scrollViewLastPosition = scrollView.getScrollY();

        buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        buttonDeleteAccount = findViewById(R.id.buttonDeleteAccount);
        buttonDeleteAccount.setOnClickListener(this);

        endReason = findViewById(R.id.endReason);
        containerRecords = findViewById(R.id.containerRecords);
        cancelReason = findViewById(R.id.cancelReason);
        // Hidden until reason "99" is picked.
        cancelReason.setVisibility(View.GONE);


        prepareList();
    }

    private void prepareList(){

        listDeleteReasons = findViewById(R.id.listDeleteReasons);

        // Get reasons.
        JSONObject reason = Variables.getCancellationReason();
        // Reasons arrive as a JSON object of id to title; the keys are gathered and sorted as
        // strings, so for example "10" sorts before "2".
        Iterator<String> iterator = reason.keys();
        List<String> sortedKeys=new ArrayList<>();

        while (iterator.hasNext()){
            String key = iterator.next();
            sortedKeys.add(key);
        }
        Collections.sort(sortedKeys);

        String id = "";
        String title = "";
        for(int i=0; i<sortedKeys.size(); i++){
            id = sortedKeys.get(i);
            try {
                title = reason.getString(id);
                if(title != null){
                    // Items are inserted at index i, so list order follows sorted key order.
                    deleteReasonItemList.add(i, new DeleteReasonItem().setId(id).setTitle(title));
                }

            } catch (JSONException jsonException){
                jsonException.printStackTrace();
            }

        }

        // Add adapter.
        deleteReasonAdapter = new DeleteReasonAdapter(deleteReasonItemList, new DeleteReasonAdapter.OnClickListener() {
            @Override
            public void onClick(DeleteReasonItem item) {
                selectedReason = item.getId();
                // Only key "99" shows the free-text box, and any other choice hides it again;
                // notifyDataSetChanged redraws the rows so the adapter can mark the selection.
                cancelReason.setVisibility(selectedReason.equals("99") ? View.VISIBLE : View.GONE);
                deleteReasonAdapter.notifyDataSetChanged();
            }
        });

        deleteReasonAdapter.setOnChangeListener(new DeleteReasonListChangeListener() {
            @Override
            public void Invoke() {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDeleteReasons.setLayoutManager(layoutManager);
        listDeleteReasons.setItemAnimator(new DefaultItemAnimator());
        listDeleteReasons.setAdapter(deleteReasonAdapter);

        // 1.5 seconds after setup, the same list is handed to the adapter again and redrawn.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                deleteReasonAdapter.updateList(deleteReasonItemList, false);
                deleteReasonAdapter.notifyDataSetChanged();
            }
        }, 1500);
    }

    public void checkKeyboard(){
        final View contentView = findViewById(R.id.containerRootRoot);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        contentView.getWindowVisibleDisplayFrame(r);

                        // heightDiff is the part of the root view below the visible frame, less
                        // the navigation bar. Example: a root of 2000 px, a visible bottom of 1200
                        // px and a 100 px bar give 700, above the 300 px (15%) threshold, so the
                        // keyboard branch runs.
                        int heightDiff = contentView.getRootView().getHeight() - (r.bottom);
                        heightDiff = heightDiff - navigationBarHeight;
                        int lastHeight = screenHeight;
                        // With screenHeight 2000, the example gives newHeight 1300.
                        int newHeight = lastHeight - heightDiff;
                        if (heightDiff > contentView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                            // Saves the scroll offset as the keyboard opens, so the else branch
                            // can restore it when the keyboard closes.
                            if (!keyboardOpened) scrollViewLastPosition = scrollView.getScrollY();
                            // The flag ties the saved offset to the first layout pass with the
                            // keyboard up, not to later passes while it stays open.
                            keyboardOpened = true;
                            // Scrolls to the bottom so the delete button and reason box stay above
                            // the keyboard.
                            scrollView.fullScroll(View.FOCUS_DOWN);

                            if(cancelReason.getVisibility() == View.VISIBLE){
                                // Focus moves to the free-text area after 200 ms, and only when
                                // that area is shown.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        cancelReason.requestFocus();
                                    }
                                }, 200);
                            }

                            /* move contentView */
                            if (newHeight < (screenHeight - AppUtil.dpToPx(100))) {
                                // Shrinks only when the new height is more than 100 dp under
                                // screenHeight; smaller changes leave the layout as it is.
                                changeViewHeight(newHeight);
                            }
                        }
                        else {
                            // Keyboard just closed: restore the saved scroll offset. Either way
                            // the full height is restored.
                            if (keyboardOpened) scrollView.scrollTo(0, scrollViewLastPosition);
                            keyboardOpened = false;
                            // Restores the full height; changeViewHeight ignores the request when
                            // the height already equals screenHeight.
                            changeViewHeight((screenHeight));
                        }
                    }
                });
    }

    public void changeViewHeight(int height){
        // The guard matters because requestLayout fires another global layout pass, and with it
        // the keyboard listener again; without it each pass would request layout anew.
        if(lastViewHeight != height) {
            lastViewHeight = height;
            View rootView = findViewById(R.id.containerRootRoot);
            // The status bar height is subtracted only when navigationBarHeight is 0.
            rootView.getLayoutParams().height = (lastViewHeight - (navigationBarHeight > 0 ? 0 : statusBarHeight));
            rootView.requestLayout();
        }
    }


    @Override
    public void onClick(View v){
        super.onClick(v);

        if(v == buttonBack){
            finish();
        }

        if(v == buttonDeleteAccount){
            // No request or dialog is made until a reason is picked.
            if(selectedReason.equals("")){
                AppUtil.flash_message_warning(getResources().getString(R.string.end_membership_choose_a_reason));
                return;
            }

            JSONObject options = new JSONObject();
            try {
                options.put("title", getResources().getString(R.string.setting_menu_item_delete));
                options.put("text", getResources().getString(R.string.end_membership_ask));

            } catch (JSONException jsonException){
                jsonException.printStackTrace();
            }

            confirmDialog = new CustomDialog(this, R.layout.dialog_confirm, "confirm", options, new CustomDialogClickCallback() {
                @Override
                public void Invoke(View view) {
                    confirmDialog.dismiss();

                    // Both dialog buttons dismiss it; only the one tagged "continue" goes on to
                    // delete.
                    if(view.getTag().equals("continue")){
                        endMembership();
                    }
                }
            });

            confirmDialog.show();
        }
    }


    private void endMembership(){
        CustomRequest customRequest = new CustomRequest().url(Service.getEndpoint("delete_account")).loading(true);

        HashMap<String, String> params = new HashMap<>();
        // reason_id is always sent; the typed text is added only for "99", and it may be empty.
        params.put("reason_id", selectedReason);
        if (selectedReason.equals("99")){
            params.put("reason", endReason.getText().toString());
        }
        customRequest.parameters(params);

        new RequestHandler(this).request(customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A true result logs the user out, a false one shows the server's errormsg,
                    // and a reply without "result" shows "Bad request". A JSONException, such as a
                    // false result lacking errormsg, is only printed and shows nothing.
                    if (response.has("result")) {
                        boolean result = response.getBoolean("result");
                        if (result) {
                            App.logout();
                        } else {
                            String message = response.getString("errormsg");
                            AppUtil.flash_message_error(message);
                        }
                    } else {
                        // Request failed.
                        AppUtil.flash_message_error("Bad request");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.getInstance().showHideNavigation(false);
    }
}
