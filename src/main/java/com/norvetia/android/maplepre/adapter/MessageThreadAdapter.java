/*
 * Renders a chat thread as cards, one per message, from parallel string lists that share one
 * index: message text, sender name, sent date and sender id. Each bind compares the sender id at
 * that position with the current user's id to choose the card's side and name colour. Both
 * branches fill the same three views and differ only in margins and colour. The item count comes
 * from the message list alone, so every other list read during binding must hold at least as many
 * entries.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class MessageThreadAdapter extends RecyclerView.Adapter<MessageThreadAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> sentByNameArray;
    ArrayList<String> sentOnDateArray;
    ArrayList<String> messageIdArray;
    ArrayList<String> profileImageIdOfSenderArray;
    ArrayList<String> messageArray;
    ArrayList<String> userIdArray;
    ArrayList<String> fromArray;
    /**
     * userIdString is the value each fromArray entry is compared against to decide whether a
     * message counts as the user's own.
     */
    String userIdString, roleId;

    public MessageThreadAdapter(Context context, ArrayList<String> sentByNameArray, ArrayList<String> sentOnDate, ArrayList<String> messageIdArray,
                                ArrayList<String> profileImageIdOfSenderArray, ArrayList<String> messageArray, ArrayList<String> userIdArray, String userId,
                                String roleId, ArrayList<String> fromArray) {

        this.context = context;
        this.sentByNameArray = sentByNameArray;
        this.sentOnDateArray = sentOnDate;
        this.messageArray = messageArray;
        this.messageIdArray = messageIdArray;
        this.userIdArray = userIdArray;
        this.profileImageIdOfSenderArray = profileImageIdOfSenderArray;
        this.userIdString = userId;
        this.roleId = roleId;
        this.fromArray = fromArray;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView msgFromTime;
        TextView msgToTime;
        TextView msgFrom;
        TextView msgTo;
        TextView nameFrom;
        TextView nameTo;
        CardView card1;
        CardView card2;
        LinearLayout msgLayout;

        /**
         * Only the views for the "from" side are looked up here. The bind method uses these three
         * for both own and other messages.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            msgFrom = (TextView) itemView.findViewById(R.id.msg_from);
            msgFromTime = (TextView) itemView.findViewById(R.id.msg_from_time);
            nameFrom = (TextView) itemView.findViewById(R.id.sent_by_name);
            card1 = (CardView) itemView.findViewById(R.id.card_view);
            msgLayout = (LinearLayout) itemView.findViewById(R.id.msg_layout);
        }
    }

    @NonNull
    @Override
    public MessageThreadAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_message_card_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageThreadAdapter.MyViewHolder holder, int position) {

        // Own messages are indented from the left, others from the right
        if (fromArray.get(position).equals(userIdString)) {
            // The margin values are raw pixels, not dp, so the visual indent changes with screen
            // density.
            setMargins(holder.msgLayout, 200, 0, 0, 0);
            holder.msgFrom.setText(messageArray.get(position));
            holder.nameFrom.setText(sentByNameArray.get(position));
            // parseColor turns the hex string into an ARGB int. Blue marks the user's own name,
            // and the pink in the other branch marks everyone else.
            holder.nameFrom.setTextColor(Color.parseColor("#448AFF"));
            holder.msgFromTime.setText(sentOnDateArray.get(position));
        } else {
            // Zeroing the left margin as well as setting the right one matters because a recycled
            // holder may still carry the opposite margins from its previous message.
            setMargins(holder.msgLayout, 0, 0, 200, 0);
            holder.msgFrom.setText(messageArray.get(position));
            holder.nameFrom.setText(sentByNameArray.get(position));
            holder.nameFrom.setTextColor(Color.parseColor("#FF4081"));
            holder.msgFromTime.setText(sentOnDateArray.get(position));
        }
    }

    /**
     * Margins change in place only when the layout params support margins; with any other params
     * type the view is left as it is.
     */
    private void setMargins(LinearLayout linearLayout, int left, int top, int right, int bottom) {
        if (linearLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            // Mutating the params object does not trigger a layout pass by itself, so the new
            // margins only appear after this request.
            linearLayout.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return messageArray.size();
    }


}
