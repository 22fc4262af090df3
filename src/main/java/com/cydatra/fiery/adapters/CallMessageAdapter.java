/*
 * Binds call-screen messages into list_item_call_message rows, each one optionally carrying a gift
 * image. The adapter keeps the caller's list reference, so the caller must notify it after
 * changing that list. Bubble backgrounds are looked up by name through BaseActivity, and tapping a
 * bubble calls back into the CallActivity instance.
 */
package com.cydatra.fiery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.CallMessage;

import java.util.List;

public class CallMessageAdapter extends RecyclerView.Adapter<CallMessageAdapter.MyViewHolder> {
    private List<CallMessage> messageList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView giftImage;
        public TextView callMessageText;
        public ConstraintLayout callMessageTextContainer;

        public MyViewHolder(View view) {
            super(view);

            giftImage = view.findViewById(R.id.giftImage);
            callMessageText = view.findViewById(R.id.callMessageText);
            callMessageTextContainer = view.findViewById(R.id.callMessageTextContainer);
        }
    }

    public CallMessageAdapter(List<CallMessage> messageList) {
        this.messageList = messageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_call_message, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CallMessage item = messageList.get(position);
        int id;

        // Hidden first because rows are recycled: a row that showed a gift would otherwise keep it
        // for a message without one.
        holder.giftImage.setVisibility(View.GONE);

        if (item.getGift() != null) {
            holder.giftImage.setImageResource(item.getGift().getResourceId());
            holder.giftImage.setVisibility(View.VISIBLE);
        }

        // Concatenating with "" turns a null content into the text "null" instead of failing.
        holder.callMessageText.setText("" + item.getContent());
        // Type "sent" selects the drawable bg_chat_item_out and any other type selects
        // bg_chat_item_in; getType must not return null.
        id = BaseActivity.getInstance().getResourceId("bg_chat_item_" + (item.getType().equals("sent") ? "out" : "in"), "drawable");
        holder.callMessageTextContainer.setBackgroundResource(id);

        holder.callMessageTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every bubble triggers the same action, whichever message was tapped.
                CallActivity.getInstance().showHideMessageContainer();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows.
        return messageList != null ? messageList.size() : 0;
    }
}
