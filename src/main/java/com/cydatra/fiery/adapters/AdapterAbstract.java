/*
 * A RecyclerView adapter skeleton over ChatItem records: each row inflates list_item_empty and
 * binding sets nothing on it. The item list starts empty and updateList leaves it untouched, so
 * getItemCount reports 0. The scroll and change listeners are only stored.
 */
package com.cydatra.fiery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.ChatItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterAbstract extends RecyclerView.Adapter<AdapterAbstract.MyViewHolder> {
    /**
     * Assigned only here, so the null check in getItemCount always falls through to size(), which
     * is 0.
     */
    private List<ChatItem> itemList = new ArrayList<>();
    private OnClickListener listener;
    private ChatActivity.ChatListChangeListener changeListener;
    RecyclerView.OnScrollListener onScrollListener;

    /**
     * Callback shape for a tap on one ChatItem; the adapter keeps a field of this type but has no
     * constructor or setter that fills it.
     */
    public interface OnClickListener {
        void onClick(ChatItem item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public LinearLayout containerMessage;
        public TextView textMessage;

        public MyViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.root);
            containerMessage = view.findViewById(R.id.containerMessage);
            textMessage = view.findViewById(R.id.textMessage);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_empty, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

/**
 * set On Scroll Listener
 * @param onScrollListener
 */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

/**
 * update List
 * @param recordList
 */
    public void updateList(List<ChatItem> recordList) {
        // Delegates with order set to true.
        updateList(recordList, true);
    }

/**
 * set On Change Listener
 * @param changeListener
 */
    public void setOnChangeListener(ChatActivity.ChatListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Both updateList overloads end here; the list and order arguments are not read, so itemList
     * and the displayed rows stay as they are.
     */
    public void updateList(List<ChatItem> recordList, Boolean order) {
    }
}
