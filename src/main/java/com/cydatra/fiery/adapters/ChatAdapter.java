/*
 * Shows a conversation as chat bubbles in list_item_chat rows, aligning outgoing items to the end
 * and all others to the start. New data arrives through updateList. It diffs the current list
 * against the new one with ChatListDiffCallback, swaps in the new list, invokes the ChatActivity
 * change listener and then dispatches the computed changes. setOnChangeListener must be called
 * before the first updateList, because the listener is invoked without a null check.
 */
package com.cydatra.fiery.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.ChatItem;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, and later by each updateList call.
     */
    private List<ChatItem> itemList = new ArrayList<>();
    private OnClickListener listener;
    private ChatActivity.ChatListChangeListener changeListener;
    RecyclerView.OnScrollListener onScrollListener;

    public interface OnClickListener {
        void onClick(ChatItem item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public LinearLayout containerMessage;
        public LinearLayout containerMessageIn;
        public LinearLayout containerIn;
        public TextView textMessage;

        public MyViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.root);
            containerMessage = view.findViewById(R.id.containerMessage);
            containerMessageIn = view.findViewById(R.id.containerMessageIn);
            containerIn = view.findViewById(R.id.containerIn);
            textMessage = view.findViewById(R.id.textMessage);
        }
    }

    public ChatAdapter(List<ChatItem> itemList) {
        this.itemList = itemList;
    }

    public ChatAdapter(List<ChatItem> itemList, OnClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ChatItem item = itemList.get(position);
        // Outgoing rows get the out bubble and END gravity on both containers; every other type
        // gets the in bubble and START gravity.
        int resourceId = item.getType().equals(ChatItem.Type.outgoing) ? R.drawable.bg_chat_item_out : R.drawable.bg_chat_item_in;

        holder.containerIn.setBackgroundResource(resourceId);
        holder.containerMessage.setGravity(item.getType().equals(ChatItem.Type.outgoing) ? Gravity.END : Gravity.START);
        holder.containerMessageIn.setGravity(!item.getType().equals(ChatItem.Type.outgoing) ? Gravity.START : Gravity.END);

        holder.textMessage.setText(item.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows.
        return itemList != null ? itemList.size() : 0;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<ChatItem> recordList) {
        // Delegates with order set to true.
        updateList(recordList, true);
    }

    public void setOnChangeListener(ChatActivity.ChatListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void updateList(List<ChatItem> recordList, Boolean order) {
        // The diff must be computed before itemList is replaced, because the callback reads the
        // old list.
        final ChatListDiffCallback diffCallback = new ChatListDiffCallback(this.itemList, recordList);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        if (!order)
            itemList = new ArrayList<>();

        // The adapter holds the caller's list itself rather than a copy.
        itemList = recordList;

        // Runs before dispatchUpdatesTo, so the listener already sees the new itemList before the
        // RecyclerView has applied the changes.
        changeListener.Invoke();
        // Turns the diff into insert, remove and move notifications; because contents are compared
        // by id only, rows that stay in place are not rebound.
        diffResult.dispatchUpdatesTo(this);
    }
}
